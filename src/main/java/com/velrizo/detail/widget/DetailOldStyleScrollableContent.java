/*
 * Builds the older scrollable part of the event detail screen: title, time, duration, price,
 * alarm, repeat, location with a small map, a description with clickable links, and an audio
 * button. inflateView must run first, because the constructor ignores its context, and getContext
 * reads the inflated root. bindViewModel stores the model and then runs each section binder. Most
 * binders hide their container when the model's text is empty. The header binder also prepares an
 * AudioPlayer from a local file, and the audio button plays it depending on the playState that the
 * player's handler reports. The map is created once and shown non-interactively.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AutoLinkifiedTextView;
import com.velrizo.detail.vm.abs.DetailContentFragmentVM;
import com.velrizo.detail.widget.abs.IDetailScrollableContent;
import com.velrizo.editevent.audioplayer.AudioParam;
import com.velrizo.editevent.audioplayer.AudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 日程详情的可以滚动的内容部分
 */
@Deprecated
public class DetailOldStyleScrollableContent implements IDetailScrollableContent<DetailContentFragmentVM> {

    private View rootView;

    ImageView audioButton;
    RelativeLayout mapContainer;
    LinearLayout alarmContainer;
    LinearLayout repeatContainer;
    LinearLayout locationContainer;
    LinearLayout describeContainer;
    TextView titleView;
    TextView timeView;
    TextView lastTimeView;
    TextView alarmView;
    TextView repeatView;
    TextView locationView;
    AutoLinkifiedTextView descriptionView;
    TextureMapView mapView;

    private LinearLayout priceContainer;
    private TextView priceView;

    /**
     * Written only by the handler made in startAudio, from messages with what 16. The audio click
     * handler compares it against 2 and 0.
     */
    private int playState;
    private Handler handler;
    private AudioPlayer audioPlayer;

    /**
     * Guards mapView.onCreate so that it runs at most once, on the first bind that has a location
     * name.
     */
    private boolean mapInitialized;
    private View mapMask;

    private DetailContentFragmentVM viewModel;

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    /**
     * The context is not stored; everything uses the context of the root inflated in inflateView.
     */
    public DetailOldStyleScrollableContent(Context context) {
    }

    /**
     * Each call inflates a new tree and looks the views up again, because nothing checks whether a
     * root already exists.
     */
    public DetailOldStyleScrollableContent inflateView(Context context, ViewGroup parent) {

        rootView = LayoutInflater.from(context).inflate(R.layout.widget_event_detail_scrollable_content, parent, false);
        bindViews();
        bindListeners();

        afterInflate();
        return this;
    }

    private void afterInflate() {
    }

    /**
     * This must run after bindViews, since it uses the looked-up views and getContext needs
     * rootView.
     */
    private void bindListeners() {
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only when there is an audio path and playState is neither 2 nor
                // 0. These clicks read the model, so they assume bindViewModel has already been
                // called.
                if (!TextUtils.isEmpty(getViewModel().getAudioUrl())
                        && getContext() != null
                        && playState != 2 && playState != 0) {
                    audioPlayer.play();
                }
            }
        });

        mapMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMapClickable returns true, so a tap on the transparent mask over the map
                // always asks the model to navigate.
                if (isMapClickable()) {
                    getViewModel().onNavigate();
                }
            }
        });

        // 点击描述 进行链接点击跳转
        descriptionView.setOnClickAndLongClickListener(new AutoLinkifiedTextView.OnClickAndLongClickListener.UrlStrAdapter.SimpleImpl((Activity) getContext()));
    }

    /**
     * Used for the link handler below, which casts the context to Activity, so the inflation
     * context has to be an Activity.
     */
    public Context getContext() {
        return getAndroidView().getContext();
    }

    private void bindViews() {
        audioButton = (ImageView) rootView.findViewById(R.id.fl_btn_event_audio);

        mapContainer = (RelativeLayout) rootView.findViewById(R.id.rl_event_detail_map);
        mapView = (TextureMapView) rootView.findViewById(R.id.mv_event_detail_map);

        alarmContainer = (LinearLayout) rootView.findViewById(R.id.ll_event_detail_content_alarm);
        repeatContainer = (LinearLayout) rootView.findViewById(R.id.ll_event_detail_content_repeat);
        locationContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_event_location);
        describeContainer = (LinearLayout) rootView.findViewById(R.id.ll_event_detail_content_describe);

        priceContainer = (LinearLayout) rootView.findViewById(R.id.ll_price_and_sales__in_event_detail_content);

        titleView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_title);
        timeView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_time);

        lastTimeView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_last_time);

        priceView = (TextView) rootView.findViewById(R.id.tv_price_and_sales__in_event_detail_content);

        alarmView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_alarm);
        repeatView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_repeat);
        locationView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_location);
        descriptionView = (AutoLinkifiedTextView) rootView.findViewById(R.id.tv_description_content__in_event_detail);

        mapMask = rootView.findViewById(R.id.fl_map_click_transparent_mask);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void onUiRefresh() {

    }

    @Override
    public void bindViewModel(DetailContentFragmentVM viewModel) {

        // The model is stored first because every section binder reads it through getViewModel
        // instead of taking a parameter.
        this.viewModel = viewModel;

        bindHeader();
        bindTime();
        bindDuration();
        bindPrice();
        bindAlarm();
        bindRepeat();
        bindLocation();
        bindDescription();

    }

    private void bindTime() {
        timeView.setText(getViewModel().getTimeText());
    }

    private void bindDuration() {
        lastTimeView.setText(getViewModel().getDurationText());
    }

    private void bindLocation() {

        // The location section and the map both depend on a non-empty location name; a coordinate
        // without a name is never shown.
        if (TextUtils.isEmpty(getViewModel().getLocationName())) {
            locationContainer.setVisibility(View.GONE);
        } else {
            // The map view is created with a null saved state, and only when a location needs it.
            if(!mapInitialized){
                mapInitialized = true;
                mapView.onCreate(null);
            }
            locationContainer.setVisibility(View.VISIBLE);
            locationView.setText(getViewModel().getLocationName());
            bindMap();
        }

    }

    private void bindMap() {
        final LatLng latLng = getViewModel().getLatLng();
        // A null coordinate hides only the map container, and the location name stays visible.
        if (latLng != null) {
            ViewUtils.setVisibilityIfChanged(mapContainer, View.VISIBLE);
            final AMap aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false); //设置地图缩放控件是否可见
            uiSettings.setAllGesturesEnabled(false);
            // The camera zooms to level 15 first and is then centred on the coordinate; with all
            // gestures disabled, the map works as a static preview.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        } else {
            ViewUtils.setVisibilityIfChanged(mapContainer, View.GONE);
        }
    }

    private void bindDescription() {

        // The description shows the model's place note, and its container is hidden when the note
        // is empty.
        String note = getViewModel().getPlaceNote();
        if (TextUtils.isEmpty(note)) {
            ViewUtils.setVisibilityIfChanged(describeContainer, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(describeContainer, View.VISIBLE);
            ViewUtils.setTextOrHide(descriptionView, note);
        }

    }

    private void bindAlarm() {

        String alarmDescription = getViewModel().getAlarmDescription();

        if (TextUtils.isEmpty(alarmDescription)) {
            ViewUtils.setVisibilityIfChanged(alarmContainer, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(alarmContainer, View.VISIBLE);
            ViewUtils.setTextIfChanged(alarmView, alarmDescription);
        }

    }

    private void bindRepeat() {
        String repeatDescription = getViewModel().getRepeatDescription();

        if (TextUtils.isEmpty(repeatDescription)) {
            ViewUtils.setVisibilityIfChanged(repeatContainer, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(repeatContainer, View.VISIBLE);
            repeatView.setText(repeatDescription);
        }
    }


    private void startAudio(String path) {
        // A new handler is made on every call, and the new player receives it, so playState
        // updates come only from the latest player.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 16:
                        playState = (Integer) msg.obj;
                        break;
                    default:
                        break;
                }
            }
        };
        // Any previous player is released before it is replaced, so binding again does not leave
        // an older player holding its audio.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = new AudioPlayer(handler);
        AudioParam param = createAudioParam();
        audioPlayer.setAudioParam(param);
        byte[] audioData = readFile(path);
        audioPlayer.setDataSource(audioData);
        audioPlayer.prepare();
    }


    /**
     * A fixed format that the player gets for every file: sampleRate 8000, channelConfig 4 and
     * audioFormat 2, with no values taken from the file itself.
     */
    private AudioParam createAudioParam() {
        AudioParam audioParam = new AudioParam();
        audioParam.sampleRate = 8000;
        audioParam.channelConfig = 4;
        audioParam.audioFormat = 2;
        return audioParam;
    }


    /**
     * Reads the whole file into an array sized from file.length(). It returns null when the file
     * can't be opened or when the read throws.
     */
    private static byte[] readFile(String filePath) {
        byte[] pcmData = null;

        File file = new File(filePath);
        if (file != null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return pcmData;
            }

            if (fileInputStream != null) {
                // The length is cast to int, so the array size comes from the low 32 bits of the
                // file length.
                byte[] data = new byte[(int) file.length()];
                try {
                    fileInputStream.read(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    return pcmData;
                } finally {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                pcmData = data;
            }

        }

        return pcmData;
    }

    /**
     * Does nothing when no audio has been prepared, because audioPlayer is only created in
     * startAudio.
     */
    @Deprecated
    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    private void bindPrice() {
        String subject = getViewModel().getPriceSummary();
        if (!TextUtils.isEmpty(subject)) {
            ViewUtils.setVisibilityIfChanged(priceContainer, View.VISIBLE);
            ViewUtils.setTextIfChanged(priceView, subject);
        } else {
            ViewUtils.setVisibilityIfChanged(priceContainer, View.GONE);
        }
    }

    private void bindHeader() {
        // The title takes the event colour; the audio button below uses the separate display
        // colour.
        titleView.setTextColor(getViewModel().getEventColor());
        titleView.setText(getViewModel().getEventTitle());

        // 判断音频播放按钮的显示与隐藏
        if (!TextUtils.isEmpty(getViewModel().getAudioUrl()) && getViewModel().getAudioUrl().startsWith("/")) {
            // Audio is offered only for paths that start with "/", which is read as an absolute
            // local file path, since startAudio opens it with File.
            audioButton.setVisibility(View.VISIBLE);
            // An existing GradientDrawable background is recoloured in place; when there is no
            // background, a solid rectangle in the display colour is set instead.
            GradientDrawable drawable = (GradientDrawable) audioButton.getBackground();
            if (drawable != null) {
                drawable.setColor(getViewModel().getDisplayColor());
            } else {
                audioButton.setBackgroundDrawable(ViewUtils.createSolidRect(getViewModel().getDisplayColor()));
            }
            // Preparing happens on every bind that has audio, so each bind reads the file again
            // and replaces the player.
            startAudio(getViewModel().getAudioUrl());
        } else {
            audioButton.setVisibility(View.GONE);
        }

    }

    /**
     * Always returns true, so the map mask click handler never suppresses navigation.
     */
    private boolean isMapClickable() {
        return true;
    }

    public DetailContentFragmentVM getViewModel() {
        return viewModel;
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void resetScroll() {

    }

}
