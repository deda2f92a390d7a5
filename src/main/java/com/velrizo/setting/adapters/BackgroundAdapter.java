/*
 * Shows an array of bitmaps as image rows, each row holding the bitmap at its position in its
 * image view. A row layout is inflated only when the list offers no recycled row to reuse.
 */
package com.velrizo.setting.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velrizo.R;

public class BackgroundAdapter extends ArrayAdapter<Bitmap>{

    Context context;

    /**
     * The resource and fifth arguments only reach the ArrayAdapter constructor, because getView
     * below inflates its own row layout.
     */
    public BackgroundAdapter(Context context, int resource, int fifth, Bitmap[] backgrounds){
        super(context,resource,fifth,backgrounds);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its bitmap is replaced below.
        if (convertView==null){
            convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.background_chooser_item, parent, false);
        }
            Bitmap background =  getItem(position);
            ImageView backgroundView = (ImageView)convertView
                                        .findViewById(R.id.background_image);
            backgroundView.setImageBitmap(background);
            return convertView;
    }
}
