package com.velrizo.attendee.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

    public MemberGridSignItemView(Context context) {}

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_member_grid_sign, parent, false);
        signIcon = (ImageView) rootView.findViewById(R.id.iv_sign);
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
        int wordId;
        // Only SUBTRACT gets the delete icon. Every other sign shows the large add icon.
        switch (model.getSign()) {
            case SUBTRACT:
                drawableId = R.drawable.icon_participant_delete;
                wordId = R.string.i22_sign_remove;
                break;
            default:
                drawableId = R.drawable.icon_participant_add_large;
                wordId = R.string.i22_sign_add;
                break;
        }
        // the icon's word lies over it, not clickable, so a tap on it reaches the icon
        ((android.widget.TextView) rootView.findViewById(R.id.tv_sign_word_i22)).setText(wordId);

       Drawable normalDrawable = ResUtils.getDrawable2(drawableId);
        // The icon is wrapped in a dark ripple each time it is bound.
        signIcon.setImageDrawable(ViewUtils.wrapWithDarkRipple(normalDrawable));
        ViewUtils.setClickListenerNoFast(signIcon, model.getClickListener());
    }

    /**
     * A refresh does nothing, so a new sign appears only on the next bindViewModel.
     */
    @Override
    public void onUiRefresh() {

    }
}
