/*
 * Base view model for one member row or grid cell. It keeps the texts to show, flags for
 * selectable, enabled and highlighted, a three-state selection status and the view it is bound to.
 * A click on a selectable item toggles the selection, redraws the bound view and tells the
 * OnSelectListener; on an item that is not selectable it goes to the plain click listener.
 * Subclasses give each item a type and a key.
 */
package com.velrizo.attendee.vm.abs;

import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.LibStringUtils;
import com.velrizo.base.utils.StringUtils;

public abstract class MemberItemViewModel implements View.OnClickListener, IViewModel {
    private String name;
    private String subtitle;
    private String displayName;
    /**
     * 为true时，displayName经StringUtils处理后再显示
     */
    private boolean useDisplayName = true;
    private boolean selectable;
    private boolean enabled = true;
    private boolean highlighted;
    private MemberSelectStatus selectStatus = MemberSelectStatus.UnSelect;
    private View.OnClickListener clickListener;
    private OnSelectListener selectListener;

    private IView view;

    @Override
    /*
     * viewModel->view
     * 双向绑定
     */
    public void bindUi(IUI iUI) {
        // Casts to IView, so binding an IUI that is not an IView throws ClassCastException.
        setView((IView) iUI);
    }

    @Override
    /*
     * viewModel<-view
     * 双向绑定
     */
    public IUI getUi() {
        return getView();
    }

    public int[] getTextColors() {
        // Returns a new array of two color resource ids on each call; subclasses can override it.
        return new int[]{R.color.text_valid, R.color.attendee_status_plain};
    }

    public MemberItemViewModel(String avatar, String name, String contactInfo, boolean selectable, boolean highlighted, MemberSelectStatus selectStatus, View.OnClickListener clickListener) {
        this.name = avatar;
        this.subtitle = name;
        this.displayName = contactInfo;
        this.selectStatus = selectStatus;
        this.selectable = selectable;
        this.highlighted = highlighted;
        this.clickListener = clickListener;
    }


    public void setView(IView view) {
        this.view = view;
    }

    public IView getView() {
        return view;
    }

    @Override
    public void release() {
        // Redraws rather than frees: it asks the bound view to refresh, and does nothing while no
        // view is bound.
        if(view!=null) {
            view.onUiRefresh();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract int getItemType();

    public abstract String getItemKey();

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDisplayName() {
        // A null or empty value falls back to the from_we_chat string resource. Otherwise, with
        // useDisplayName at its default of true for example, the value is passed through
        // StringUtils.maskPhone.
        if (LibStringUtils.isNotEmpty(displayName)) {
            return isUseDisplayName() ? StringUtils.maskPhone(displayName) : displayName;
        }
        return ApplicationUtils.getAppContext().getResources().getString(R.string.from_we_chat);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MemberSelectStatus getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(MemberSelectStatus selectStatus) {
        this.selectStatus = selectStatus;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isUseDisplayName() {
        return useDisplayName;
    }

    public void setUseDisplayName(boolean useDisplayName) {
        this.useDisplayName = useDisplayName;
    }

    public void toggleSelectStatus() {
        // SelectedDisable has no case here, so a disabled selection stays as it is.
        switch (selectStatus) {
            case Selected:
                selectStatus = MemberSelectStatus.UnSelect;
                break;
            case UnSelect:
                selectStatus = MemberSelectStatus.Selected;
                break;
        }
    }

    public boolean isSelected() {
        return selectStatus == MemberSelectStatus.Selected;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(View view) {
        // Selectable items never reach clickListener, even when one is set.
        if (isSelectable()) {
            // The same toggle as toggleSelectStatus. For SelectedDisable the status stays the
            // same, but the view is still refreshed and the listener is still called with
            // SelectedDisable.
            switch (selectStatus) {
                case Selected:
                    selectStatus = MemberSelectStatus.UnSelect;
                    break;
                case UnSelect:
                    selectStatus = MemberSelectStatus.Selected;
                    break;
            }
            release();
            if (selectListener != null) {
                selectListener.onSelectChanged(this, getSelectStatus());
            }
        } else if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public enum MemberSelectStatus {
        /**
         * SelectedDisable is never set or cleared by the toggles here; it comes only from the
         * constructor or setSelectStatus.
         */
        UnSelect, Selected, SelectedDisable
    }

    public interface OnSelectListener {
        void onSelectChanged(MemberItemViewModel item, MemberSelectStatus selectStatus);
    }
}
