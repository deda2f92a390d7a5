/*
 * Renders one route row made of a title, a tinted icon and a clickable root. Whether the view
 * model supplies a click listener decides the row's color, blue when present and gray when absent,
 * and the same color tints both the text and the icon.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.message.vm.RouteItemViewModel;

public class RouteItemView extends IViewDefault<RouteItemViewModel> {
    /**
     * Resolved once at class load and also read by the reminder card view for its time label.
     */
    public final static int grayColor = ResUtils.getColor(R.color.icon_gray);
    public final static int blueColor = ResUtils.getColor(R.color.icon_blue);
    private TextView contentText;
    private View iconView;
    private View rootContainer;

    public RouteItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public RouteItemView inflate(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_item_route, parent, false);

        bindViews();
        return this;
    }

    private void bindViews() {
        rootContainer = view.findViewById(R.id.ll_root_container);
        iconView = view.findViewById(R.id.v_icon);
        contentText = ((TextView) view.findViewById(R.id.tv_content));
    }

    /**
     * Null before the first bind, so the first call always sets the text color; later binds change
     * it only when highlighting flips.
     */
    private Boolean highlighted;
    @Override
    public void bindViewModel(RouteItemViewModel vm) {
        ViewUtils.setTextIfChanged(contentText, vm.getTitle());

        Boolean actualHighlighted = vm.getClickListener() != null;
        final int textColor = actualHighlighted ? blueColor : grayColor;
        if (actualHighlighted != highlighted) {
            highlighted = actualHighlighted;

            contentText.setTextColor(textColor);
        }

        // Rebuilt on every bind so the icon tint follows textColor even when the text color is
        // left alone; for example, removing the listener turns both text and icon gray and clears
        // the click.
        iconView.setBackgroundDrawable(new TintDrawableResVM(vm.getIconRes(), textColor).getTintedDrawable());
        ViewUtils.setClickListenerOrClear(rootContainer, vm.getClickListener());
    }
}
