/*
 * Backs a share panel with a current page index and an array of page view models. bindUi casts the
 * UI to BiFormatSharePanel, and that same panel is returned as both the dialog and the UI. release
 * asks the bound panel to refresh, and setAutoShowInvitePanel stores a boolean in the default
 * shared preferences.
 */
package com.velrizo.detail.vm;

import android.content.DialogInterface;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.share.FormatSharePagerItemViewModel;
import com.velrizo.detail.widget.BiFormatSharePanel;

public class BiFormatSharePanelViewModel implements IViewModel, DialogUIProvider {

    private int currentIndex;
    /**
     * The default array has two null slots. The varargs constructor and setPages replace it, so
     * its length follows the pages passed in.
     */
    private FormatSharePagerItemViewModel[] pages = new FormatSharePagerItemViewModel[2];
    private BiFormatSharePanel panel;

    @Override
    public void bindUi(IUI ui) {
        // Throws ClassCastException if the UI is not a BiFormatSharePanel.
        setPanel((BiFormatSharePanel) ui);
    }

    @Override
    public DialogInterface getDialog() {
        return getPanel();
    }

    @Override
    public IUI getUi() {
        return getPanel();
    }

    public BiFormatSharePanelViewModel() {
        super();
    }

    public BiFormatSharePanelViewModel(int currentIndex, FormatSharePagerItemViewModel... args) {
        this.currentIndex = currentIndex;
        this.pages = args;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public FormatSharePagerItemViewModel[] getPages() {
        return pages;
    }

    public void setPages(FormatSharePagerItemViewModel ... pages) {
        this.pages = pages;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * There is no bounds check, so currentIndex must lie within pages. With the default
     * constructor the slot is still null.
     */
    public FormatSharePagerItemViewModel getCurrentPage() {
        return pages[currentIndex];
    }

    public void setPanel(BiFormatSharePanel panel) {
        this.panel = panel;
    }

    public BiFormatSharePanel getPanel() {
        return panel;
    }

    @Override
    public void release() {
        // Before bindUi runs, panel is null and release does nothing.
        if (panel != null) {
            panel.onUiRefresh();
        }
    }

    public void setAutoShowInvitePanel(boolean autoShow) {
        SharedPreferencesManager.getDefaultPreferences().putBoolean("allow_auto_show_invite_panel", autoShow);
    }
}
