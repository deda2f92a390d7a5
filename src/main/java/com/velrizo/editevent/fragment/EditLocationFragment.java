/*
 * Lets the user choose an event location on an AMap map, either by typing a place name or by
 * dragging the map, and passes the choice to an EditLocationFragmentVM. The view is built once in
 * createContentView: views are found, the map is created, listeners are attached and then the view
 * model is bound, which must already be set or an exception is thrown. Typing feeds setSearchPoi,
 * and a finished camera move after a map touch feeds searchPoiAt. The done button submits the
 * selected POI only while userTyping is set. bindUi hands this fragment to the view model as its
 * IAMapUI, and resume, pause and state saving are forwarded to the map view.
 */
package com.velrizo.editevent.fragment;

import android.app.Activity;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.exception.ViewModelNotSetBeforeViewCreateException;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.lbs.ui.abs.IAMapUI;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.editevent.vm.EditLocationFragmentVM;
import com.velrizo.editevent.widget.RecommendListView;

public class EditLocationFragment extends BaseFragment implements IAMapUI<EditLocationFragmentVM> {
    public final static String LOG_TAG = "xs[EditlocationF]";
    private AMap aMap;
    private TextureMapView mapView;

    private View rootView;

    public TopBarItemVM.TopBarTextItemVM topBarTextItem;
    private EditText inputEditText;
    private MyRecyclerView aroundList;
    private RecommendListView recommendList;
    private View clearButton;
    private TopBar topBar;

    /**
     * True once the user has edited the search text outside a bind; refreshMap clears it. The done
     * button reads it to choose between submitting the selected POI and going back.
     */
    private boolean userTyping;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept across calls. A second call only detaches it from its old parent,
        // because a view that already has a parent cannot be added to a new container, and it
        // skips rebinding.
        if(rootView != null) {
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_location, container, false);
            bindViews();
            // initViews must run before setupListeners, because initMap is where aMap is fetched
            // and setupListeners attaches map listeners to it.
            initViews(savedInstanceState);
            setupListeners();

            // Throws ViewModelNotSetBeforeViewCreateException when bindViewModel was not called
            // first. While rootView was null, bindViewModel only stored the model, so the real
            // binding happens on the next line.
            checkViewModelSet();
            bindViewModel(viewModel);
        }
        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        setupTopBar();
        initMap(savedInstanceState);
        aroundList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupTopBar() {
        TopBarViewModel topBarViewModel = TopBarViewModel.Factory.create(R.drawable.icon_close_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, then lets the view model handle going back.
                dismissSearchResult();
                onBackKeyPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSearchResult();

                if(viewModel == null) {
                    return;
                }
                // 如果正在编辑，点击完成则确认选点
                // 否则直接返回事件编辑页
                if(userTyping) {
                    viewModel.submitPoi(viewModel.getSelectedPoi());
                } else {
                    onBackKeyPressed();
                }
            }
        });

        // The title text is filled in by bindViewModel, which chooses between the add and modify
        // labels.
        topBarTextItem = new TopBarItemVM.TopBarTextItemVM(null, null);
        topBarViewModel.setTitleItem(topBarTextItem);

        topBar.bindViewModel(topBarViewModel);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back handling goes to the view model's onBackPressed when a model is set, and to the
        // base fragment otherwise.
        return viewModel != null ? viewModel.onBackPressed() : super.onBackKeyPressed();
    }

    private void checkViewModelSet() {
        if (viewModel == null) {
            throw new ViewModelNotSetBeforeViewCreateException();
        }
    }

    private void setupListeners() {

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                AppDebugLog.logEditLocation((Object) ("onCameraChange() called with: " + "cameraPosition = [" + cameraPosition + "]"));
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                AppDebugLog.logEditLocation((Object) ("onCameraChangeFinish() called with: " + "cameraPosition = [" + cameraPosition + "]"));

                // A POI search at the new camera position runs only when the map has been touched.
                // Camera moves made while the flag is false, such as those made by code during
                // binding, do not search.
                if (getViewModel().isMapTouched()) {
                    getViewModel().searchPoiAt(cameraPosition, null);
                }

            }
        });

        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // A touch hides the keyboard and marks the map as touched, which arms the search
                // in onCameraChangeFinish.
                dismissSearchResult();
                if(getViewModel() != null) {
                    getViewModel().setMapTouched(true);
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button's visibility follows the text even during a bind, so it also
                // matches text set by code.
                if (TextUtils.isEmpty(editable)) {
                    ViewUtils.setVisibilityRestoringAlpha(clearButton, View.GONE);
                } else {
                    ViewUtils.setVisibilityRestoringAlpha(clearButton, View.VISIBLE);
                }

                // Text set by bindViewModel happens while bindingViewModel is true. It updates the
                // clear button but is not treated as user input.
                if (bindingViewModel) {
                    return;
                }

                userTyping = true;
                if(getViewModel() != null) {
                    // Non-empty text becomes a name-only PoiModel for searching, and empty text
                    // clears the search with null.
                    if (!TextUtils.isEmpty(editable)) {
                        getViewModel().setSearchPoi(PoiModel.Factory.fromName(editable.toString()));
                    } else {
                        getViewModel().setSearchPoi(null);
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field and runs afterTextChanged, which hides this
                // button and sets the search POI to null.
                inputEditText.setText(null);
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        // Forwards the fragment's saved state to the map view before its AMap is fetched.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Starts at zoom level 15 and turns off rotate and tilt gestures as well as the scale and
        // zoom controls.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    private void bindViews() {
        topBar = (TopBar) rootView.findViewById(R.id.cc_top_bar);
        inputEditText = (EditText) rootView.findViewById(R.id.et_input);
        clearButton = rootView.findViewById(R.id.rl_btn_input_clear);
        recommendList = (RecommendListView) rootView.findViewById(R.id.lv_rcmd);
        aroundList = (MyRecyclerView) rootView.findViewById(R.id.lv_around);

        mapView = (TextureMapView) rootView.findViewById(R.id.mv_map);
    }

    @Override
    public EditText getSearchEditText() {
        return inputEditText;
    }

    /**
     * True only while bindViewModel runs, so the text watcher can tell text changed by code from
     * typing.
     */
    private boolean bindingViewModel;
    private EditLocationFragmentVM viewModel;

    @Override
    public void bindViewModel(EditLocationFragmentVM viewModel) {
        this.viewModel = viewModel;
        // Before the view exists the model is only stored, and createContentView binds it later.
        if(rootView == null) {
            return;
        }
        // bindUi gives the view model this fragment as its IAMapUI.
        viewModel.bindUi(this);
        bindingViewModel = true;

        recommendList.bindViewModel(viewModel.getRcmdListVM());
        ViewUtils.setRecyclerAdapter(aroundList, viewModel.getAroundAdapter());

        /// 是否存在initialPoi
        if (!PoiModel.isEmpty(viewModel.getAssignedLocation())) { // 已存在
            // Edit mode: an assigned location exists, so the title, input text and camera are
            // taken from it.
            topBarTextItem.setText("修改地点");
            topBar.onUiRefresh();
            // The recommendation list view model is muted while the input text is set and unmuted
            // afterwards. The watcher also ignores this change because bindingViewModel is true.
            getViewModel().getRcmdListVM().setMuted(true);
            // 设置输入框
            String s = viewModel.getAssignedLocation().getPoiName();
            ViewUtils.setTextIfChanged(inputEditText, s);
            // The cursor moves to the end only when there is a name, so typing continues after it.
            if (!TextUtils.isEmpty(s)) {
                ViewUtils.moveCursorToEnd(inputEditText);
            }
            getViewModel().getRcmdListVM().setMuted(false);
            // 地图
            if (viewModel.getAssignedLocation().isValid()) {
                // The camera jumps only when isValid passes; locateAssignedLocation runs either
                // way.
                moveCamera(viewModel.getAssignedLocation().getLatitude(), viewModel.getAssignedLocation().getLongitude());
            }
            getViewModel().locateAssignedLocation();

            // The assigned location is consumed here, so any later bind, for example through
            // onUiRefresh, takes the add branch below and resets the text.
            viewModel.setAssignedLocation((PoiModel)null);
        } else {

            // Add mode: mapTouched is cleared so camera moves do not search until the user touches
            // the map. The input and POI list are reset and the current location is requested,
            // with the recommendation list muted around these steps.
            topBarTextItem.setText("添加地点");
            topBar.onUiRefresh();
            getViewModel().setMapTouched(false);
            getViewModel().getRcmdListVM().setMuted(true);
            ViewUtils.setTextIfChanged(inputEditText, (CharSequence)null);
            getViewModel().resetPoiList();
            getViewModel().requestCurrentLocation();
            getViewModel().getRcmdListVM().setMuted(false);
        }
        bindingViewModel = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Frees the view model, if there is one, and then destroys the map view. Nothing in this class
     * calls it, so its owner has to.
     */
    public void release() {
        if(viewModel != null) {
            viewModel.release();
        }

        mapView.onDestroy();
    }

    public EditLocationFragmentVM getViewModel() {
        return viewModel;
    }

    @Override
    public void moveCamera(double lat, double lng) {
        // Jumps to the point without animation, keeping the current zoom.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
    }

    @Override
    public void addMarker(double lat, double lng) {
        // Animates the camera to the given point.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
    }

    @Override
    public void dismissSearchResult() {
        KeyboardUtils.hideKeyboard(inputEditText);
    }

    @Override
    public void clearMarkers() {
        // Scrolls the nearby-places list back to its first item.
        aroundList.smoothScrollToPosition(0);
    }

    @Override
    public void onUiRefresh() {
        // A refresh rebinds the whole view model, which reruns the add or edit branch.
        if(viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void refreshMap() {
        // Clears userTyping, so the done button goes back instead of submitting, and hides the
        // recommendation list.
        userTyping = false;
        ViewUtils.setVisibilityRestoringAlpha(recommendList, View.GONE);
    }
}
