package com.velrizo.base.lbs.vm;

import android.support.v7.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.lbs.model.AMapModel;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.lbs.ui.abs.IAMapUI;
import com.velrizo.base.utils.MapUtils;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.editevent.view.PoiItemView;
import com.velrizo.editevent.vm.PoiItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a place on a map screen: the place the screen starts from (assigned location), the
 * places around the map centre (poiItems), recommendations for typed text, and the place that
 * confirming submits (selected POI). Outside a dialog a click on a listed place submits it at once.
 */
public abstract class AMapViewModel<T extends IAMapUI> implements IViewModel {

    /**
     * Layout settings of the map screen.
     */
    public static class MapConfig {
        private int offsetPx;

        public int getOffsetPx() {
            return offsetPx;
        }

        public void setOffsetPx(int offsetPx) {
            this.offsetPx = offsetPx;
        }
    }

    protected final MapConfig mapConfig = new MapConfig();
    /**
     * The places around the map centre; the around list's adapter holds this list.
     */
    protected final List<PoiItemViewModel> poiItems = new ArrayList<>();
    protected final AMapModel aMapModel = new AMapModel();

    private T mapUi;
    private LocationRcmdListVM rcmdListVM;
    private RecyclerView.Adapter listAdapter;
    private PoiModel assignedLocation;
    private PoiModel selectedPoi;
    private boolean mapTouched;
    private boolean locating;

    private final LocationRcmdListVM.OnPoiItemClickListener poiClickListener = new LocationRcmdListVM.OnPoiItemClickListener() {
        @Override
        public void onPoiItemClick(PoiModel model) {
            selectPoi(model);
        }
    };

    public AMapViewModel() {
    }

    @Override
    public void bindUi(IUI ui) {
        mapUi = (T) ui;
        if (shouldLocateOnStart() && selectedPoi == null && PoiModel.isEmpty(assignedLocation)) {
            requestCurrentLocation();
        }
    }

    @Override
    public IUI getUi() {
        return mapUi;
    }

    public T getMapUi() {
        return mapUi;
    }

    @Override
    public void release() {
        locating = false;
        aMapModel.stopLocation();
        aMapModel.clearSearchListener();
    }

    public LocationRcmdListVM getRcmdListVM() {
        if (rcmdListVM == null) {
            rcmdListVM = new LocationRcmdListVM(aMapModel);
            rcmdListVM.setListAdapter(rcmdListVM.createListAdapter());
            rcmdListVM.addOnPoiItemClickListener(poiClickListener);
        }
        return rcmdListVM;
    }

    public RecyclerView.Adapter getAdapter() {
        return getListAdapter();
    }

    public RecyclerView.Adapter getListAdapter() {
        if (listAdapter == null) {
            listAdapter = new SingleTypeAdapter<>(getMapUi().getHostActivity(), poiItems, PoiItemView.class);
        }
        return listAdapter;
    }

    /**
     * The adapter of the places around the map centre.
     */
    public RecyclerView.Adapter getAroundAdapter() {
        return getAdapter();
    }

    protected boolean isInDialog() {
        return false;
    }

    /**
     * Whether binding a screen that has no place yet looks up the current location.
     */
    protected boolean shouldLocateOnStart() {
        return true;
    }

    public PoiModel getAssignedLocation() {
        return assignedLocation;
    }

    public void setAssignedLocation(PoiModel assignedLocation) {
        this.assignedLocation = assignedLocation;
    }

    /**
     * Makes the assigned location the selected place and lists the places around it. A place
     * known only by name is looked up first and the map moved there.
     */
    public void locateAssignedLocation() {
        final PoiModel assigned = assignedLocation;
        if (PoiModel.isEmpty(assigned)) {
            return;
        }
        selectedPoi = assigned;
        if (assigned.isValid()) {
            searchAround(assigned);
        } else if (assigned.getPoiName() != null) {
            aMapModel.searchFirstMatch(assigned.getPoiName(), new AMapModel.OnPoiSearchBizListenerAdapter() {
                @Override
                public void onPoiSearchResult(List<PoiModel> models) {
                    if (models == null || models.isEmpty() || selectedPoi != assigned) {
                        return;
                    }
                    PoiModel found = models.get(0);
                    PoiModel located = new PoiModel(assigned.getPoiName(), found.getAddress(),
                            found.getLatitude(), found.getLongitude());
                    selectedPoi = located;
                    if (mapUi != null) {
                        mapUi.moveCamera(located.getLatitude(), located.getLongitude());
                    }
                    searchAround(located);
                }
            });
        }
    }

    public void resetPoiList() {
        selectedPoi = null;
        poiItems.clear();
        notifyListChanged();
    }

    /**
     * Looks up where the device is, centres the map there and lists the places around it.
     */
    public void requestCurrentLocation() {
        if (locating) {
            return;
        }
        locating = true;
        aMapModel.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                locating = false;
                aMapModel.stopLocation();
                if (!MapUtils.isLocationValid(location) || selectedPoi != null) {
                    return;
                }
                PoiModel current = PoiModel.Factory.fromLocation(location);
                selectedPoi = current;
                if (mapUi != null) {
                    mapUi.moveCamera(current.getLatitude(), current.getLongitude());
                }
                searchAround(current);
            }
        });
    }

    public boolean isMapTouched() {
        return mapTouched;
    }

    public void setMapTouched(boolean mapTouched) {
        this.mapTouched = mapTouched;
    }

    /**
     * The user moved the map: the address at the new centre becomes the selected place (handed to
     * callback too) and the places around it are listed.
     */
    public void searchPoiAt(CameraPosition position, final VoidOneParamMethod<PoiModel> callback) {
        if (position == null || position.target == null) {
            return;
        }
        final LatLonPoint point = new LatLonPoint(position.target.latitude, position.target.longitude);
        final PoiModel centre = new PoiModel(null, null, point.getLatitude(), point.getLongitude());
        selectedPoi = centre;
        aMapModel.reverseGeocode(point, new AMapModel.OnRegeoCodeSuccessListener() {
            @Override
            public void onRegeoCodeSuccess(PoiModel result) {
                if (selectedPoi != centre) {
                    return;
                }
                selectedPoi = result;
                searchAround(result);
                if (callback != null) {
                    callback.accept(result);
                }
            }
        });
    }

    /**
     * The text typed into the search input, as a place known by name only (null when empty). It
     * is what confirming submits until a listed place is picked, and it drives the
     * recommendations.
     */
    public void setSearchPoi(PoiModel searchPoi) {
        selectedPoi = searchPoi;
        LocationRcmdListVM rcmd = getRcmdListVM();
        rcmd.search(searchPoi == null ? null : searchPoi.getPoiName());
        rcmd.showList();
    }

    public PoiModel getSelectedPoi() {
        return selectedPoi;
    }

    /**
     * Confirms a place: it is remembered for the recommendations and handed to onPoiSelected.
     */
    public void submitPoi(PoiModel poi) {
        if (poi != null && !PoiModel.isEmpty(poi)) {
            aMapModel.addToHistory(poi);
        }
        onPoiSelected(poi);
    }

    public void onPoiSelected(PoiModel poi) {
        onLocationSelected(poi);
    }

    public void onLocationSelected(PoiModel poi) {
    }

    /**
     * Whether back was handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A place clicked in a list: in a dialog it only becomes the selected place shown on the map;
     * elsewhere it is submitted.
     */
    private void selectPoi(PoiModel poi) {
        selectedPoi = poi;
        if (mapUi != null) {
            if (poi != null && poi.isValid()) {
                mapTouched = false;
                mapUi.addMarker(poi.getLatitude(), poi.getLongitude());
            }
            mapUi.dismissSearchResult();
            mapUi.refreshMap();
        }
        if (!isInDialog()) {
            submitPoi(poi);
        }
    }

    private void searchAround(final PoiModel centre) {
        aMapModel.searchNearby(new LatLonPoint(centre.getLatitude(), centre.getLongitude()),
                new AMapModel.OnPoiSearchBizListenerAdapter() {
                    @Override
                    public void onPoiSearchResult(List<PoiModel> models) {
                        if (selectedPoi != centre) {
                            return;
                        }
                        poiItems.clear();
                        PoiItemViewModel current = new PoiItemViewModel(centre, 0, poiClickListener);
                        current.setChecked(true);
                        poiItems.add(current);
                        if (models != null) {
                            for (PoiModel model : models) {
                                poiItems.add(new PoiItemViewModel(model, 0, poiClickListener));
                            }
                        }
                        notifyListChanged();
                        if (mapUi != null) {
                            mapUi.clearMarkers();
                        }
                    }
                });
    }

    private void notifyListChanged() {
        RecyclerView.Adapter adapter = mapUi == null ? listAdapter : getAroundAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
