/*
 * A share-way tile with an icon and a title, filled from an item view model that supplies the icon
 * background resource, the text and the click listener. Instances come from inflate directly or
 * from the nested Inflater strategies. The plain one only inflates; the sized one also fixes the
 * icon at 40dp and the title at 12sp. inflate must run before setSize or bindViewModel, since both
 * use the views it finds.
 */
package com.velrizo.detail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;

/**
 * 分享方式item视图。<br/>
 */
public class ShareWayItemView implements IView <ShareWayItemViewModel>{

    /**
     * Shared stateless instances, so callers can choose a style without allocating one.
     */
    public static final PlainInflater plainInflater = new PlainInflater();
    public static final SizedInflater sizedInflater = new SizedInflater();

    public ShareWayItemView(Context context) {
    }

    public ShareWayItemView inflate(Context context, ViewGroup container){
        // Inflated with attachToRoot false: the container only supplies layout params, and the
        // caller adds the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_share_way,container,false);
        findViews();
        return this;
    }

    /**
     * 设置item的宽高，自动设置成正方形。<br/>
     */
    public void setSize (int size){
        // Replaces the root's layout params with plain size-by-size pixels. For example, the list
        // passes a third of the screen width, so 1080 gives a 360×360 tile.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }

    private void findViews(){
        iconView = rootView.findViewById(R.id.v_share_way_icon);
        titleView = (TextView)rootView.findViewById(R.id.tv_share_way_title);
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return inflate(context,container);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ShareWayItemViewModel viewModel) {
        // A reused tile has its icon, text and listener overwritten by each new model.
        iconView.setBackgroundResource(viewModel.getIconRes());
        ViewUtils.setTextIfChanged(titleView,viewModel.getText());
        ViewUtils.setClickListenerOrClear (rootView, viewModel.getListener());
    }

    @Override
    public void onUiRefresh() {

    }

    private View rootView;
    private View iconView;

    private TextView titleView;

    /**
     * indicating the inflater of {@link ShareWayItemView} meaning what the item view look like,
     * is plain or sized.
     */
    public static interface Inflater {
        ShareWayItemView create (Context context, ViewGroup root);
    }

    /**
     * sized inflater.
     */
    public static class SizedInflater implements Inflater {
        @Override
        public ShareWayItemView create(Context context, ViewGroup root) {
            ShareWayItemView v = new ShareWayItemView(context).inflate(context, root);
            // The inflated params are edited in place, which takes effect because the view has not
            // been laid out yet.
            v.iconView.getLayoutParams().width = UnitUtils.dipToPx (40);
            v.iconView.getLayoutParams().height = UnitUtils.dipToPx (40);
            ViewUtils.setTextSizePx(v.titleView, UnitUtils.spToPx(12));
            return v;
        }
    }

    /**
     * plain inflater.
     */
    public static class PlainInflater implements Inflater {
        @Override
        public ShareWayItemView create (Context context, ViewGroup container){
            return new ShareWayItemView(context).inflate(context, container);
        }
    }
}
