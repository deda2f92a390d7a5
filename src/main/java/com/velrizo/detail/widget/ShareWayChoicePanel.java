/*
 * A bottom panel that inflates a layout and then builds its children in code: a horizontal list of
 * share ways that takes the leftover height, with a bottom button below it. createContentView must
 * run before bindViewModel, because binding hands sub-models to child views that exist only after
 * initChildViews. bindViewModel also registers this panel on the view model. onRelease drops the
 * view model reference after the base release.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.widget.dialog.BaseBottomPanel;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.setting.widget.BottomButton;

/**
 * 分享方式选择面板。<br/>
 */
@Deprecated
public class ShareWayChoicePanel extends BaseBottomPanel implements IView<ShareWayChoiceViewModel>{

    public View rootView;
    private ViewGroup contentLayout;

    public ShareWaysHorizontalListView shareWaysView;
    public BottomButton bottomButton;

    private ShareWayChoiceViewModel viewModel;

    public ShareWayChoicePanel(Activity activity) {
        super(activity);
    }

    private void initExtras(){

    }

    private void initContentLayout(){
        // The inflated root is used directly as the container, so both children are added straight
        // into it.
        contentLayout = (ViewGroup) rootView;
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.widget_invite_friend_ways_panel, container, false);
        initContentLayout();
        initExtras();
        initChildViews();

        return rootView;
    }

    private void initChildViews(){
        shareWaysView = new ShareWaysHorizontalListView(getViewContext()).inflate(getViewContext(),contentLayout);
        // LinearLayout params with height 0 and weight 1 give the list whatever vertical space
        // remains once the button has been measured.
        contentLayout.addView(shareWaysView.getAndroidView(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1f));

        bottomButton = new BottomButton(getViewContext()).inflate(getViewContext(),contentLayout);
        contentLayout.addView(bottomButton.getAndroidView());
    }

    /**
     * 返回内容布局的高度。<br/>
     */
    @Override
    protected int getPanelHeight() {
        // Reads the declared layout height of the inflated root. This can be a constant such as
        // MATCH_PARENT or WRAP_CONTENT rather than pixels, and it is only available after
        // createContentView.
        return contentLayout.getLayoutParams().height;
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        // Returns itself because the real content is built in createContentView.
        return this;
    }
    @Override
    public View getAndroidView() {
        return rootView;
    }

    private Context getViewContext(){
        // Depends on rootView, so it works only after createContentView has inflated it.
        return getAndroidView().getContext();
    }

    @Override
    public void bindViewModel(ShareWayChoiceViewModel viewModel) {
        this.viewModel = viewModel;
        // Gives the view model a back reference to this panel.
        this.viewModel.setPanel(this);
        shareWaysView.bindViewModel(viewModel.getShareWaysModel());
        bottomButton.bindViewModel(viewModel.getBottomButtonModel() );
    }

    @Override
    public void onUiRefresh() {

    }

    public ShareWayChoiceViewModel getViewModel(){
        return viewModel;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        clearViewModel();
    }

    protected void clearViewModel(){
        viewModel = null;
    }
}
