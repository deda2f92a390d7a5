/*
 * Builds the bottom bar for an info-type activity and marks the activity as paid-only. The bar is
 * rebuilt from the activity status on every call: an add-to-calendar item, either disabled or
 * active, comes before a share item. A status of NOT_INITIALIZED leaves no bar at all.
 */
package com.velrizo.detail.vm;

import android.view.View;

import com.velrizo.R;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.models.ActInstance;

public class InfoActDetailContentFragmentVM extends ActDetailContentFragmentVM {

    public InfoActDetailContentFragmentVM(ActDetailModel content, DetailActivityVM vm) {
        super(content, vm);
    }

    @Override
    public boolean isPaidOnly() {
        return true;
    }

    @Override
    public BottomBarViewModel getBottomBar() {
        ActInstance.ActStatus status = getActStatus();
        // A new bar is made on each call instead of reusing the field.
        bottomBar = new BottomBarViewModel();
        BottomBarViewModel.BottomBarStyle style = BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS;
        bottomBar.setStyle(style);
        BottomBarViewModel.BottomBarItemVM item;
        switch (status) {

            case NOT_INITIALIZED:
                // The field is cleared too, so no earlier bar stays in place for this status.
                bottomBar = null;
                return null;
            case NOT_INITIALIZED_JOINED:
            case JOINED:
                // Already-joined states get an item with no listener, which only shows the status.
                item = new BottomBarViewModel.IconTextButtonItemVM(new TintDrawableResVM(R.drawable.icon_added, ResUtils.getColor(R.color.icon_blue)), "已加到日历", null);
                bottomBar.addItem(item);
                break;
            case NOT_INITIALIZED_NOT_JOINED:
            case FREE_JOINABLE:
                item = new BottomBarViewModel.IconTextButtonItemVM(new TintDrawableResVM(R.drawable.icon_addtocalendar, ResUtils.getColor(R.color.icon_blue)), "添加到日历", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In read-only mode the tap is ignored, for both the join and the share
                        // items.
                        if (isReadOnly()) {
                            return;
                        }
                        joinActivity();
                    }
                });
                bottomBar.addItem(item);
                break;
            // Any other status skips the calendar item, so only the share item remains.
            default:
                break;

        }

        item = new BottomBarViewModel.IconTextButtonItemVM(new TintDrawableResVM(R.drawable.icon_share, ResUtils.getColor(R.color.icon_blue)), "分享活动", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadOnly()) {
                    return;
                }
                onShare();
            }
        });
        // The share item is always added last, so the bar holds one item or two.
        bottomBar.addItem(item);
        return bottomBar;
    }


}
