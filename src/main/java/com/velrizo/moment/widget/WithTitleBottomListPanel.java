/*
 * Bottom panel with a title and a list, built on BaseBottomPanel. createContentView inflates the
 * panel, looks up its views and gives the list a layout manager with scrolling turned off; it has
 * to run before bindViewModel, which uses titleText and listView. Binding registers the panel with
 * the view model, sets the title and installs a new adapter that the view model creates.
 */
package com.velrizo.moment.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseBottomPanel;
import com.velrizo.base.widget.recyclerview.scrollable.ScrollableLinearLayoutManager;
import com.velrizo.moment.vm.abs.AbsWithTitleBottomListPanelVM;

/**
 * 顶部带标题的底部选项面板
 */
public class WithTitleBottomListPanel extends BaseBottomPanel implements IUI<AbsWithTitleBottomListPanelVM> {

    private View panelView;
    private View rootContainer;
    private TextView titleText;
    private RecyclerView listView;


    public WithTitleBottomListPanel(Activity context) {
        super(context);
    }

    @Override
    protected int getPanelHeight() {
        // The height is read from the root container after layout; Android's getHeight returns 0
        // before the first layout pass.
        return rootContainer.getHeight();
    }

    @Override
    protected View createContentView(Activity context, FrameLayout parent) {
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_with_title_bottom_choices, parent, false);

        bindViews();

        initLayoutManager();

        return panelView;
    }

    private void initLayoutManager() {
        ScrollableLinearLayoutManager glm = new ScrollableLinearLayoutManager(getActivity());
        // The layout manager is created with setScrollEnabled(false) before being attached to the
        // list.
        glm.setScrollEnabled(false);
        listView.setLayoutManager(glm);
    }

    private void bindViews() {
        rootContainer = panelView.findViewById(R.id.ll_root_container);
        titleText = (TextView) panelView.findViewById(R.id.tv_title);
        listView = (RecyclerView) panelView.findViewById(R.id.rv_list_content);
    }

    @Override
    public void bindViewModel(AbsWithTitleBottomListPanelVM viewModel) {
        // The view model keeps a reference to this panel.
        viewModel.setPanel(this);

        ViewUtils.setTextIfChanged(titleText, viewModel.getTitle());

        // Each bind installs a new adapter from createAdapter, so rebinding replaces the list
        // contents entirely.
        listView.setAdapter(viewModel.createAdapter(getActivity()));
    }

    @Override
    public void onUiRefresh() {

    }
}
