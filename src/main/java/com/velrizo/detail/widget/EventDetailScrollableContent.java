/*
 * Renders the scrollable body of an event detail page. It inflates one layout, looks up its child
 * views, and attaches click handlers and fixed content. It then fills the title, time, reminder,
 * repeat, calendar, location with a small map, memo and description from an
 * EventDetailContentFragmentVM. inflateView (or createView) must run before bindViewModel, because
 * binding reads the views found during inflation and the memo title model built there. refreshMemo
 * redraws only the memo header and empty state, and resetScroll tears down the map so the next
 * location bind builds a fresh one.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.velrizo.base.fp.Provider;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AutoLinkifiedTextView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.detail.vm.DetailContentBlockTitleViewModel;
import com.velrizo.detail.vm.DetailNewStyleItemViewModel;
import com.velrizo.detail.vm.EventDetailContentFragmentVM;
import com.velrizo.detail.widget.abs.IDetailScrollableContent;

public class EventDetailScrollableContent implements IDetailScrollableContent<EventDetailContentFragmentVM> {

    private View rootView;
    private ViewGroup  noAttachmentContainer;
    private AutoLinkifiedTextView memoTextView;
    private View emptyMemoView;
    private View editTitleContainer;
    private TextView titleText;
    private DetailNewStyleItemView timeItemView;
    private DetailNewStyleItemView durationItemView;
    private DetailNewStyleItemView reminderItemView;
    private DetailNewStyleItemView repeatItemView;
    private DetailNewStyleItemView calendarItemView;
    private DetailNewStyleItemView locationItemView;
    private View mapClickMask;
    private ImageView navigationImageView;
    private LinearLayout locationContainer;

    private TextureMapView mapView;
    private RelativeLayout mapContainer;

    private DetailContentBlockTitleView descTitleView;
    private AutoLinkifiedTextView descriptionTextView;
    private DetailContentBlockTitleView attachmentTitleView;
    private DetailContentBlockTitleViewModel memoTitleViewModel;
    private ImageView completionImageView;


    /**
     * Built once when the class loads, from dip sizes converted to pixels and a resource colour.
     * It is shared by every item model that passes through applyDefaults, and bindLocation is the
     * only place that replaces it with null.
     */
    private static final DividerViewModel dividerViewModel = new DividerViewModel(UnitUtils.dipToPx(0.5), new int[]{UnitUtils.dipToPx(16.0), 0, 0, 0}, ResUtils.getColor(R.color.divider_gray_3), 0);

    /**
     * Item models made here pass null as the third constructor argument and go through
     * applyDefaults, so each gets the shared divider and a null click listener.
     */
    private static DetailNewStyleItemViewModel createViewModel(int leftImg, String title) {
        DetailNewStyleItemViewModel result = new DetailNewStyleItemViewModel(leftImg, title, null);
        return applyDefaults(result);
    }

    private static DetailNewStyleItemViewModel applyDefaults(DetailNewStyleItemViewModel viewModel) {
        viewModel.setDivider(dividerViewModel);
        viewModel.setClickListener(null);
        return viewModel;
    }

    private EventDetailContentFragmentVM viewModel;

    @Override public IView createView(Context context, ViewGroup container) {
        return inflateView(context, container);
    }

    public EventDetailScrollableContent(Context context) {
    }

    /**
     * Order matters. rootView must be set before findViews. findViews must run before
     * bindClickListeners and bindStaticContent, since both dereference the found views, and
     * bindClickListeners reaches getActivity through rootView. The layout is inflated with
     * attachToRoot false, so the caller adds getAndroidView to a parent.
     */
    public EventDetailScrollableContent inflateView(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_event_detail_scrollable_content, container, false);
        findViews();
        bindClickListeners();
        bindStaticContent();
        return this;
    }

    /**
     * Binds what does not depend on the event: the description block header, the memo header
     * model, and a black 2dp rounded rectangle wrapped in a ripple as the navigation button image.
     */
    private void bindStaticContent() {
        descTitleView.bindViewModel(new DetailContentBlockTitleViewModel(R.drawable.icon_description, ResUtils.getString(R.string.event_detail_describe)));

        bindMemoBlock();

        Drawable normalDrawable = ViewUtils.createRoundedRect(Color.BLACK, UnitUtils.dipToPx(2.0));
        Drawable drawable = ViewUtils.wrapWithRippleNoMask(normalDrawable);
        navigationImageView.setImageDrawable(drawable);
    }

    /**
     * memoTitleViewModel is kept in a field because bindAttachmentTitle later changes its subtitle
     * in place and asks the title view to refresh. The header click opens the memo editor only
     * once a view model is bound.
     */
    private void bindMemoBlock() {
        memoTitleViewModel = new DetailContentBlockTitleViewModel(R.drawable.icon_memo_gray, "个人备忘", -1, "", new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(getViewModel() != null){
                    getViewModel().openMemoEditor();
                }
            }
        });
        attachmentTitleView.bindViewModel(memoTitleViewModel);
    }

    /**
     * The location and navigate listeners are stored in fields here, but only the map mask gets
     * one right away. bindLocation attaches them to the location row and navigation button when
     * the event has coordinates.
     */
    private void bindClickListeners() {
        ViewUtils.setClickListenerNoFast(editTitleContainer, new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(getViewModel() != null){
                    getViewModel().editEvent();
                }
            }
        });

        locationClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                getViewModel().onNavigate();
            }
        };
        navigateClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                getViewModel().navigateToLocation();
            }
        };

        mapClickMask.setOnClickListener(locationClickListener);

        // Description links go to a stock adapter bound to the hosting Activity, while memo links
        // get the custom handler below.
        descriptionTextView.setOnClickAndLongClickListener(new AutoLinkifiedTextView.OnClickAndLongClickListener.UrlStrAdapter.SimpleImpl(getActivity()));
        memoTextView.setOnClickAndLongClickListener(new AutoLinkifiedTextView.OnClickAndLongClickListener() {
            // A memo link opens externally only when three checks pass: the text is non-empty, the
            // span bounds are valid for it, and the spanned text, once trimmed, is not just the
            // replacement character. Example: for text of length 10, a span from 2 to 12 fails the
            // bounds check and nothing opens.
            @Override public void onUrlClick(AutoLinkifiedTextView.URLSpanVM urlSpanVM) {
                if(urlSpanVM == null || urlSpanVM.span == null){
                    return;
                }
                CharSequence charSequence = memoTextView.getText();
                if(!isPlaceholderSpan(charSequence, urlSpanVM)){
                    return;
                }
                if(isPlaceholderRange(charSequence, urlSpanVM.start, urlSpanVM.end)){
                    return;
                }
                ViewUtils.openUrlExternal(getActivity(), urlSpanVM.span.getURL());
            }

            // true if the span covers only an object replacement character, such as an embedded image
            private boolean isPlaceholderRange(CharSequence charSequence, int start, int end) {
                CharSequence subSequence = charSequence.subSequence(start, end);
                String s = subSequence.toString();
                String trim = s.trim();
                String str = String.valueOf('\ufffc');
                return trim.equals(str);
            }

            // Returns true only for non-empty text with valid span bounds, which also keeps
            // subSequence in isPlaceholderRange from throwing.
            public boolean isPlaceholderSpan(CharSequence charSequence, AutoLinkifiedTextView.URLSpanVM urlSpanVM) {
                if(!TextUtils.isEmpty(charSequence)){
                    return isInRange(charSequence.length(), urlSpanVM.start, urlSpanVM.end);
                }
                return false;
            }

            // Accepts an empty span (start equal to end) and end equal to len, matching the bounds
            // subSequence allows.
            public boolean isInRange(int len, int start, int end) {
                return start >= 0 && end <= len && end >= start;
            }

            @Override public boolean onUrlLongClick(AutoLinkifiedTextView.URLSpanVM urlSpanVM) {
                return false;
            }
        });

        // After toggling, only the completion icon is rebound, reading the updated state back from
        // the view model.
        ViewUtils.setClickListenerNoFast(completionImageView, new View.OnClickListener() {
            @Override public void onClick(View view) {
                getViewModel().toggleComplete();
                bindCompletion();
            }
        });
    }

    /**
     * Works only after inflateView has set rootView; before that it throws NullPointerException.
     */
    public Context getContext() {
        return getAndroidView().getContext();
    }

    /**
     * The cast throws ClassCastException when the layout was inflated with a context that is not
     * an Activity.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * The casts assume the layout's view types. The empty-memo view is not looked up here;
     * bindEmptyMemo inflates it lazily.
     */
    private void findViews() {
        editTitleContainer = rootView.findViewById(R.id.ll_container_edit_title);
        mapContainer = (RelativeLayout) rootView.findViewById(R.id.rl_event_detail_map);
        locationContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_event_location);
        completionImageView = (ImageView) rootView.findViewById(R.id.iv_checkbox_completion);
        titleText = (TextView) rootView.findViewById(R.id.tv_event_detail_content_title);
        timeItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_time);
        durationItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_duration);
        reminderItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_reminder);
        repeatItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_repeat);
        calendarItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_calendar);
        locationItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_location);
        mapClickMask = rootView.findViewById(R.id.fl_map_click_transparent_mask);
        navigationImageView = (ImageView) rootView.findViewById(R.id.iv_map_navigation);

        attachmentTitleView = (DetailContentBlockTitleView) rootView.findViewById(R.id.cc_block_title_event_attachment);
        memoTextView = (AutoLinkifiedTextView) rootView.findViewById(R.id.tv_memo_content__in_event_detail);
        noAttachmentContainer = (ViewGroup) rootView.findViewById(R.id.fl_container_no_attachment);
        descTitleView = (DetailContentBlockTitleView) rootView.findViewById(R.id.cc_block_title_event_desc);
        descriptionTextView = (AutoLinkifiedTextView) rootView.findViewById(R.id.tv_description_content__in_event_detail);
    }

    @Override public View getAndroidView() {
        return rootView;
    }

    /**
     * Stores the model first because every bind step reads it through getViewModel. Each step sets
     * its own visibility, so binding another model overwrites the previous state.
     */
    @Override public void bindViewModel(EventDetailContentFragmentVM viewModel) {
        this.viewModel = viewModel;

        bindTitle();
        bindTime();
        bindDuration();
        bindReminder();
        bindRepeat();
        bindCalendar();
        bindLocation();
        bindMemo();
        bindDescription();
        bindCompletion();

    }

    /**
     * An empty channel name binds a null model to the calendar row. Otherwise the Provider creates
     * the coloured drawable on its first provide call and caches it, so the instance colour is
     * read at that first call rather than at bind time.
     */
    private void bindCalendar() {
        DetailNewStyleItemViewModel _viewModel = null;
        CharSequence name = viewModel.getChannelName();
        if(!TextUtils.isEmpty(name)) {
            Provider<Drawable> leftImg = new Provider<Drawable>() {
                Drawable drawable;
                @Override
                public Drawable provide() {
                    if (drawable == null) {
                        drawable = CalendarColorUtils.createStrokedDrawable(viewModel.getInstanceColor(), 3.5);
                    }
                    return drawable;
                }
            };

            _viewModel = applyDefaults(new DetailNewStyleItemViewModel(leftImg, name));
        }
        calendarItemView.bindViewModel(_viewModel);
    }

    /**
     * Public fields, filled in bindClickListeners and attached in bindLocation.
     */
    public View.OnClickListener locationClickListener;
    public View.OnClickListener navigateClickListener;
    /**
     * A null isCompleted hides the icon's parent. True shows the done icon and false shows the
     * open mark. Nothing happens before a model is bound.
     */
    private void bindCompletion() {
        if (viewModel != null) {
            // the icon's parent also holds its word
            if(viewModel.isCompleted() == null){
                ViewUtils.setVisibilityRestoringAlpha((View) completionImageView.getParent(), View.GONE);
            }else{
                ViewUtils.setVisibilityRestoringAlpha((View) completionImageView.getParent(), View.VISIBLE);
                completionImageView.setImageResource(viewModel.isCompleted() ? R.drawable.icon_mark_done : R.drawable.icon_mark);
            }
        }
    }



    private void bindMemo() {
        refreshMemo();
        bindMemoText();
    }

    /**
     * Empty or null memo text hides the text view; otherwise the text is set as HTML.
     */
    private void bindMemoText() {
        String memoText = getViewModel().getMemoText();
        if(TextUtils.isEmpty(memoText)){
            ViewUtils.setVisibilityRestoringAlpha(memoTextView, View.GONE);
        }else{
            ViewUtils.setVisibilityRestoringAlpha(memoTextView, View.VISIBLE);
            ViewUtils.setHtmlText(memoTextView, memoText);
        }
    }

    /**
     * Redraws the memo header and empty state without rebinding the rest; scrollToTop calls it
     * too.
     */
    public void refreshMemo() {
        bindAttachmentTitle();
        bindEmptyMemo();
    }

    /**
     * The placeholder shows only when isAcceptedOrReadable is true and hasMemo is false. It is
     * inflated and added to noAttachmentContainer on first need; later calls only toggle its
     * visibility, so it is never added twice.
     */
    private void bindEmptyMemo() {
        boolean hasMemo = getViewModel().hasMemo();
        boolean shouldShow = getViewModel().isAcceptedOrReadable() && !hasMemo;
        if(shouldShow){
            if(emptyMemoView == null){
                emptyMemoView = LayoutInflater.from(getContext()).inflate(R.layout.widget_empty_view_of_event_memo, noAttachmentContainer, false);
                TextView v = (TextView) emptyMemoView.findViewById(R.id.tv_text);
                ViewUtils.setTextIfChanged(v, "还没有个人备忘哟");
                noAttachmentContainer.addView(emptyMemoView);
            }
            ViewUtils.setVisibilityRestoringAlpha(emptyMemoView, View.VISIBLE);
        }else{
            if (emptyMemoView != null) {
                ViewUtils.setVisibilityRestoringAlpha(emptyMemoView, View.GONE);
            }
        }
    }

    /**
     * If isAcceptedOrReadable is true, the header shows with an edit subtitle. If only hasMemo is
     * true, it shows with no subtitle. If both are false, it is hidden. Changing
     * memoTitleViewModel in place and calling onUiRefresh updates the view without binding a new
     * model.
     */
    public void bindAttachmentTitle() {
        boolean hasMemo = getViewModel().hasMemo();
        boolean accepted = getViewModel().isAcceptedOrReadable();
        if (accepted || hasMemo) {
            ViewUtils.setVisibilityRestoringAlpha(attachmentTitleView, View.VISIBLE);
            if(accepted){
                memoTitleViewModel.setSubtitle(ResUtils.getString(R.string.edit));
            }else{
                memoTitleViewModel.setSubtitle(null);
            }
            attachmentTitleView.onUiRefresh();
        } else {
            ViewUtils.setVisibilityRestoringAlpha(attachmentTitleView, View.GONE);
        }
    }

    @Override public void onUiRefresh() {
    }

    private void bindTime() {
        DetailNewStyleItemViewModel e = createViewModel(R.drawable.icon_detail_time_2, getViewModel().getTimeText());
        timeItemView.bindViewModel(e);
    }

    /**
     * Always binds null, so the duration row never gets content from this class.
     */
    private void bindDuration() {
        durationItemView.bindViewModel((DetailNewStyleItemViewModel)null);
    }

    /**
     * An empty alarm description binds null to the reminder row.
     */
    private void bindReminder() {
        DetailNewStyleItemViewModel e;
        String str;
        str = getViewModel().getAlarmDescription();

        if(TextUtils.isEmpty(str)){
            e = null;
        }else{
            e = createViewModel(R.drawable.icon_reminder_2, str);
        }

        reminderItemView.bindViewModel(e);
    }

    /**
     * Visibility is set first and then read back to decide whether to fill the row. The location
     * row drops its divider and shows the address as its subtitle. Without coordinates, the row
     * and the navigation button are made non-clickable; with them, both get the stored listeners.
     */
    private void bindLocation() {
        String name = getViewModel().getLocationName();
        ViewUtils.setVisibilityRestoringAlpha(locationContainer, TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        if(locationContainer.getVisibility() == View.VISIBLE){
            DetailNewStyleItemViewModel e = createViewModel(R.drawable.icon_location, name);
            e.setDivider((DividerViewModel)null);
            e.setSubtitle(getViewModel().getLocationAddress());
            locationItemView.bindViewModel(e);
            bindMap();
            if(!getViewModel().hasLatLng()){
                locationContainer.setClickable(false);
                navigationImageView.setClickable(false);
            }else{
                ViewUtils.setClickListenerNoFast(locationContainer, locationClickListener);
                ViewUtils.setClickListenerNoFast(navigationImageView, navigateClickListener);
            }
        }
    }

    /**
     * The map view is created once and reused across binds until resetScroll destroys it. It opens
     * at zoom 15 with zoom buttons and all gestures off, so it acts as a static preview.
     */
    private void bindMap() {
        if(mapView == null) {

            mapView = new TextureMapView(getContext());
            AMap aMap = mapView.getMap();

            final UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

            final TextureMapView createdMapView = mapView;
            // Adding the map to the container and calling onCreate are posted to the main thread.
            // The identity check skips the posted work if resetScroll has cleared mapView or a new
            // one has replaced it in the meantime, so a destroyed map is never added.
            ThreadUtils.postToMainThread(new Runnable() {
                @Override public void run() {
                    if (mapView != createdMapView) {
                        return;
                    }
                    mapContainer.addView(createdMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    createdMapView.onCreate(null);
                }
            });
        }
        // Per bind, only the camera centre changes; the container is hidden when the event has no
        // coordinates.
        if(getViewModel().hasLatLng()) {
            LatLng latLng = getViewModel().getLatLng();
            ViewUtils.setVisibilityRestoringAlpha(mapContainer, View.VISIBLE);
            mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }else{
            ViewUtils.setVisibilityRestoringAlpha(mapContainer, View.GONE);
        }
    }

    /**
     * The header and text of the description block show only for a non-empty place note, which is
     * set as HTML.
     */
    private void bindDescription() {
        String note = getViewModel().getPlaceNote();
        if(TextUtils.isEmpty(note)){
            ViewUtils.setVisibilityRestoringAlpha(descTitleView, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(descriptionTextView, View.GONE);
        }else{
            ViewUtils.setVisibilityRestoringAlpha(descTitleView, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(descriptionTextView, View.VISIBLE);
            ViewUtils.setHtmlText(descriptionTextView, note);
        }
    }

    private void bindRepeat() {
        String str = getViewModel().getRepeatDescription();
        DetailNewStyleItemViewModel e = TextUtils.isEmpty(str) ? null : createViewModel(R.drawable.icon_repeat, str);
        repeatItemView.bindViewModel(e);
    }

    /**
     * Removes and destroys the map and clears the field, so the next bindMap creates a new one.
     */
    @Override public void resetScroll() {
        if(mapView != null){
            mapContainer.removeView(mapView);
            mapView.onDestroy();
            mapView = null;
        }
    }

    private void bindTitle() {
        titleText.setText(getViewModel().getEventTitle());
        ViewUtils.setVisibilityRestoringAlpha(editTitleContainer, getViewModel().canEdit() ? View.VISIBLE : View.GONE);
    }

    public EventDetailContentFragmentVM getViewModel() {
        return viewModel;
    }

    /**
     * Here, scrolling to the top only refreshes the memo header and empty state.
     */
    @Override public void scrollToTop() {
        refreshMemo();
    }


}
