/*
 * Holds the left, title and right item models, an int mode, and the TopBar they are bound to.
 * bindUi accepts only a TopBar, and getUi returns it, or null before binding. Factory builds the
 * usual layout: a left icon that forwards clicks to an optional back listener, a text title, and a
 * save icon on the right only when a save listener is given.
 */
package com.velrizo.base.widget.topbar;

import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;

public class TopBarViewModel implements IViewModel {
    private TopBarItemVM leftItem;
    private TopBarItemVM titleItem;
    private TopBarItemVM rightItem;

    private TopBar topBar;

    /**
     * Defaults to 0; setMode stores any value without checking it.
     */
    private int mode = 0;

    @Override
    public void bindUi(IUI ui) {
        // Casts without checking, so any IUI other than a TopBar throws ClassCastException.
        setTopBar((TopBar) ui);
    }

    @Override
    public IUI getUi() {
        return getTopBar();
    }

    public TopBarItemVM getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(TopBarItemVM leftItem) {
        this.leftItem = leftItem;
    }

    public TopBarItemVM getTitleItem() {
        return titleItem;
    }

    public void setTitleItem(TopBarItemVM titleItem) {
        this.titleItem = titleItem;
    }

    public TopBarItemVM getRightItem() {
        return rightItem;
    }

    public void setRightItem(TopBarItemVM rightItem) {
        this.rightItem = rightItem;
    }

    public void setTopBar(TopBar topBar) {
        this.topBar = topBar;
    }

    public TopBar getTopBar() {
        return topBar;
    }

    @Override
    public void release() {
        if (topBar != null) {
            topBar.bindViewModel(this);
        }
    }

    public void setMode(int type) {
        this.mode = type;
    }

    public int getMode() {
        return mode;
    }

    public static class Factory {
        public static TopBarViewModel create(int iconRes, String text, final View.OnClickListener onBackClick, final View.OnClickListener onSaveClick) {
            TopBarViewModel viewModel = new TopBarViewModel();

            viewModel.setLeftItem(new TopBarItemVM.TopBarIconItemVM(iconRes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left icon exists even with no back listener; its clicks then do nothing.
                    if (onBackClick != null) {
                        onBackClick.onClick(v);
                    }
                }
            }));

            viewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(text));

            // Without a save listener rightItem stays null, so callers of getRightItem must handle
            // null.
            if (onSaveClick != null) {
                viewModel.setRightItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSaveClick.onClick(v);
                    }
                }));
            }

            return viewModel;
        }
    }

}
