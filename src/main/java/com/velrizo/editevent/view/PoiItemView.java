/*
 * Builds and fills one row of a location list from a PoiItemViewModel. createView inflates the
 * row, looks up its child views and makes the whole row forward taps to the model's click method;
 * bindViewModel then fills those views, so it must run after createView. The model also gets a
 * back-reference to this object through bindView.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.PoiItemViewModel;

/**
 * Not an Android View itself: it holds the inflated row, returned by getAndroidView, plus
 * references to its children.
 */
public class PoiItemView implements View.OnClickListener, IView<PoiItemViewModel> {

    private PoiItemViewModel viewModel;

    private TextView nameText, addressText;
    private View latLngMark, itemView, rootContainer;

    /**
     * Nothing is set up here; inflation waits for createView.
     */
    public PoiItemView(Context context) {}

    @Override
    public IView createView(Context context, ViewGroup parent) {

        // attachToRoot is false, so parent only supplies layout params and the caller attaches the
        // row.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_location_list, parent, false);

        bindViews();

        bindClick();

        return this;

    }

    private void bindClick() {
        itemView.setOnClickListener(this);
    }

    private void bindViews() {
        rootContainer = itemView.findViewById(R.id.fl_root_container__in_item_location);
        nameText = (TextView) itemView.findViewById(R.id.tv_location_name);
        addressText = (TextView) itemView.findViewById(R.id.tv_location_address);
        latLngMark = itemView.findViewById(R.id.v_mark_has_lat_lng);
    }

    @Override
    public View getAndroidView() {
        return itemView;
    }

    @Override
    public void bindViewModel(PoiItemViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.bindView(this);

        // 设置根布局的缩进
        if (rootContainer.getPaddingLeft() != viewModel.getPosition()) {
            rootContainer.setPadding(viewModel.getPosition(), rootContainer.getPaddingTop(), rootContainer.getPaddingRight(), rootContainer.getPaddingBottom());
        }

        String name = viewModel.getPoi().getPoiName();
        // A checked entry named X shows as "[当前]X".
        name = viewModel.isChecked() ? "[当前]" + name : name;
        ViewUtils.setTextIfChanged(nameText, name);

        // A null or empty address hides its line with GONE so no blank space is left.
        if (TextUtils.isEmpty(viewModel.getPoi().getAddress())) {
            ViewUtils.setVisibilityRestoringAlpha(addressText, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(addressText, View.VISIBLE);
            ViewUtils.setTextIfChanged(addressText, viewModel.getPoi().getAddress());
        }

        // The coordinate mark shows only for a valid POI that is not the checked one.
        boolean showLatLngMark = viewModel.getPoi().isValid() && !viewModel.isChecked();
        ViewUtils.setVisibilityRestoringAlpha(latLngMark, showLatLngMark ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUiRefresh() {

    }

    @Override
    public void onClick(View v) {
        // Taps before any bind are ignored.
        if (viewModel != null) {
            viewModel.click();
        }
    }
}
