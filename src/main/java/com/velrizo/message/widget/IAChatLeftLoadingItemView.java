/*
 * Plays a three-dot loading animation for a left chat row, driven by window attachment rather than
 * by the model. On attach, a start is posted to the main thread. Dots 2 and 3 then slide in from
 * lower offsets to rest, and as soon as dot 3's slide begins, endless per-dot loops start and are
 * kept in animators. On detach, the attached flag is cleared and the loops are cancelled and
 * forgotten.
 */
package com.velrizo.message.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.message.vm.IAChatLeftLoadingItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class IAChatLeftLoadingItemView extends IViewDefault<IAChatLeftLoadingItemViewModel> {
	/**
	 * 每一帧的时长
	 */
	private static final long frameDuration = 160;
	/**
	 * The 4 dp offset is converted to pixels once, at class load. With dotOffsets, each loop steps
	 * scrollY 0, offset, 0, which shifts a dot's content up by 4 dp and back.
	 */
	private static final int dotOffset = UnitUtils.dipToPx(4.0);
	private static final int[] dotOffsets = new int[] {0, dotOffset, 0};
	
	private View dotContainer1;
	private View dotContainer2;
	private View dotContainer3;
	
	private boolean attached;
	private List<Animator> animators = new ArrayList<Animator>();

	public IAChatLeftLoadingItemView(Context context) { super(context); }

	@Override
	public IView createView(Context context, ViewGroup parent) { return inflateView(context, parent); }
	
	public IAChatLeftLoadingItemView inflateView(Context context, ViewGroup parent) {
		this.view = LayoutInflater.from(context).inflate(R.layout.widget_item_loading_ia_chat_left, parent, false);
		findViews();
		bindAttachListener();
		return this;
	}
	
	private void bindAttachListener() {
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			
			@Override
			public void onViewAttachedToWindow(View v) {
				attached = true;
				scheduleAnimation();
			}
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				attached = false;
				cancelAnimators();
			}
		});
	}
	
	/**
	 * Only animators that have started are cancelled, but the list is always emptied, so the next
	 * attach starts a fresh set. The slide-in animators are not kept in this list.
	 */
	private void cancelAnimators() {
		if (!animators.isEmpty()) {
			for (Animator item : animators) {
				if (item.isStarted()) item.cancel();
			}
		}
		
		animators.clear();
	}
	
	/**
	 * 预约动画
	 */
	private void scheduleAnimation() {
		// The 1 ms delay moves the start out of the attach callback and onto a later main-thread
		// pass.
		ThreadUtils.postToMainThreadDelayed(new Runnable() {
			@Override public void run() {
				startAnimations();
			}
		}, 1);
	}
	
	private void startAnimations() {
		// A negative scrollY draws a container's content lower, so the dots start below their
		// resting place and rise.
		final int delta = -dotOffset;
		
		// 1. 第一个完全不动
		dotContainer1.setScrollY(0);
		
		// 2. 第 2 个聚拢到和第1个一样的位置
		dotContainer2.setScrollY(delta);
		// Dot 2 starts 4 dp lower and rises in a third of the gather time; if the gather time were
		// 1500 ms, this would take 495 ms.
		ObjectAnimator animator = ObjectAnimator.ofInt(dotContainer2, "scrollY", delta, 0).setDuration((long)(0.33 * getGatherDuration()));
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
		
		// 3. 第 3 个从更远处聚拢，开始时启动循环动画
		dotContainer3.setScrollY(delta * 5);
		// Dot 3 starts five offsets (20 dp) lower and takes the whole gather time.
		ObjectAnimator animator3 = ObjectAnimator.ofInt(dotContainer3, "scrollY", delta * 5, 0).setDuration(getGatherDuration());
		animator3.setInterpolator(new LinearInterpolator());
		animator3.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationEnd(animation);
				// The loops begin when dot 3 starts moving, not when it finishes. The attached
				// check skips them if the view was detached after the post was made.
				if (attached) startDotLoops();
			}		
		});
		animator3.start();
	}
	
	private void startDotLoops() {
		startDotAnimation(dotContainer1, 0L);
		// With a 480 ms cycle, delays of 104 and 208 ms put dots 2 and 3 about 0.22 and 0.43 of a
		// cycle behind dot 1, giving a wave.
		startDotAnimation(dotContainer2, 104L);
		startDotAnimation(dotContainer3, 208L);
	}
	
	private void startDotAnimation(View dot, long delay) {
		ObjectAnimator animator = ObjectAnimator
				.ofInt(dot, "scrollY", dotOffsets);
		// 160 ms for each of the three values gives a 480 ms cycle. It repeats without end, so
		// only cancelAnimators stops it.
		animator.setDuration(frameDuration * dotOffsets.length);
		animator.setStartDelay(delay);
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
		
		animators.add(animator);
	}
	
	/**
	 * 聚拢动画时长
	 */
	private long getGatherDuration() { return ResUtils.getInteger(R.integer.config_veryLongAnimTime) * 3; }
	
	private void findViews() {
		dotContainer1 = view.findViewById(R.id.fl_dot_container_1);
		dotContainer2 = view.findViewById(R.id.fl_dot_container_2);
		dotContainer3 = view.findViewById(R.id.fl_dot_container_3);
	}

	@Override
	public void bindViewModel(IAChatLeftLoadingItemViewModel model) {
		
	}
	
}
