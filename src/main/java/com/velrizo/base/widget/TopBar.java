/*
 * Title bar view that inflates a fixed layout of left, center and right slots and fills them from
 * a TopBarViewModel. On construction every direct child of the root container is hidden, and the
 * IDs of those inflated children are recorded in a static list. bindViewModel runs bindItem once
 * per slot; bindItem swaps the slot's current host for a text view, an icon view or a
 * caller-supplied custom view and returns the new host, which is kept for the next bind. The ID
 * list decides between hiding and removing: recorded children are only set to GONE so they can be
 * reused, while any other view is detached. onUiRefresh rebinds the stored model so edits to its
 * items appear.
 */
package com.velrizo.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IView;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;

import java.util.ArrayList;
import java.util.List;

public class TopBar extends RelativeLayout implements ISelfAndroidView<TopBarViewModel> {

    private static final String TAG = "xs[TopBar]";
    private static final boolean DEBUG = true;
    /** IDs of the children inflated from the layout; these are hidden instead of removed. */
    private static final List<Integer> sChildViewIds = new ArrayList<>();

    /**
     * Container whose direct children are the slot views; custom controls are added here, and its
     * children are hidden on init.
     */
    private ViewGroup rootContainer;
    private View bottomLine;

    /**
     * Current host of each slot as returned by the last bindItem call, or null when the slot shows
     * nothing; bindItem compares it with the candidate view to decide whether the old host must
     * go.
     */
    private View leftView;
    private ImageView leftIcon;
    private TextView leftIconWord;
    private TextView leftText;

    private TextView centerTitle;
    /**
     * May hold the title text view or a custom control; exposed through getCurrentCenterView.
     */
    private View centerView;

    private View rightView;
    private ImageView rightIcon;
    private TextView rightIconWord;
    private TextView rightText;

    /**
     * Last bound model, kept so onUiRefresh can rebind it; null means the bar is hidden.
     */
    private TopBarViewModel viewModel;

    //region 初始化相关
    //===============================================================================================
    //                                        初始化相关
    //===============================================================================================
    public TopBar(Context context) {
        super(context);
        init();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // findViews needs the inflated layout, and recordChildIds reads the rootContainer that
        // findViews sets, so these steps can't be reordered.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_top_bar, this);
        findViews();
        recordChildIds(rootContainer);
        initDefaultState();
        afterInit();
    }

    private void afterInit() {
    }

    private void initDefaultState() {
        if (isInEditMode()) { // Runtime in IDE
            centerTitle.setText("Hi~ baby, I'm the TopBar.");
        } else {
            // Outside the layout preview every direct child of the root container starts GONE, so
            // an unbound bar shows none of its slots; bindItem makes slots visible again as a
            // model fills them.
            for (int i = rootContainer.getChildCount() - 1; i > -1; i--) {
                ViewUtils.setVisibilityIfChanged(rootContainer.getChildAt(i), View.GONE);
            }
        }
    }

    private void findViews() {
        // leftView, centerView and rightView are not looked up here; they stay null until the
        // first bind assigns them.
        rootContainer = (ViewGroup) findViewById(R.id.rl_root_container_of_top_bar);
        {
            leftIcon = (ImageView) findViewById(R.id.v_icon_left_in_top_bar);
            leftIconWord = (TextView) findViewById(R.id.tv_word_of_icon_left_in_top_bar);
            leftText = (TextView) findViewById(R.id.tv_left_in_top_bar);
        }
        centerTitle = (TextView) findViewById(R.id.tv_title_center_in_top_bar);
        {
            rightIcon = (ImageView) findViewById(R.id.v_icon_right_in_top_bar);
            rightIconWord = (TextView) findViewById(R.id.tv_word_of_icon_right_in_top_bar);
            rightText = (TextView) findViewById(R.id.tv_right_in_top_bar);
        }
        bottomLine = findViewById(R.id.v_bottom_line);
    }

    private static void recordChildIds(ViewGroup viewGroup) {
        // Returns early once the list has entries, so the IDs come from the first TopBar inflated
        // outside edit mode and are shared by every later instance; only the container's direct
        // children are recorded.
        if (viewGroup == null || viewGroup.isInEditMode() || !sChildViewIds.isEmpty()) {
            return;
        }
        for (int i = viewGroup.getChildCount() - 1; i > -1; i--) {
            sChildViewIds.add(viewGroup.getChildAt(i).getId());
        }
    }

    private static boolean isRemovableChild(View view) {
        // A view counts as removable when its ID is not in the recorded list.
        return !sChildViewIds.contains(view.getId());
    }

    private static void removeOrHideChild(View view) {
        if (view == null) {
            return;
        }
        // Recorded layout children are only set to GONE so the same object can be shown again
        // later; other views, such as custom controls, are detached from their parent.
        if (isRemovableChild(view)) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            ViewUtils.setVisibilityIfChanged(view, View.GONE);
        }
    }

    @Override
    public IView createView(Context context, final ViewGroup container) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }
    //===============================================================================================
    //                                      end 初始化相关
    //===============================================================================================

    //region 绑定ViewModel相关
    //===============================================================================================
    //                                    绑定ViewModel相关
    //===============================================================================================
    @Override
    public void bindViewModel(@Nullable TopBarViewModel viewModel) {
        // The model is stored before the null check, so binding null also leaves onUiRefresh with
        // nothing to rebind.
        this.viewModel = viewModel;
        // Hide this top bar.
        if (viewModel == null) {
            ViewUtils.setVisibilityIfChanged(this, GONE);
            return;
        }
        ViewUtils.setVisibilityIfChanged(this, VISIBLE);

        viewModel.setTopBar(this);

        // Each call gets the slot's previous host so bindItem can tell whether the shown view
        // changes, and its result becomes the new host; the center passes no icon views, so a
        // center ICON item throws.
        leftView = bindItem(ViewPosition.LEFT, viewModel.getLeftItem(), leftView, leftText, leftIcon, leftIconWord, rootContainer, this);
        centerView = bindItem(ViewPosition.CENTER, viewModel.getTitleItem(), centerView, centerTitle, null, null, rootContainer, this);
        rightView = bindItem(ViewPosition.RIGHT, viewModel.getRightItem(), rightView, rightText, rightIcon, rightIconWord, rootContainer, this);

        // getMode() is used directly as a visibility value, so it has to be VISIBLE, INVISIBLE or
        // GONE.
        ViewUtils.setVisibilityIfChanged(bottomLine, viewModel.getMode());
    }

    /**
     * Bind top bar item ViewModel data.
     * @param position one of ViewPosition
     * @param vm itemVM
     * @param hostView added to root view, or removed when switching model
     * @param textView present if item type is text
     * @param imageView present if item type is icon
     * @param iconWord shows an icon item's word (string top_bar_word_ + icon name) over the icon
     * @param rootView wait to add custom control
     */
    private static View bindItem(ViewPosition position, TopBarItemVM vm, View hostView,
                                 TextView textView, ImageView imageView, TextView iconWord,
                                 ViewGroup rootView, TopBar topBar) {
        View retView = null;
        // The icon word is cleared on every bind and only shown again by the ICON branch, so
        // switching a slot away from an icon also drops its word.
        removeOrHideChild(iconWord);
        if (vm == null) { // Nothing to display
            // A null item hides or removes the previous host and returns null, leaving the slot
            // empty.
            removeOrHideChild(hostView);
            return retView;
        }
        switch (vm.getType()) {
            case TEXT:
                // Returning here leaves the old host on screen, but the caller still stores null
                // as the slot's host.
                if (textView == null) {
                    return retView;
                }
                TopBarItemVM.TopBarTextItemVM textVm = ((TopBarItemVM.TopBarTextItemVM) vm);
                {
                    // The old host is removed and the text view shown only when the slot switches
                    // to this view; a rebind of the same type just updates the content.
                    if (hostView != textView) {
                        removeOrHideChild(hostView);
                        ViewUtils.setVisibilityIfChanged(textView, View.VISIBLE);
                    }
                    ViewUtils.setTextIfChanged(textView, textVm.getText());
                    // -1 keeps the layout's size; any other value is applied in pixels, so 42
                    // gives a 42px font, not 42sp.
                    if (textVm.getTextSize() != -1) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textVm.getTextSize());
                    }
                    textView.setTextColor(textVm.getTextColor());
                    textView.setBackgroundResource(R.drawable.ripple_bg_transparent_no_limit);
                }
                retView = textView;
                break;
            case ICON:
                if (imageView == null) {
                    throw new IllegalArgumentException("Icon view hasn't been implemented in TopBar center yet!");
                }
                TopBarItemVM.TopBarIconItemVM iconVm = ((TopBarItemVM.TopBarIconItemVM) vm);
                {
                    if (hostView != imageView) {
                        removeOrHideChild(hostView);
                        ViewUtils.setVisibilityIfChanged(imageView, View.VISIBLE);
                    }
                    imageView.setImageDrawable(iconVm.getDrawable().getTintedDrawable());
                    // A background is set only when the bar has none, so an existing background is
                    // kept.
                    if (topBar.getBackground() == null) {
                        topBar.setBackgroundColor(Color.TRANSPARENT);
                    }
                    imageView.setBackgroundResource(R.drawable.ripple_bg_transparent_no_limit);
                    // The icon's word is the string top_bar_word_<icon name>. It is not clickable,
                    // so tapping it reaches the icon's listener.
                    Resources res = topBar.getResources();
                    // The word is looked up by name: an icon resource named icon_back_gray gives
                    // the string top_bar_word_icon_back_gray, and getIdentifier returns 0 when no
                    // such string exists, which passes null to setTextOrHide.
                    int word = res.getIdentifier("top_bar_word_" + res.getResourceEntryName(iconVm.getIconRes()), "string", topBar.getContext().getPackageName());
                    ViewUtils.setTextOrHide(iconWord, word == 0 ? null : res.getString(word));
                }
                retView = imageView;
                break;
            case CUSTOM_CONTROL:
                TopBarItemVM.TopBarCustomControlItemVM customVm = ((TopBarItemVM.TopBarCustomControlItemVM) vm);
                {
                    // The custom view is added only when it differs from the slot's host; it is
                    // first detached from any other parent, because addView throws for a view that
                    // already has one.
                    if (hostView != customVm.getCustomView()) {
                        removeOrHideChild(hostView);
                        if (customVm.getCustomView().getParent() != null) {
                            ((ViewGroup) (customVm.getCustomView().getParent())).removeView(customVm.getCustomView());
                        }
                        rootView.addView(customVm.getCustomView(), createLayoutParams(position));
                    }
                }
                retView = customVm.getCustomView();
                // Views without an ID get one fixed default ID, whichever slot they sit in.
                if (retView.getId() == View.NO_ID) {
                    retView.setId(R.id.top_bar_central_custom_control_default);
                }
                break;
        }
        // Icon listeners are wrapped by OnRippleEndClickListener.wrap with false, while text and
        // custom views get the item's listener as is; a type matched by no case leaves retView
        // null and skips this.
        if (retView != null) {
            ViewUtils.setClickListenerOrClear(retView, vm.getType() == TopBarItemVM.Type.ICON
                    ? OnRippleEndClickListener.wrap(vm.getClickListener(), false) :
                    vm.getClickListener());
        }
        return retView;
    }

    private static boolean isDebugMode() {
        return checkDebugBuild();
    }

    private static boolean checkDebugBuild() {
        return BuildUtils.IS_LOLLIPOP;
    }

    @Override
    public void onUiRefresh() {
        // Rebinding the same model reuses each slot's host, so only content, listeners and
        // visibility change.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
    //===============================================================================================
    //                                end 绑定ViewModel相关
    //===============================================================================================

    private static RelativeLayout.LayoutParams createLayoutParams(ViewPosition position) {
        // Width wraps the content and height fills the bar; LEFT only centers vertically, RIGHT
        // also aligns to the right edge, and CENTER or anything else centers on both axes.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switch (position) {
            case LEFT:
                lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case RIGHT:
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            default:
                lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // Both side margins equal the default bar height, so with a 48px height a custom view
        // stays 48px from each edge.
        lParams.leftMargin = lParams.rightMargin = ResUtils.getDimensionPixelSize(R.dimen.top_bar_default_height);
        return lParams;
    }

    /**
     * Center host from the last bind, or null when the title item was null or could not be shown.
     */
    public View getCurrentCenterView() {
        return centerView;
    }

    /**
     * Slot an item is bound into; within this class only createLayoutParams reads it.
     */
    private enum ViewPosition {
        LEFT, CENTER, RIGHT
    }
}
