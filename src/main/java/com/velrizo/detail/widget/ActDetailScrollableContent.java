/*
 * Builds and refreshes the scrollable body of an event detail screen from an
 * ActDetailContentFragmentVM. inflate finds every view inside the layout and wires its click
 * listeners; bindViewModel then registers this widget with the view model and runs each update
 * method, and onUiRefresh repeats that whole pass. Every update method reads fresh values from the
 * view model and then shows, hides or rebinds one row: title, official account, time, cost,
 * location, members, description, link and the completion mark. Click handlers look up the view
 * model only when a click happens, so a rebind does not require listeners to be attached again.
 * For paid-only content, only the description area stays visible.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.AutoLinkifiedTextView;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.detail.vm.ActDetailContentFragmentVM;
import com.velrizo.detail.vm.DetailContentBlockTitleViewModel;
import com.velrizo.detail.vm.DetailNewStyleItemViewModel;
import com.velrizo.detail.vm.DetailNewStyleLinkItemViewModel;
import com.velrizo.detail.vm.DetailNewStyleMembersItemViewModel;
import com.velrizo.detail.vm.TimeDeadlineAndReminderDialogVM;
import com.velrizo.detail.widget.abs.IDetailScrollableContent;

import java.util.Arrays;
import java.util.List;

public class ActDetailScrollableContent implements IDetailScrollableContent<ActDetailContentFragmentVM> {
    private View rootView;
    /**
     * Parent of the detail rows. hideChildrenExcept walks its children, and the lazily created
     * empty-description view is inserted into it.
     */
    private ViewGroup rootContainer; // 方便往中间添加各种乱七八糟的东东
    private ImageView completionCheckbox;
    //标题
    private TextView titleView;
    // 官方账号
    private TextView officialAccountNameView;
    private TextView followButton;
    private View officialAccountContainer;
    // 时间条目
    private DetailNewStyleItemView timeItemView1;
    private DetailNewStyleItemView timeItemView2; // 扩展时间条目
    // 费用、位置、成员
    private DetailNewStyleItemView costItemView;
    private DetailNewStyleItemView locationItemView;
    private DetailNewStyleMembersItemView membersItemView;

    private View locationContainer;

    private DetailNewStyleLinkItemView linkLocationView;
    // 详情
    private DetailContentBlockTitleView descTitleView;
    AutoLinkifiedTextView descriptionView;
    private View descLoadingPlaceholder;
    /**
     * Null until the description is first found empty; it is then inflated once and reused on
     * every later refresh.
     */
    private View emptyDescView; // 主办方还没有添加活动详情
    private View dividerView;
    private TextView linkTextView;

    private ActDetailContentFragmentVM viewModel;

    @Override
    public IView createView(final Context context, ViewGroup container) {
        return inflate(context, container);
    }

    public ActDetailScrollableContent(Context context) {
    }

    /**
     * The order matters: rootView must exist before findViews, and the views must be found before
     * listeners are bound. bindClickListeners calls getActivity(), which casts the inflated view's
     * context to Activity, so the context passed in here must be an Activity.
     */
    public ActDetailScrollableContent inflate(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_act_detail_scrollable_content, container, false);
        findViews();
        bindClickListeners();

        bindDescriptionTitle();
        return this;
    }

    private void bindDescriptionTitle() {
        descTitleView.bindViewModel(
                new DetailContentBlockTitleViewModel(R.drawable.icon_description, ResUtils.getString(R.string.activity_detail_describe))
        );
    }

    private void bindClickListeners() {
        descriptionView.setOnClickAndLongClickListener(new AutoLinkifiedTextView.OnClickAndLongClickListener.UrlStrAdapter.SimpleImpl(getActivity()));

        ViewUtils.setClickListenerNoFast(officialAccountNameView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().openOfficialAccount();
            }
        });

        ViewUtils.setClickListenerNoFast(followButton, OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().followOfficialAccount();
            }
        }));

        // The icon is refreshed right after the toggle, so it changes at once instead of waiting
        // for the next onUiRefresh.
        ViewUtils.setClickListenerNoFast(completionCheckbox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().toggleComplete();
                updateCompletionCheckbox();
            }
        });
    }

    //region 普通生命周期

    public Context getContext() {
        return getAndroidView().getContext();
    }

    private void findViews() {
        rootContainer = (ViewGroup) rootView.findViewById(R.id.ll_root_container);
        completionCheckbox = (ImageView) rootView.findViewById(R.id.iv_checkbox_completion);
        titleView = (TextView) rootView.findViewById(R.id.tv_event_detail_content_title);
        officialAccountContainer = rootView.findViewById(R.id.ll_container_official_account_name);
        officialAccountNameView = (TextView) rootView.findViewById(R.id.tv_official_account_name);
        followButton = (TextView) rootView.findViewById(R.id.tv_btn_follow_account);
        timeItemView1 = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_time_1);
        timeItemView2 = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_time_2);
        costItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_cost_and_coupon);
        locationItemView = (DetailNewStyleItemView) rootView.findViewById(R.id.cc_item_location);

        membersItemView = (DetailNewStyleMembersItemView) rootView.findViewById(R.id.cc_item_members);

        locationContainer = rootView.findViewById(R.id.ll_container_of_link_location);
        linkLocationView = (DetailNewStyleLinkItemView) rootView.findViewById(R.id.cc_link_location);

        descTitleView = (DetailContentBlockTitleView) rootView.findViewById(R.id.cc_block_title_act_desc);
        descriptionView = (AutoLinkifiedTextView) rootView.findViewById(R.id.tv_description_content__in_event_detail);
        descLoadingPlaceholder = rootView.findViewById(R.id.v_desc_loading_placeholder);
        dividerView = rootView.findViewById(R.id.v_divider_above_detail_link);
        linkTextView = (TextView) rootView.findViewById(R.id.tv_detail_link);
    }

    @Override
    public View getAndroidView() {return rootView;}

    //endregion

    @Override
    public void bindViewModel(ActDetailContentFragmentVM vm) {
        // The widget registers itself so that the view model can call back into it, for example to
        // show the time deadline dialog.
        this.viewModel = vm;
        vm.setScrollableContent(this);

        // When the content is paid-only, every other child of rootContainer is hidden, and only
        // the description is refreshed. The empty-description view can still be shown again
        // afterwards, because updateDescription runs after the hiding.
        if ((vm.isPaidOnly())) {
            hideChildrenExcept(descriptionView, descLoadingPlaceholder);
            updateDescription();
        } else {
            updateTitle();
            updateOfficialAccount();
            updateTimeItem1();
            updateTimeItem2();
            updateCostItem();
            updateLocationItem();
            updateMembers();
            updateDescription();
            updateLink();
            updateCompletionCheckbox();
        }
    }

    /**
     * Views are matched by List.contains, which uses View's equals (object identity). Only direct
     * children of rootContainer are hidden; views nested deeper are left alone unless their parent
     * is hidden.
     */
    private void hideChildrenExcept(View... exceptedViews) {
        List<View> views = Arrays.asList(exceptedViews);
        int childCount = rootContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rootContainer.getChildAt(i);
            if (!views.contains(view)) {
                ViewUtils.setVisibilityRestoringAlpha(view, View.GONE);
            }
        }
    }

    /**
     * isCompleted is a Boolean with three states: null hides the whole mark, true shows the done
     * icon, and false shows the empty mark.
     */
    private void updateCompletionCheckbox() {
        if (viewModel == null) {
            return;
        }
        // the icon's parent also holds its word
        if (viewModel.isCompleted() == null) {
            ViewUtils.setVisibilityRestoringAlpha((View) completionCheckbox.getParent(), View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha((View) completionCheckbox.getParent(), View.VISIBLE);
            completionCheckbox.setImageResource(viewModel.isCompleted() ? R.drawable.icon_mark_done : R.drawable.icon_mark);
        }
    }

    /**
     * The link under the divider comes from getDetailLink. Null or empty hides both the divider and
     * the link. Each refresh replaces the click listener.
     */
    private void updateLink() {
        final String link = getViewModel().getDetailLink();
        if (TextUtils.isEmpty(link)) {
            ViewUtils.setVisibilityRestoringAlpha(dividerView, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(linkTextView, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(dividerView, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(linkTextView, View.VISIBLE);
            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (link != null) {
                        ViewUtils.openUrl(getActivity(), link);
                    }
                }
            });
        }

    }

    /**
     * A limit of -1 clears the members row. Otherwise the name list is padded with empty strings
     * up to the smaller of the limit and 16. For example, a limit of 5 with 2 names adds 3 blanks
     * to make 5, and a limit of 30 with 10 names pads to 16. A list already longer than that cap
     * is not trimmed.
     */
    private void updateMembers() {
        int nbLimit = getViewModel().getLimit();
        if (nbLimit == -1) {
            membersItemView.bindViewModel((DetailNewStyleMembersItemViewModel) null);
        } else {
            List<String> memberNames = getViewModel().getItemNames();
            int maxShowAvator = 16;
            if (nbLimit < maxShowAvator) {
                maxShowAvator = nbLimit;
            }
            if (memberNames.size() < maxShowAvator) {
                int diff = maxShowAvator - memberNames.size();
                while (diff > 0) {
                    // Blanks are appended to the list returned by getItemNames itself, so that
                    // list must support add.
                    memberNames.add("");
                    diff --;
                }
            }
            // The right-hand text is the limit number followed by a fixed suffix, for example 30
            // becomes "30" plus that suffix.
            String rightText = "" + nbLimit + "人参与";
            DetailNewStyleMembersItemViewModel membersItemViewModel = new DetailNewStyleMembersItemViewModel(memberNames, rightText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getViewModel().showMemberInfo();
                }
            });
            membersItemView.bindViewModel(membersItemViewModel);
        }
    }

    private void updateOfficialAccount() {
        // A null subtitle hides the official account block. The follow button is only restyled
        // while the block is visible, so no styling work is done for a hidden block.
        if (getViewModel().getSubtitle() == null) {
            ViewUtils.setVisibilityRestoringAlpha(officialAccountContainer, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(officialAccountContainer, View.VISIBLE);
        }

        if (officialAccountContainer.getVisibility() == View.VISIBLE) {
            // Followed shows gray text with the button style tinted in gray at 0.7 alpha. Not
            // followed shows white text on a blue rounded rectangle with a 3dp radius and a
            // ripple.
            if (getViewModel().isOfficialAccountFollowed()) {
                ViewUtils.setTextIfChanged(followButton, ResUtils.getString(R.string.followed));
                followButton.setTextColor(ResUtils.getColor(R.color.text_gray));
                StyleUtils.applyBtnStyle(followButton, XsColorUtils.applyAlpha(ResUtils.getColor(R.color.text_gray), 0.7));
            } else {
                ViewUtils.setTextIfChanged(followButton, ResUtils.getString(R.string.follow));
                followButton.setTextColor(ResUtils.getColor(R.color.text_white));
                followButton.setBackgroundDrawable(ViewUtils.wrapWithRippleSelf(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_btn_blue), UnitUtils.dipToPx(3.0))));
            }
            ViewUtils.setTextIfChanged(officialAccountNameView, getViewModel().getSubtitle());
        }
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void resetScroll() {

    }

    /**
     * Before the first bindViewModel this does nothing. After it, every row is rebuilt from the
     * current view model state.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    private void updateTimeItem1() {
        DetailNewStyleItemViewModel viewModel = getViewModel().buildTimeItem();
        timeItemView1.bindViewModel(viewModel);
    }

    private void updateTimeItem2() {
        DetailNewStyleItemViewModel viewModel = getViewModel().buildExtraItem();
        timeItemView2.bindViewModel(viewModel);
    }

    private TimeDeadlineAndReminderDialog timeDeadlineDialog;

    /**
     * The dialog is created on first use and then reused; each call binds the given view model
     * again before showing it.
     */
    public void showTimeDeadlineDialog(TimeDeadlineAndReminderDialogVM timeDeadlineAndReminderDialog) {
        if (timeDeadlineDialog == null) {
            timeDeadlineDialog = new TimeDeadlineAndReminderDialog(getActivity());
        }
        timeDeadlineDialog.bindViewModel(timeDeadlineAndReminderDialog);
        timeDeadlineDialog.show();
    }


    //region 地址

    private Activity getActivity() {
        // This cast only works when the layout was inflated with an Activity context.
        return (Activity) getAndroidView().getContext();
    }

    /**
     * An empty location name clears the address row and hides the link row. Otherwise one case is
     * chosen in this order: known coordinates give a navigable address, a discussion location
     * opens the feed page, and a name that matches a web URL becomes a link row. Any other name is
     * shown as a plain address with no click actions and no right icon.
     */
    private void updateLocationItem() {
        final CharSequence locationName = getViewModel().getLocationName();
        if (TextUtils.isEmpty(locationName)) {
            locationItemView.bindViewModel((DetailNewStyleItemViewModel) null);
            ViewUtils.setVisibilityRestoringAlpha(locationContainer, View.GONE);
            return;
        }
        int type = 0;//0表示地址，1表示链接
        Drawable rightIcon = null;
        View.OnClickListener leftClick = null;
        View.OnClickListener rightClick = null; // 右侧图标点击
        if (getViewModel().getLatLng() != null) { // 优先显示正常的导航
            leftClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getViewModel().onNavigate();
                }
            };
            Drawable icon = ResUtils.getDrawable(R.drawable.icon_detail_navigation);
            // The navigation icon is drawn over a black rounded rectangle inset by 4dp
            // horizontally and 4.5dp vertically, and the result is wrapped in a ripple.
            rightIcon = ViewUtils.createRippleDrawable(
                    new InsetDrawable(
                            ViewUtils.createRoundedRect(Color.BLACK, UnitUtils.dipToPx(3.0)),
                            UnitUtils.dipToPx(4.0),
                            UnitUtils.dipToPx(4.5),
                            UnitUtils.dipToPx(4.0),
                            UnitUtils.dipToPx(4.5)
                    ),
                    icon);
            rightClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getViewModel().navigateToLocation();
                }
            };
            type = 0;
        } else if (getViewModel().isDiscussionLocation()) {
            leftClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getViewModel().showFeedPage();
                }
            };
            type = 0;
        } else if (locationName.toString().matches(Patterns.WEB_URL.pattern())) {
            type = 1;
            leftClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.openUrl(getActivity(), locationName.toString());
                }
            };
        }

        if (type == 0) {
            DetailNewStyleItemViewModel vm = new DetailNewStyleItemViewModel(R.drawable.icon_location, locationName, leftClick, rightIcon, rightClick);
            vm.setSubtitle(getViewModel().getLocationAddress());
            // Shown whether or not there are coordinates, which includes the original-event
            // case.
            vm.setHidden(false);
            locationItemView.bindViewModel(vm); //显示地址
            // The address row and the link row are mutually exclusive: binding one always clears
            // or hides the other.
            ViewUtils.setVisibilityRestoringAlpha(locationContainer, View.GONE);
        } else {
            locationItemView.bindViewModel((DetailNewStyleItemViewModel) null);
            ViewUtils.setVisibilityRestoringAlpha(locationContainer, View.VISIBLE);
            // The link row is filled only if the layout provides it; the container is shown either
            // way.
            if (linkLocationView != null) {
                DetailNewStyleLinkItemViewModel vm = new DetailNewStyleLinkItemViewModel(R.drawable.icon_open_link, "活动链接", leftClick);
                vm.setSubtitle(locationName);
                linkLocationView.bindViewModel(vm); // 显示链接
            }
        }
    }

    //endregion

    //region 详情，富文本

    private void updateDescription() {
        // Empty content hides both the description and its loading placeholder. Otherwise the HTML
        // is loaded asynchronously, and the placeholder follows the loading callbacks.
        String content = getViewModel().getPlaceNote();
        boolean isEmpty = TextUtils.isEmpty(content);
        if (isEmpty) {
            ViewUtils.setVisibilityRestoringAlpha(descriptionView, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(descLoadingPlaceholder, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(descriptionView, View.VISIBLE);
            ViewUtils.setHtmlContent(descriptionView, content, new VoidOneParamMethod<ViewUtils.LoadingState>() {
                @Override
                public void accept(ViewUtils.LoadingState loadingState) {
                    switch (loadingState) {
                        case START:
                            // The placeholder appears only when the view has no text yet, so a
                            // refresh of a description that is already shown does not flash it.
                            if (TextUtils.isEmpty(descriptionView.getText())) {
                                ViewUtils.setVisibilityRestoringAlpha(descLoadingPlaceholder, View.VISIBLE);
                            }
                            break;
                        case END:
                            ViewUtils.setVisibilityRestoringAlpha(descLoadingPlaceholder, View.GONE);
                            break;
                    }
                }
            });
        }
        // The empty-description notice is shown exactly when the content is empty and hidden
        // otherwise.
        setEmptyDescHidden(!isEmpty);
    }

    /**
     * Hiding before the notice has ever been created does nothing. Showing it the first time
     * inflates it and inserts it directly after descriptionView, so the notice takes the
     * description's place in the column.
     */
    private void setEmptyDescHidden(boolean hidden) {
        if (hidden) {
            if (emptyDescView != null) {
                ViewUtils.setVisibilityRestoringAlpha(emptyDescView, View.GONE);
            }
        } else {
            if (emptyDescView == null) {
                emptyDescView = LayoutInflater.from(getContext()).inflate(R.layout.widget_empty_view_of_act_desc, rootContainer, false);
                TextView textView = (TextView) emptyDescView.findViewById(R.id.tv_text);
                ViewUtils.setTextIfChanged(textView, "主办方还没有添加活动详情哟\n过一会儿再来看看吧");
                rootContainer.addView(emptyDescView, rootContainer.indexOfChild(descriptionView) + 1);
            }
            ViewUtils.setVisibilityRestoringAlpha(emptyDescView, View.VISIBLE);
        }
    }

    //endregion

    public void recycle() {

    }

    private void updateCostItem() {
        String content = getViewModel().getPriceSummary();
        // The cost row shows getPriceSummary. Null or empty clears the row.
        if (TextUtils.isEmpty(content)) {
            costItemView.bindViewModel((DetailNewStyleItemViewModel) null);
        } else {
            DetailNewStyleItemViewModel vm = new DetailNewStyleItemViewModel(R.drawable.icon_detail_price, content, null);
            costItemView.bindViewModel(vm);
        }
    }

    private void updateTitle() {
        ViewUtils.setTextIfChanged(titleView, getViewModel().getEventTitle());
    }

    //region getters and setters

    public ActDetailContentFragmentVM getViewModel() {return viewModel;}

    //endregion
}
