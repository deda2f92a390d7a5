/*
 * Queues each add, remove and move request in its own pending list and starts them all in
 * runPendingAnimations, in the order removes, moves, adds. A started holder stays in running until
 * its ViewPropertyAnimator ends. Then finish resets alpha and translations and sends the matching
 * finished callback, plus the all-finished callback once nothing is pending or running.
 * endAnimation and endAnimations cut this short and complete pending holders at once. Changes are
 * never animated.
 */
package com.velrizo.base.opensourcemodified.jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator: added items fade in while rising a quarter of their height, removed items fade
 * out, moved items slide to their new place, changes are applied at once.
 */
public class FadeInUpAnimator extends SimpleItemAnimator {
    private final TimeInterpolator interpolator;

    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    /**
     * Holders whose animation has started but not finished; finish removes each holder at most
     * once, so its finished callback is sent only once.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public FadeInUpAnimator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    // 添加动画的延迟
    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        return 0;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any earlier pending or running animation of this holder is completed first, so one
        // holder is never queued twice.
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        holder.itemView.setAlpha(0f);
        // The item starts invisible and a quarter of its height lower, so an 80 px item starts 20
        // px down and rises into place; an item with height 0 only fades.
        holder.itemView.setTranslationY(holder.itemView.getHeight() * .25f);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        endAnimation(holder);
        View view = holder.itemView;
        // The delta counts the translation the view still has, so the move starts where the view
        // is seen. Example: fromY 100, toY 300 and translationY 0 give deltaY 200, so the view is
        // set to -200 and stays at 100 until the animation brings the translation back to 0.
        int deltaX = toX - (int) (fromX + view.getTranslationX());
        int deltaY = toY - (int) (fromY + view.getTranslationY());
        // With nothing to move, the move is reported finished at once, and false tells
        // RecyclerView that no animation was queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // Both holders are reported finished at once and false is returned, so the new content
        // simply appears; the new holder is reported separately only when it is a different
        // object.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Each loop walks a copy, so the pending list may change while animations start without
        // breaking the iteration.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            start(holder, holder.itemView.animate().alpha(0f).setDuration(getRemoveDuration()), Kind.REMOVE, 0);
        }
        pendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            start(holder, holder.itemView.animate().translationX(0f).translationY(0f).setDuration(getMoveDuration()), Kind.MOVE, 0);
        }
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            start(holder, holder.itemView.animate().alpha(1f).translationY(0f).setDuration(getAddDuration()), Kind.ADD, getAddDelay(holder));
        }
        pendingAdds.clear();
    }

    private enum Kind {ADD, REMOVE, MOVE}

    /**
     * Records the holder as running, sends the matching starting callback, then starts the
     * animation with the shared interpolator and the given delay; the end listener detaches itself
     * before finishing the holder.
     */
    private void start(final RecyclerView.ViewHolder holder, final ViewPropertyAnimator animation, final Kind kind, long delay) {
        running.add(holder);
        switch (kind) {
            case ADD:
                dispatchAddStarting(holder);
                break;
            case REMOVE:
                dispatchRemoveStarting(holder);
                break;
            default:
                dispatchMoveStarting(holder);
                break;
        }
        animation.setInterpolator(interpolator).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                finish(holder, kind);
            }
        }).start();
    }

    private void finish(RecyclerView.ViewHolder holder, Kind kind) {
        View view = holder.itemView;
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        // A holder that is no longer in running still has its view reset but gets no second
        // finished callback.
        if (!running.remove(holder)) {
            return;
        }
        switch (kind) {
            case ADD:
                dispatchAddFinished(holder);
                break;
            case REMOVE:
                dispatchRemoveFinished(holder);
                break;
            default:
                dispatchMoveFinished(holder);
                break;
        }
        // isRunning also counts pending holders, so the all-finished callback waits until every
        // list is empty.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A pending holder has no animation yet, so it is completed directly by finishPending with
        // the callback of the queue it was found in.
        holder.itemView.animate().cancel();
        if (pendingAdds.remove(holder)) {
            finishPending(holder, Kind.ADD);
        } else if (pendingRemoves.remove(holder)) {
            finishPending(holder, Kind.REMOVE);
        } else if (pendingMoves.remove(holder)) {
            finishPending(holder, Kind.MOVE);
        }
    }

    private void finishPending(RecyclerView.ViewHolder holder, Kind kind) {
        // The holder is put in running first only so that finish accepts it and sends its finished
        // callback.
        running.add(holder);
        finish(holder, kind);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            // The cancel ends the animation; its end listener finishes the holder.
            holder.itemView.animate().cancel();
            // Holders still in running after the cancel have their views reset here and are
            // dropped without a finished callback.
            if (running.contains(holder)) {
                running.remove(holder);
                holder.itemView.setAlpha(1f);
                holder.itemView.setTranslationX(0f);
                holder.itemView.setTranslationY(0f);
            }
        }
        // Sent every time, even when nothing was pending or running.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !pendingMoves.isEmpty() || !running.isEmpty();
    }
}
