/*
 * Shows a key and value pair with an optional image from a GroupTextInfoViewModel, for the plain
 * text and plain image styles only; inflateView builds the row and looks up its children,
 * bindViewModel fills them, and getValueText reads the value back.
 */
package com.velrizo.attendee.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.attendee.vm.GroupTextInfoViewModel;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;

public class TextInfoPlainStyleView extends IViewDefault<GroupTextInfoViewModel> {

    private TextView keyView;
    private TextView valueView;
    private ImageView valueImage;

    public TextInfoPlainStyleView(Context context) {
        super(context);
    }

    public TextInfoPlainStyleView inflateView(Context context,ViewGroup parent){
        view = LayoutInflater.from(context).inflate(R.layout.widget_group_text_info, parent, false);
        initViews();
        return this;
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context,parent);
    }

    private void initViews(){
        keyView = (TextView)view.findViewById(R.id.tv_key);
        valueView = (TextView)view.findViewById(R.id.tv_value);
        valueImage = (ImageView) view.findViewById(R.id.iv_value);
    }


    @Override
    public void bindViewModel(GroupTextInfoViewModel model) {
        // Models with any other style are skipped, so the row keeps whatever it showed from an
        // earlier bind.
        if(model.getStyle() == GroupTextInfoViewModel.Style.PLAIN_TEXT || model.getStyle() == GroupTextInfoViewModel.Style.PLAIN_IMAGE ){
            ViewUtils.setTextIfChanged(keyView, model.getTitle());
            ViewUtils.setTextIfChanged(valueView, model.getText());

            // The image is hidden whenever the model has no drawable, even for PLAIN_IMAGE.
            if (model.getDrawable() == null) {
                ViewUtils.setVisibilityRestoringAlpha(valueImage, View.GONE);
            } else {
                ViewUtils.setVisibilityRestoringAlpha(valueImage, View.VISIBLE);
                valueImage.setImageDrawable(model.getDrawable());
            }
        }
    }


    /**
     * Returns what the value view currently displays, so it needs inflateView to have run and
     * reflects the last bind with a plain style.
     */
    public String getValueText() {
        return valueView.getText().toString();
    }
}
