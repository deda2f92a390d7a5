/*
 * A bottom panel with an all-day switch, two three-wheel pickers for start and end, and a bottom
 * bar with two tabs that choose which picker shows. inflateView inflates the layout, finds the
 * views, attaches listeners and then builds the wheels and the bar, in that order, because each
 * step uses the views found earlier. selectTab stores the tab, recolours the two tab labels, shows
 * the matching wheels and notifies the view model. bindViewModel syncs the switch and the tab from
 * the view model, and the binding flag stops the switch listener from sending the change back.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.BottomBar;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.editevent.vm.BottomTimePickerPanelViewModel;

public class BottomTimePickersPanel extends IViewDefault<BottomTimePickerPanelViewModel> {

    private View allDayContainer;
    private SwitchCompat allDaySwitch;
    private ViewGroup pickersContainer;
    private ThreePickerWheelsView startWheels;
    private ThreePickerWheelsView endWheels;
    private BottomBar bottomBar;

    /**
     * Both tab items are created in setupBottomBar, and selectTab recolours them to mark the
     * chosen tab.
     */
    public BottomBarViewModel.IconTextButtonItemVM startTimeItem;
    private BottomBarViewModel.IconTextButtonItemVM endTimeItem;
    private BottomTimePickerPanelViewModel viewModel;

    /**
     * Returns null as the icon for both bar items.
     */
    private Provider<Drawable> iconProvider = new Provider<Drawable>() {
        @Override
        public Drawable provide() {
            return null;
        }
    };

    public BottomTimePickersPanel(Context viewContext) {
        super(viewContext);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return this.inflateView(context, parent);
    }

    public BottomTimePickersPanel inflateView(Context context, ViewGroup parent) {
        // attachToRoot is false, so parent supplies only layout params and the view is not added
        // to it here.
        this.view = LayoutInflater.from(context).inflate(R.layout.widget_panel_bottom_time_pickers, parent, false);
        findViews();
        bindListeners();
        setupViews();
        return this;
    }

    private void setupViews() {
        createWheels();
        setupBottomBar();
    }

    private void createWheels() {
        // Both wheel sets are inflated against pickersContainer for layout params and are then
        // added at index 0. End is added first and start second, so start comes before end, ahead
        // of any children the layout already holds.
        startWheels = new ThreePickerWheelsView(getViewContext()).inflateView(getViewContext(), pickersContainer);
        endWheels = new ThreePickerWheelsView(getViewContext()).inflateView(getViewContext(), pickersContainer);
        pickersContainer.addView(endWheels.getAndroidView(), 0);
        pickersContainer.addView(startWheels.getAndroidView(), 0);
    }

    private void setupBottomBar() {
        BottomBarViewModel bottomBarViewModel = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS);

        // The start-time item is tab 0 and the end-time item is tab 1. selectTab and showWheels
        // rely on these indexes.
        startTimeItem = new BottomBarViewModel.IconTextButtonItemVM(iconProvider, "开始时间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        bottomBarViewModel.addItem(startTimeItem);

        endTimeItem = new BottomBarViewModel.IconTextButtonItemVM(iconProvider, "结束时间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        bottomBarViewModel.addItem(endTimeItem);

        bottomBarViewModel.setVisible(true);

        bottomBar.bindViewModel(bottomBarViewModel);
    }

    /**
     * Null until selectTab first runs, so getSelectedTab can return null.
     */
    private Integer selectedTab = null;

    /**
     * Only indexes 0 and 1 change colours or wheels. Any other index is still stored and reported
     * to the panel-selected listener.
     */
    private void selectTab(int index) {
        // Choosing the tab that is already selected does nothing: no recolour, no wheel rebind and
        // no listener call.
        if (selectedTab == null || index != selectedTab) {
            selectedTab = index;
            int colorValid = ResUtils.getColor(R.color.text_valid);
            int colorGray = ResUtils.getColor(R.color.text_gray);
            switch (index) {
                case 0:
                    startTimeItem.setTextColor(colorValid);
                    endTimeItem.setTextColor(colorGray);
                    break;
                case 1:
                    startTimeItem.setTextColor(colorGray);
                    endTimeItem.setTextColor(colorValid);
                    break;
            }
            // The item view models were changed in place, so the bar is refreshed to redraw their
            // colours.
            bottomBar.onUiRefresh();
            showWheels(index);
            // When no view model is bound yet, the tab is still stored and shown, but nobody is
            // notified.
            if (viewModel != null)
                viewModel.getPanelSelectedListener().accept(index);
        }
    }

    /**
     * Binds only the wheel set being shown, so the hidden set keeps whatever view model it had
     * last. The other set is made INVISIBLE, not GONE, so it keeps its space in the container.
     */
    private void showWheels(int index) {
        switch (index) {
            case 0:
                startWheels.bindViewModel(viewModel.getLeftWheels());
                ViewUtils.setVisibilityRestoringAlpha(startWheels.getAndroidView(), View.VISIBLE);
                ViewUtils.setVisibilityRestoringAlpha(endWheels.getAndroidView(), View.INVISIBLE);
                break;
            case 1:
                endWheels.bindViewModel(viewModel.getRightWheels());
                ViewUtils.setVisibilityRestoringAlpha(endWheels.getAndroidView(), View.VISIBLE);
                ViewUtils.setVisibilityRestoringAlpha(startWheels.getAndroidView(), View.INVISIBLE);
                break;
        }
    }

    public Integer getSelectedTab() {
        return selectedTab;
    }

    private void bindListeners() {
        // Fires for user toggles and also for setChecked calls. The binding flag filters out the
        // calls made during bindViewModel.
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean toCheck) {
                if (binding) {
                    return;
                }
                if (viewModel == null || viewModel.getAllDayChangedListener() == null) {
                    return;
                }
                // The new switch state is passed to the all-day-changed listener.
                viewModel.getAllDayChangedListener().accept(toCheck);
            }
        });
        // A tap anywhere on the row toggles the switch, so it reaches the view model through the
        // same checked-change listener.
        ViewUtils.setClickListenerNoFast(allDayContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allDaySwitch.toggle();
            }
        });
    }

    /**
     * Needs view to be inflated already. The casts assume these ids have the listed widget types
     * in the layout.
     */
    private void findViews() {
        allDayContainer = view.findViewById(R.id.rl_container_all_day_switch);
        allDaySwitch = (SwitchCompat) view.findViewById(R.id.sc_is_all_day);
        pickersContainer = (ViewGroup) view.findViewById(R.id.fl_container_pickers);
        bottomBar = (BottomBar) view.findViewById(R.id.cc_bottom_bar);
    }

    /**
     * True only while bindViewModel runs. It guards the switch listener alone; selectTab still
     * calls the panel-selected listener during binding.
     */
    private boolean binding;

    @Override
    public void bindViewModel(BottomTimePickerPanelViewModel viewModel) {
        this.viewModel = viewModel;
        binding = true;
        // setAllDayChecked calls setChecked only when the state differs, so rebinding with an
        // unchanged value fires no listener at all.
        setAllDayChecked(viewModel.isAllDay());
        // When the view model names a tab other than the current one, selectTab does the full
        // switch. Otherwise the current tab's wheels are rebound to the new model. For example,
        // with tab 1 current and the model also saying 1, only showWheels(1) runs and the end
        // wheels get the new right-hand wheel data.
        if (viewModel.getSelectedValue() != null && viewModel.getSelectedValue() != selectedTab) {
            this.selectTab(viewModel.getSelectedValue());
        } else {
            this.showWheels(this.selectedTab);
        }
        // Cleared after syncing, so later user toggles reach the all-day listener again.
        binding = false;
    }

    private void setAllDayChecked(boolean checked) {
        if (checked != allDaySwitch.isChecked()) {
            allDaySwitch.setChecked(checked);
        }
    }
}
