/*
 * Holds one point of interest for a list row, along with its row position and a checked flag. A
 * click on the row goes to the listener given at construction, which receives the held PoiModel.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.lbs.vm.LocationRcmdListVM;
import com.velrizo.editevent.view.PoiItemView;

public class PoiItemViewModel implements IViewModel {

    private PoiModel poi;
    private boolean checked;
    private int position;

    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException if the UI passed in is not a PoiItemView.
        PoiItemView poiItemView = (PoiItemView) ui;
        bindView(poiItemView);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    public PoiModel getPoi() {
        return poi;
    }

    public void setPoi(PoiModel poi) {
        this.poi = poi;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private LocationRcmdListVM.OnPoiItemClickListener listener;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public PoiItemViewModel(PoiModel poi, int position, LocationRcmdListVM.OnPoiItemClickListener listener) {
        this.poi = poi;
        this.position = position;
        this.listener = listener;
    }


    public void bindView(PoiItemView view) {}

    public void click(){
        // With no listener the click does nothing. Otherwise it reports the current poi, so a
        // later setPoi changes what the click reports.
        if(listener != null){
            listener.onPoiItemClick(poi);
        }
    }

    public PoiItemView getView() {
        return null;
    }
}
