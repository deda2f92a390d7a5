/*
 * Renders the large add or remove tile of the member grid from a SignItemViewModel: createView
 * inflates the tile, and bindViewModel picks its icon and label from the sign and wires the
 * model's click listener.
 */
package com.velrizo.attendee.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.attendee.vm.SignItemViewModel;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;

/**
 * 成员列表页面中的大加减号
 */
public class MemberGridSignItemView implements IView<SignItemViewModel>  {

    private SignItemViewModel model;
    private View rootView;
    private ImageView signIcon;
    private TextView signWord;

    public MemberGridSignItemView(Context context) {}

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_member_grid_sign, parent, false);
        signIcon = (ImageView) rootView.findViewById(R.id.iv_sign);
        signWord = (TextView) rootView.findViewById(R.id.tv_word_of_sign);
        return this;
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }


    @Override
    public void bindViewModel(SignItemViewModel model) {
        this.model = model;
        int drawableId;
        int word;
        // Only SUBTRACT gives the remove icon and label; every other sign value falls through to
        // the add pair.
        switch (model.getSign()) {
            case SUBTRACT:
                drawableId = R.drawable.icon_participant_delete;
                word = R.string.member_grid_sign_remove;
                break;
            default:
                drawableId = R.drawable.icon_participant_add_large;
                word = R.string.member_grid_sign_add;
                break;
        }

       Drawable normalDrawable = ResUtils.getDrawable(drawableId);
        signIcon.setImageDrawable(ViewUtils.wrapWithDarkRipple(normalDrawable));
        signWord.setText(word);
        // The listener is attached to the icon, not the root view, so only taps on the icon reach
        // the model's handler.
        ViewUtils.setClickListenerNoFast(signIcon, model.getClickListener());
    }

    /**
     * Nothing is redrawn on refresh; the tile changes only when bindViewModel runs again.
     */
    @Override
    public void onUiRefresh() {

    }
}
