/*
 * A full-screen dialog for picking a location, either by dragging a map or by typing a search. It
 * works in two modes: a map mode where only the location name is shown, and a text mode with an
 * input box and a recommendation list. A user touch followed by a finished camera move asks the
 * view model for the POI at the camera and shows its name. Typed text becomes the view model's
 * search POI, and tapping a recommended POI returns to map mode. Confirming submits the selected
 * POI only once a location was picked this way. The view is built in createContentView, the map is
 * resumed after show, and it must be torn down through pauseAndDestroyMap.
 */
package com.velrizo.editevent.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.lbs.ui.abs.IAMapUI;
import com.velrizo.base.lbs.vm.LocationRcmdListVM;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.editevent.vm.QuickEditLocationDialogVM;

public class QuickEditLocationDialog extends BaseFullScreenContentAlphaAnimDialog implements IAMapUI<QuickEditLocationDialogVM> {
    /**
     * DISPLAY_AND_DRAGGABLE hides the input container and the keyboard; TEXT_INPUT shows the input
     * box and the recommendation list, refreshes the list and opens the keyboard.
     */
    public static enum ViewMode {
        DISPLAY_AND_DRAGGABLE,
        TEXT_INPUT,
    }

    public static final String TAG5 = "xs[EditlocationF]";
    public static final boolean DEBUG = false;

    private QuickEditLocationDialogVM viewModel;
    private View rootView;
    /**
     * Pairs mapView.onResume with onPause, so repeated shows resume only once and pause runs only
     * when a resume happened.
     */
    private boolean mapResumed;
    /**
     * Null until the first mode is applied; refreshMap resets it to null so setViewMode's
     * same-mode check cannot skip the update.
     */
    private ViewMode viewMode;
    /**
     * True only while bindViewModel pushes model data into the views, so the text watcher can tell
     * that text apart from typing.
     */
    private boolean settingModel;
    /**
     * Set by a POI tap or a finished touch-driven camera move; it decides whether closing submits
     * the POI or just dismisses.
     */
    private boolean locationPicked;
    private AMap aMap;

    private View rootContainer;
    private View confirmView;
    private TextView locationNameView;
    private View cancelView;
    private View inputModeContainer;
    private TopBar topBar;
    private CursorAutoVisibleEditText inputEditText;
    private View clearInputButton;
    private RecommendListView recommendListView;
    @Deprecated
    private MyRecyclerView aroundListView;
    private TextureMapView mapView;

    public TopBarItemVM.TopBarTextItemVM topBarTextItem;
    /**
     * Assigned in initListeners; the top bar and the confirm view both use it.
     */
    public View.OnClickListener closeClickListener;
    public LocationRcmdListVM.OnPoiItemClickListener poiClickListener;

    public QuickEditLocationDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int style) {
        super.initDialog(activity, style);
        setCancelable(true);
        // Dims the area behind the content with black at 54% alpha.
        setBackgroundColor(XsColorUtils.applyAlpha(Color.BLACK, 0.54));
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        // findViews must run first because every later step uses the views. initView must precede
        // initListeners because initMap assigns aMap, which the listeners use. A view model given
        // before the content existed is bound last.
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_location_quick_edit, container, false);
        findViews();
        initView(null);
        initListeners();
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return rootView;
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public void setBottomMarginFlush(boolean flush) {
        // The cast requires the container's parent to supply margin layout params. With flush
        // false the bottom margin is 16dp converted to pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootContainer.getLayoutParams();
        if (flush) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = UnitUtils.dipToPx(16.0);
        }
        rootContainer.requestLayout();
    }

    public void setViewMode(ViewMode viewMode) {
        // A repeated call with the current mode does nothing, so keyboard and list refreshes run
        // only on a real mode change.
        if (viewMode != this.viewMode) {
            this.viewMode = viewMode;
            switch (viewMode) {
                case DISPLAY_AND_DRAGGABLE:
                    dismissSearchResult();
                    ViewUtils.setVisibilityRestoringAlpha(inputModeContainer, View.INVISIBLE);
                    break;
                case TEXT_INPUT:
                    ViewUtils.setVisibilityRestoringAlpha(inputModeContainer, View.VISIBLE);
                    // settingModel is false here, so if the text differs, the watcher also pushes
                    // the copied name to the view model as the search POI.
                    ViewUtils.setTextIfChanged(inputEditText, locationNameView.getText());
                    ViewUtils.setVisibilityRestoringAlpha(recommendListView, View.VISIBLE);
                    if (viewModel != null) {
                        // Reloads the recommendation data first, then rebinds the list view so it
                        // picks up the refreshed adapter.
                        viewModel.getRcmdListVM().refresh();
                        recommendListView.onUiRefresh();
                    }
                    KeyboardUtils.showKeyboard(inputEditText);
                    ViewUtils.moveCursorToEnd(inputEditText);
                    break;
            }
        }
    }

    private void initView(Bundle savedInstanceStateForMap) {
        initTopBar();
        initMap(savedInstanceStateForMap);
        aroundListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        int bgWhiteColor = ResUtils.getColor(R.color.bg_white);
        // Gives the location name a white rounded box with a 3dp radius and a 0.5dp stroke, with a
        // ripple on touch. The stroke colour is the divider grey blended over white.
        locationNameView.setBackgroundDrawable(ViewUtils.wrapWithRippleSelf(ViewUtils.createRoundedRectWithStroke(bgWhiteColor, UnitUtils.dipToPx(3.0), UnitUtils.dipToPx(0.5), XsColorUtils.blendColorByAlpha(ResUtils.getColor(R.color.divider_gray_full), bgWhiteColor))));

        // Applies the map mode, which hides the input container before any view model is bound.
        refreshMap();
    }

    private void initTopBar() {
        // The first listener hides the keyboard and closes without submitting.
        TopBarViewModel topBarViewModel = TopBarViewModel.Factory.create(R.drawable.icon_close_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSearchResult();
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeClickListener is assigned later in initListeners, so it is read at click time.
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });

        topBarTextItem = new TopBarItemVM.TopBarTextItemVM(null, null);
        topBarViewModel.setTitleItem(topBarTextItem);
        topBar.bindViewModel(topBarViewModel);
    }

    public void confirmAndDismiss() {
        // Submits whatever the view model reports as selected; the dialog is dismissed even when
        // there is no view model.
        if (viewModel != null) {
            viewModel.submitPoi(viewModel.getSelectedPoi());
        }
        dismiss();
    }

    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    private void initListeners() {
        closeClickListener = new View.OnClickListener() {
            // With no view model, this listener only hides the keyboard. With a picked location it
            // submits and closes; otherwise it closes without submitting.
            @Override
            public void onClick(View v) {
                dismissSearchResult();
                if (viewModel != null) {
                    if (locationPicked) {
                        confirmAndDismiss();
                    } else {
                        onBackPressed();
                    }
                }
            }
        };
        poiClickListener = new LocationRcmdListVM.OnPoiItemClickListener() {
            @Override
            public void onPoiItemClick(PoiModel poible) {
                locationPicked = true;
                ViewUtils.setTextIfChanged(locationNameView, poible.getPoiName());
                setViewMode(ViewMode.DISPLAY_AND_DRAGGABLE);
            }
        };
        // The confirm view shares the close behaviour, so confirming without a pick only
        // dismisses.
        ViewUtils.setClickListenerNoFast(confirmView, closeClickListener);
        ViewUtils.setClickListenerNoFast(locationNameView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewMode(ViewMode.TEXT_INPUT);
            }
        });
        ViewUtils.setClickListenerNoFast(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewMode(ViewMode.DISPLAY_AND_DRAGGABLE);
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                AppDebugLog.logEditLocation((Object) ("onCameraChange() called with: " + "cameraPosition = [" + cameraPosition + "]"));
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                AppDebugLog.logEditLocation((Object) ("onCameraChangeFinish() called with: " + "cameraPosition = [" + cameraPosition + "]"));
                // Only moves that follow a user touch start a POI lookup. moveCamera and addMarker
                // clear the flag first, so their own camera moves do not. The flag stays set until
                // one of them runs, so each later drag also triggers a lookup.
                if (getViewModel().isMapTouched()) {
                    locationPicked = true;
                    VoidOneParamMethod<PoiModel> callback = new VoidOneParamMethod<PoiModel>() {
                        @Override
                        public void accept(PoiModel poiModel) {
                            ViewUtils.setTextIfChanged(locationNameView, poiModel.getPoiName());
                        }
                    };
                    // The lookup is asynchronous through the callback, which only updates the
                    // shown name; the selected POI itself is left to the view model.
                    getViewModel().searchPoiAt(cameraPosition, callback);
                }
            }
        });

        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map marks the next finished camera move as user-driven.
                if (getViewModel() != null) {
                    getViewModel().setMapTouched(true);
                }
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while there is text.
                if (TextUtils.isEmpty(editable)) {
                    ViewUtils.setVisibilityRestoringAlpha(clearInputButton, View.GONE);
                } else {
                    ViewUtils.setVisibilityRestoringAlpha(clearInputButton, View.VISIBLE);
                }
                // text set while binding the view model is not treated as user input
                if (!settingModel) {
                    if (getViewModel() != null) {
                        if (!TextUtils.isEmpty(editable)) {
                            // Non-empty text becomes a POI built from the name alone; empty text
                            // clears the search POI.
                            getViewModel().setSearchPoi(PoiModel.Factory.fromName(editable.toString()));
                        } else {
                            getViewModel().setSearchPoi(null);
                        }
                    }
                }
            }
        });

        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null text fires afterTextChanged with empty text, which hides this
                // button and clears the search POI.
                inputEditText.setText(null);
            }
        });
    }

    private void initMap(Bundle savedInstanceStateForMap) {
        // The map view's onCreate has to run before getMap and before any camera call on the map.
        mapView.onCreate(savedInstanceStateForMap);

        final float zoom = 15;
        aMap = mapView.getMap();
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
        // Zoom level 15 is applied before any location is known, so later moves change only the
        // centre.
        aMap.moveCamera(cameraUpdate);

        // Rotation and tilt gestures are turned off and the scale and zoom controls are hidden, so
        // the user can only pan and pinch-zoom.
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    private void findViews() {
        rootContainer = rootView.findViewById(R.id.fl_root_container);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        locationNameView = ((TextView) rootView.findViewById(R.id.tv_location_name));
        cancelView = rootView.findViewById(R.id.tv_cancel);
        inputModeContainer = rootView.findViewById(R.id.ll_container_input_mode);
        topBar = ((TopBar) rootView.findViewById(R.id.cc_top_bar));
        inputEditText = ((CursorAutoVisibleEditText) rootView.findViewById(R.id.et_input));
        clearInputButton = rootView.findViewById(R.id.rl_btn_input_clear);
        recommendListView = ((RecommendListView) rootView.findViewById(R.id.lv_rcmd));
        aroundListView = ((MyRecyclerView) rootView.findViewById(R.id.lv_around));
        mapView = ((TextureMapView) rootView.findViewById(R.id.mv_map));
    }

    @Override
    public EditText getSearchEditText() {
        return inputEditText;
    }

    @Override
    public void bindViewModel(QuickEditLocationDialogVM viewModel) {
        // The previous model is kept so the POI listener can be moved off its recommendation list.
        QuickEditLocationDialogVM lastViewModel = this.viewModel;
        this.viewModel = viewModel;
        // Before the content view exists, the model is only stored; createContentView binds it
        // later.
        if (rootView != null) {
            viewModel.bindUi(this);

            settingModel = true;

            recommendListView.bindViewModel(viewModel.getRcmdListVM());
            // Rebinding the same model skips the removal, and the listener is added again on every
            // bind.
            if (lastViewModel != null && lastViewModel != this.viewModel) {
                lastViewModel.getRcmdListVM().removeOnPoiItemClickListener(poiClickListener);
            }
            viewModel.getRcmdListVM().addOnPoiItemClickListener(poiClickListener);
            ViewUtils.setRecyclerAdapter(aroundListView, viewModel.getAroundAdapter());

            PoiModel assignedLocation = viewModel.getAssignedLocation();
            // A non-empty assigned location means editing: the title reads as edit, the name fills
            // both the input and the shown name, and the camera jumps to it when it has valid
            // coordinates.
            if (!PoiModel.isEmpty(assignedLocation)) {
                topBarTextItem.setText("修改地点");
                topBar.onUiRefresh();

                // The recommendation list is muted only while the input text is replaced, then
                // unmuted.
                getViewModel().getRcmdListVM().setMuted(true);
                String name = assignedLocation.getPoiName();
                ViewUtils.setTextIfChanged(inputEditText, name);
                if (!TextUtils.isEmpty(name)) {
                    ViewUtils.moveCursorToEnd(inputEditText);
                }
                getViewModel().getRcmdListVM().setMuted(false);

                // An assigned location with a name but invalid coordinates still fills the texts,
                // but the map stays where it was.
                if (assignedLocation.isValid()) {
                    moveCamera(assignedLocation.getLatitude(), assignedLocation.getLongitude());
                }

                // Asks the view model to locate the assigned location after the camera move.
                viewModel.locateAssignedLocation();

                ViewUtils.setTextIfChanged(locationNameView, assignedLocation.getPoiName());

                // 仅消费一次
                viewModel.setAssignedLocation((PoiModel) null);
            } else {
                // With no assigned location the dialog is in add mode. It clears the touch flag,
                // the input and the POI list, then asks the view model for the current location.
                topBarTextItem.setText("添加地点");
                topBar.onUiRefresh();

                getViewModel().setMapTouched(false);
                getViewModel().getRcmdListVM().setMuted(true);
                ViewUtils.setTextIfChanged((TextView) inputEditText, (CharSequence) null);
                getViewModel().resetPoiList();
                getViewModel().requestCurrentLocation();
                getViewModel().getRcmdListVM().setMuted(false);
            }

            // Reset after both branches so later text changes count as user input again.
            settingModel = false;
        }
    }

    @Override
    protected void onPostShow() {
        super.onPostShow();
        // The map is resumed only after the dialog is shown; resumeMap's flag keeps this to once
        // per pause.
        resumeMap();
    }

    public void resumeMap() {
        if (!mapResumed) {
            mapResumed = true;
            mapView.onResume();
        }
    }

    public void pauseAndDestroyMap() {
        // Releases the view model before the map is paused and destroyed. onPause runs only if the
        // map was resumed, but onDestroy always runs.
        if (viewModel != null) {
            viewModel.release();
        }
        if (mapResumed) {
            mapResumed = false;
            mapView.onPause();
        }
        mapView.onDestroy();
    }

    public QuickEditLocationDialogVM getViewModel() {
        return viewModel;
    }

    @Override
    public void moveCamera(double latitude, double longitude) {
        // Clearing the touch flag keeps the camera change from this move from starting a POI
        // lookup.
        viewModel.setMapTouched(false);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public void addMarker(double latitude, double longitude) {
        // The camera is animated to the point and no marker is added; the touch flag is cleared
        // for the same reason as in moveCamera.
        viewModel.setMapTouched(false);
        CameraUpdate center = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
        aMap.animateCamera(center);
    }

    @Override
    public void dismissSearchResult() {
        // Only the keyboard is hidden; the list visibility is left as it is.
        KeyboardUtils.hideKeyboard(inputEditText);
    }

    @Override
    public void clearMarkers() {
        // Scrolls the around list back to its first row.
        aroundListView.smoothScrollToPosition(0);
    }

    @Override
    public void refreshMap() {
        // Forgets the current mode so the map mode is reapplied even when already active.
        viewMode = null;
        setViewMode(ViewMode.DISPLAY_AND_DRAGGABLE);
    }
}
