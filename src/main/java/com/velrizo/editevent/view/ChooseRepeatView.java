/*
 * Builds and binds a panel for choosing an event's repeat rule or its end time. createView
 * inflates the layout, looks up its widgets, fills a grid with eight repeat labels and adds two
 * three-wheel pickers, one to the main picker container and one to a separate fake container.
 * bindViewModel must follow createView, since it uses the adapter and pickers made there. It hands
 * the bottom bar, grid clicks, switch changes and both pickers to the view model, and sets
 * visibility by edit type and by the never-ends flag.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.BottomBar;
import com.velrizo.editevent.adapter.ChooseRepeatGridAdapter;
import com.velrizo.editevent.vm.ChooseRepeatViewModel;
import com.velrizo.editevent.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class ChooseRepeatView extends IViewDefault<ChooseRepeatViewModel> {

    private BottomBar bottomBar;
    private GridView gridView;
    private ChooseRepeatGridAdapter gridAdapter;
    private ChooseRepeatViewModel viewModel;
    private List<String> repeatItems;
    private TextView neverStopText;
    private SwitchView neverStopSwitch;
    private FrameLayout pickersContainer;
    private FrameLayout pickersOutFakeContainer;
    private FrameLayout pickersFakeContainer;
    /**
     * Bound to the start-date wheels; visible only when the main picker container is shown.
     */
    private ThreePickerWheelsView pickerWheels;
    /**
     * Bound to the end-date wheels and placed in the fake container.
     */
    private ThreePickerWheelsView fakePickerWheels;

    public ChooseRepeatView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        androidView = LayoutInflater.from(context).inflate(R.layout.view_choose_repeat, parent, false);

        // findViews must fill the widget fields and initRepeatItems the list before setupPickers
        // uses them; otherwise it would hit null references.
        findViews();
        initRepeatItems();
        initListeners();
        setupPickers();
        return this;
    }

    /**
     * Kept in a fixed order, because bindViewModel selects an entry by the position returned from
     * getRepeatType.
     */
    private void initRepeatItems() {
        repeatItems = new ArrayList<>(8);
        repeatItems.add("\u4e0d\u91cd\u590d");
        repeatItems.add("\u6bcf\u5929");
        repeatItems.add("\u6bcf\u5468");
        repeatItems.add("\u6bcf\u4e24\u5468");
        repeatItems.add("\u6bcf\u6708");
        repeatItems.add("\u6bcf\u5e74");
        repeatItems.add("\u5de5\u4f5c\u65e5");
        repeatItems.add("\u81ea\u5b9a\u4e49");
    }

    private void setupPickers() {

        gridAdapter = new ChooseRepeatGridAdapter(getViewContext(),
                R.layout.widget_grid_item_bottom_panel,
                repeatItems);
        gridView.setAdapter(gridAdapter);

        pickerWheels = new ThreePickerWheelsView(getViewContext());
        pickerWheels.initView(getViewContext(), pickersContainer);
        pickersContainer.addView(pickerWheels.getAndroidView());

        fakePickerWheels = new ThreePickerWheelsView(getViewContext());
        fakePickerWheels.initView(getViewContext(),pickersFakeContainer);
        pickersFakeContainer.addView(fakePickerWheels.getAndroidView());
    }

    private void initListeners() {
    }

    private void findViews() {
        gridView = (GridView) androidView.findViewById(R.id.grid_view_choose_repeat);
        bottomBar = (BottomBar) androidView.findViewById(R.id.cc_bottom_bar);
        neverStopText = (TextView) androidView.findViewById(R.id.tv_never_stop);
        neverStopSwitch = (SwitchView) androidView.findViewById(R.id.switch_view_never_stop);
        pickersContainer = (FrameLayout) androidView.findViewById(R.id.fl_container_pickers);
        pickersOutFakeContainer = (FrameLayout) androidView.findViewById(R.id.fl_container_pickers_out_fake);
        pickersFakeContainer = (FrameLayout) androidView.findViewById(R.id.fl_container_pickers_fake);
    }

    @Override
    public void bindViewModel(ChooseRepeatViewModel viewModel) {
        this.viewModel = viewModel;
        this.viewModel.attachView(this);
        bottomBar.bindViewModel(this.viewModel.getRepeatBottomBar());

        // CHOOSE_REPEAT shows only the grid and CHOOSE_END_TIME only the main pickers; any other
        // edit type leaves both at their layout visibility.
        switch (viewModel.getEditType()) {
            case CHOOSE_REPEAT:
                gridView.setVisibility(View.VISIBLE);
                pickersContainer.setVisibility(View.GONE);
                break;
            case CHOOSE_END_TIME:
                gridView.setVisibility(View.GONE);
                pickersContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        gridView.setOnItemClickListener(this.viewModel.getItemClickListener());
        // Highlights the grid cell at the view model's repeat-type position, for example 0 for the
        // first label.
        gridAdapter.setSelectedPosition(this.viewModel.getRepeatType());

        // The saved state is restored before the view model's listener is registered here.
        neverStopSwitch.setOpened(this.viewModel.isNeverEnds());
        neverStopSwitch.setOnStateChangedListener(this.viewModel.getStateChangedListener());

        pickerWheels.bindViewModel(this.viewModel.getStartDateWheels());

        fakePickerWheels.bindViewModel(this.viewModel.getEndDateWheels());

        // If the event never ends, the outer fake layer is shown and the label uses the darker
        // color; otherwise the layer is hidden and the label is grayed.
        if(this.viewModel.isNeverEnds()){
            pickersOutFakeContainer.setVisibility(View.VISIBLE);
            neverStopText.setTextColor(ResUtils.getColor(R.color.black_333333));
        }else{
            pickersOutFakeContainer.setVisibility(View.GONE);
            neverStopText.setTextColor(ResUtils.getColor(R.color.gray_999999));
        }
    }

    /**
     * Changes only the label text; its color stays as bindViewModel set it.
     */
    public void setNeverStopText(String neverStopStr) {
        neverStopText.setText(neverStopStr);
    }

    @Override
    public Context getViewContext() {
        // Needs createView to have inflated androidView first, since the context comes from that
        // view.
        return getAndroidView().getContext();
    }

    public SwitchView getNeverStopSwitch() {
        return neverStopSwitch;
    }

    public ChooseRepeatGridAdapter getGridAdapter() {
        return gridAdapter;
    }
}
