/*
 * Lists the ring titles, marks the chosen one with a check image, and plays a short preview when a
 * row is tapped. One SoundPool is created with the first row view and loads every title in list
 * order, so row position p plays sample p+1. A tap moves the check mark, stops the last stream,
 * plays the new one and saves the title through SettingRingActivity. The checked index starts from
 * the stored preference; the activity calls stopPlaying when it opens dialogs or goes back, and
 * release when it is destroyed.
 */
package com.velrizo.setting.adapters;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.setting.activity.SettingRingActivity;

import java.util.List;

public class RingAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    private List<String> titles;
    private SoundPool soundPool;
    /**
     * Position whose check image is visible; bindItem and updateCheckedItem both rely on it.
     */
    private int checkedIndex = 0;

    /**
     * -1 means nothing has been played yet, so stopPlaying has no stream to stop.
     */
    private int playingStreamId=-1;
    private MediaPlayer mediaPlayer;

    private SettingRingActivity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public RingAdapter(List<String> titles, RecyclerView recyclerView, SettingRingActivity activity) {
        this.titles = titles;
        this.recyclerView = recyclerView;
        // Starts from the saved choice so the right row is checked on first display.
        checkedIndex = SettingRingActivity.getCheckedRingIndex();
        this.activity = activity;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_list_item, parent, false);

        // Up to 3 simultaneous streams on the system stream. Every title is loaded, in list order,
        // so sample ids line up with positions. The first holder makes the one pool that all rows
        // play from; release() frees it.
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
            for (String title : titles) {
                final int resId = SettingRingActivity.ringResources.get(title);
                soundPool.load(v.getContext(), resId, 1);
            }

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                }
            });
        }

        final ViewHolder holder = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the position at click time rather than when the holder was built, because
                // recycled holders move between rows.
                int position = holder.getAdapterPosition();
                updateCheckedItem(position);
                stopPlaying();

                // sound ids are assigned from 1 in load order
                playingStreamId = soundPool.play(position+1 , 0.3F, 0.3F, 1, 0, 1.0F);
                Log.e("6666", playingStreamId + "");
                // The text came from titles in bindItem, so the saved value is a ringResources
                // key.
                String title = (String) holder.titleView.getText();
                SettingRingActivity.saveCheckedRingTitle(title);
            }
        });
        return holder;
    }

    private void updateCheckedItem(int position) {

        Log.e("123", "position " + position);
        Log.e("123", "mCheckedIndex " + checkedIndex);
        if (position != checkedIndex) {
            // Lookups return null for rows not currently laid out; those rows get the right check
            // state from bindItem later, because checkedIndex is updated regardless.
            ViewHolder currentHolder = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
            ViewHolder previousHolder = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(checkedIndex);

            if (currentHolder != null) {
                currentHolder.checkedImageView.setVisibility(View.VISIBLE);
            }
            if (previousHolder != null) {
                previousHolder.checkedImageView.setVisibility(View.INVISIBLE);
            }
            checkedIndex = position;
        }
    }

    public void stopPlaying() {
        if (playingStreamId!=-1){
            soundPool.stop(playingStreamId);
        }
    }

    /**
     * Frees the sound pool when the screen is destroyed.
     */
    public void release() {
        // Setting the field to null lets a later createItemViewHolder build and load a fresh pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void bindItem(ViewHolder holder, int position) {
        String title = titles.get(position);
        holder.titleView.setText(title);

        // Both branches are needed because recycled holders may still show a check image from an
        // earlier row.
        if (position == checkedIndex) {
            holder.checkedImageView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView checkedImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.ring_item_title);
            checkedImageView = (ImageView) itemView.findViewById(R.id.ring_item_img_is_checked);
        }
    }
}
