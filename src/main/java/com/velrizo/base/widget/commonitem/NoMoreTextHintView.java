/*
 * Inflates a single TextView for a trailing hint row and fills it from a NoMoreTextHintViewModel.
 * createView must run first, because it sets the TextView that both getAndroidView and
 * bindViewModel use.
 */
package com.velrizo.base.widget.commonitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;

public class NoMoreTextHintView implements IView<NoMoreTextHintViewModel> {

    private TextView textView;

    public NoMoreTextHintView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // Inflating with the parent but with attachToRoot false gives the TextView the parent's
        // layout params without adding it to the parent; the host adds the returned view itself.
        textView = (TextView) LayoutInflater.from(context).inflate(R.layout.widget_last_hint_text, parent, false);
        return this;
    }

    @Override
    public View getAndroidView() {
        return textView;
    }

    @Override
    public void bindViewModel(NoMoreTextHintViewModel viewModel) {
        ViewUtils.setTextIfChanged(textView,viewModel.getText());
        // Zero means no color was given, so the background is left as it is, including any color
        // an earlier bind set.
        if(viewModel.getBackgroundColor()!= 0){
            textView.setBackgroundColor(viewModel.getBackgroundColor());
        }
    }

    @Override
    public void onUiRefresh() {
    }
}
