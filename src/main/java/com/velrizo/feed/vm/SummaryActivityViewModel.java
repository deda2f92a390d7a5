/*
 * Drives the summary screen in three types: view, add and edit. The constructor assembles the list
 * the adapter shows (a title item built from the meeting fields, the caller's detail items, then a
 * trailing divider), wires every detail item back to this object, and stores a JSON snapshot of
 * the form in template. hasChanges compares a fresh SummaryTemplate.toJson against that snapshot;
 * this decides whether close exits at once or offers to publish, and whether an edit save submits
 * at all. Saving checks title and content, then either submits the edited FeedModel through the
 * handler or passes this object to onSaved. The activity must be bound through bindUi before the
 * top bar's buttons, the adapter or any save or close path runs, since they all call
 * getActivity().
 */
package com.velrizo.feed.vm;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.HeaderScrollListenableAdapter;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.feed.activity.SummaryActivity;
import com.velrizo.feed.model.SummaryTemplate;
import com.velrizo.feed.widget.SummaryDetailItemView;
import com.velrizo.feed.widget.SummaryTitleItemView;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.FeedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SummaryActivityViewModel implements IViewModel, SummaryDetailItemViewModel.ConcreteHandler, Cloneable {

    /**
     * In VIEW a title item gets limit -1, which matches the default limit in
     * SummaryDetailItemViewModel; every other type gets 16. How the limit is applied is left to
     * whatever reads getLimit.
     */
    public static void applyTitleType(Type type, SummaryTitleItemViewModel titleItem) {
        switch (type) {
            case VIEW:
                titleItem.setLimit(-1);
                break;
            default:
                titleItem.setLimit(16);
                break;
        }
    }

    public interface ConcreteHandler {
        IFeedItemViewModel submitFeedItem(SummaryActivityViewModel summaryActivityViewModel,
                                          FeedModel feedModel,
                                          IFeedItemViewModel feedItemViewModel,
                                          HttpCallback httpCallback);

        /**
         * 当用户保存后调用
         */
        void onSaved(SummaryActivityViewModel model);


        /**
         * SummaryFeedItemViewModel 触发操作时调用
         */
        void onFeedItemAction(SummaryFeedItemViewModel summaryFeedItemViewModel, FeedModel feedModel);
    }

    public enum TopBarStyle {
        TRANSPARENT,
        GRAY
    }

    public enum Type {
        VIEW, // 纯查看
        ADD, // 添加
        EDIT // 编辑
    }



    /**
     * The same list is handed to the adapter in getAdapter, so its order is the on-screen order:
     * title item first, then the caller's details, then the divider.
     */
    private List<IViewModel> items = new ArrayList<>();
    private TopBarViewModel topBar;
    /**
     * Final and taken once at the end of the constructor, so hasChanges always compares against
     * the form as first built, even after a successful edit submit.
     */
    private final String template;
    private ConcreteHandler handler;
    private final FeedModel feedModel;
    private SummaryTitleItemViewModel titleItem;
    private DividerViewModel divider;
    private HeaderScrollListenableAdapter<SummaryTitleItemView> adapter;
    private Type type;
    private SummaryActivity activity;
    private int mode;
    private SummaryFeedItemViewModel feedItem;
    /**
     * Only an item whose exact class is SummaryDetailItemViewModel qualifies, so subclasses such
     * as SummaryTitleItemViewModel never do; it stays null when the caller passes no plain detail
     * items.
     */
    private SummaryDetailItemViewModel firstDetail;

    public SummaryActivityViewModel(Type type, int mode,
                                    String meetingTitle, String meetingType, String date, String place,
                                    String role, List<SummaryDetailItemViewModel> items,
                                    ConcreteHandler handler, FeedModel feedModel) {
        this.type = type;
        this.mode = mode;
        this.handler = handler;
        this.feedModel = feedModel;

        this.items.clear();
        // The title item gets empty title and simplifiedTitle, meetingType as its hint and
        // meetingTitle as its content, which is what hasTitle checks later; role is stored as its
        // participants.
        titleItem = new SummaryTitleItemViewModel(
                "",
                "",
                meetingType,
                meetingTitle,
                date,
                place,
                role);
        applyTitleType(type, titleItem);
        // The title item is locked from editing in every type; only its limit depends on type.
        titleItem.setEditable(false);
        this.items.add(titleItem);
        this.items.addAll(items);

        // A 108 dp spacer in the white background color closes the list; its layout params class
        // is set to AbsListView.LayoutParams so it is laid out as a list row.
        divider = new DividerViewModel(UnitUtils.dipToPx(108.0), ResUtils.getColor(R.color.bg_white)).setLayoutParamsClass(AbsListView.LayoutParams.class);
        this.items.add(divider);

        // The loop covers the merged list, so the title item, being a SummaryDetailItemViewModel
        // subclass, also gets this object as handler and the screen type in place of its default
        // VIEW.
        for (IViewModel item : this.items) {
            if (item instanceof SummaryDetailItemViewModel) {
                SummaryDetailItemViewModel detailItemViewModel = ((SummaryDetailItemViewModel) item);
                detailItemViewModel.setHandler(this);
                detailItemViewModel.setType(type);
                if (firstDetail == null && detailItemViewModel.getClass() == SummaryDetailItemViewModel.class) {
                    firstDetail = detailItemViewModel;
                }
            }
        }

        // Taken after all setup so the snapshot matches the form as first shown; taking it earlier
        // would make an untouched form compare as changed.
        template = SummaryTemplate.toJson(this);
    }

    @Override
    public void bindUi(IUI ui) {
        setActivity((SummaryActivity) ui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    public void setActivity(SummaryActivity activity) {
        this.activity = activity;
    }

    public SummaryActivity getActivity() {
        return activity;
    }

    /**
     * This method also serves as the detail items' ConcreteHandler.release, so releasing any
     * detail item wired in the constructor refreshes the activity as well.
     */
    @Override
    public void release() {
        if (activity != null) {
            activity.onUiRefresh();
        }
    }

    public Type getType() {
        return type;
    }

    /**
     * Builds the top bar on the first call and caches it, so the style passed on later calls is
     * ignored. The style picks the icons, the text color and the mode (8 for TRANSPARENT, 0
     * otherwise), and for the default style a title item as well. The type then picks the buttons:
     * ADD and EDIT get close, a type-specific title and save; VIEW gets back plus the style's
     * title item, which stays null for TRANSPARENT.
     */
    public TopBarViewModel buildTopBar(TopBarStyle style) {
        if (null == topBar) {
            topBar = new TopBarViewModel();
            TopBarItemVM.TopBarTextItemVM topBarTitleItem = null;
            int leftIconId = R.drawable.icon_close_gray;
            int rightIconId = R.drawable.icon_save_blue;
            int backIconId = R.drawable.icon_back_gray;
            // Assigned in both branches of the style switch, so it is set before the ADD and EDIT
            // titles use it.
            int color;
            // This local shadows the mode field; it only feeds topBar.setMode.
            int mode = 0;

            switch (style) {
                case TRANSPARENT:
                    mode = 8;
                    leftIconId = R.drawable.icon_close_white;
                    rightIconId = R.drawable.icon_save_white;
                    backIconId = R.drawable.icon_back_white;
                    color = ResUtils.getColor(R.color.text_white);
                    break;
                default:
                    color = ResUtils.getColor(R.color.text_valid);
                    topBarTitleItem = new TopBarItemVM.TopBarTextItemVM("会议纪要");
                    break;
            }

            switch (type) {
                case EDIT:
                case ADD:
                    TopBarItemVM.TopBarIconItemVM left = new TopBarItemVM.TopBarIconItemVM(leftIconId, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In ADD and EDIT, close goes through the activity's back handling,
                            // unlike the VIEW back button below, which calls finish directly.
                            getActivity().onBackPressed();
                        }
                    });
                    topBar.setLeftItem(left);

                    // ADD and EDIT replace the style's title item, so the default-style title only
                    // appears in VIEW.
                    topBarTitleItem = new TopBarItemVM.TopBarTextItemVM(
                            type == Type.ADD ? "添加会议纪要" : "修改会议纪要",
                            color, null);
                    topBar.setTitleItem(topBarTitleItem);

                    TopBarItemVM.TopBarIconItemVM right = new TopBarItemVM.TopBarIconItemVM(rightIconId, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            save();
                        }
                    });
                    topBar.setRightItem(right);
                    break;
                default:
                    left = new TopBarItemVM.TopBarIconItemVM(backIconId, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                    topBar.setLeftItem(left);
                    topBar.setTitleItem(topBarTitleItem);
                    break;
            }

            topBar.setMode(mode);
        }

        return topBar;
    }

    /**
     * The checks run in order: empty title, then no non-empty detail content, each reported in an
     * information dialog; an EDIT whose form still matches the template leaves through
     * onBackPressed with no request; anything else goes to submit. Example: an ADD with a title
     * but every detail empty stops at the second check.
     */
    private void save() {
        AppDebugLog.logMarker("save() called with: mItemViewModelList = [" + items.toString() + "]");
        // The keyboard is hidden before any dialog is shown or the screen is left.
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        if (!hasTitle()) {
            InformAlertDialog.show(getActivity(), "请输入会议纪要标题");
        } else if (!hasContent()) {
            InformAlertDialog.show(getActivity(), "请输入内容");
        } else if (type == Type.EDIT && !hasChanges()) {
            getActivity().onBackPressed();
        } else {
            submit();
        }
    }

    /**
     * EDIT shows a progress indicator, writes the new JSON into the shared feedModel before the
     * request, and puts the old content back on failure. ADD and VIEW make no request here: they
     * pass this object to handler.onSaved and then finish.
     */
    private void submit() {
        switch (type) {
            case EDIT:
                getActivity().showCentralProgress("");
                String content = SummaryTemplate.toJson(this);
                String oldContent = feedModel.getContent();
                // 更新Feed内容
                feedModel.setContent(content);

                // The handler returns the feed item view model it used; when that is a
                // SummaryFeedItemViewModel it becomes feedItem, so a later submit passes it back
                // in.
                IFeedItemViewModel vm = handler.submitFeedItem(this, feedModel, feedItem, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The callback can arrive after the screen is gone, so UI work, and on
                        // failure the restore of oldContent, run only while the activity reports
                        // isAlive.
                        if (getActivity().isAlive()) {
                            getActivity().dismissCentralProgress();
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        if (getActivity().isAlive()) {
                            getActivity().dismissCentralProgress();
                            // 还原状态
                            feedModel.setContent(oldContent);
                            HttpErrorHandler.showErrorDialog(getActivity().getActivity2(), error);
                        }
                    }
                });

                if (vm != null && vm instanceof SummaryFeedItemViewModel) {
                    feedItem = ((SummaryFeedItemViewModel) vm);
                }
                break;
            default:
                handler.onSaved(this);
                getActivity().finish();
                break;
        }
    }

    /**
     * Finishes at once when the form still matches the template; otherwise it asks whether to
     * publish.
     */
    public void close() {
        if (!hasChanges()) {
            getActivity().finish();
        } else {
            showUnsavedDialog();
        }
    }

    /**
     * The positive button reruns save, so title and content checks still apply; the neutral button
     * finishes without saving, and the negative button has no listener of its own here. The
     * message wording depends only on whether the type is ADD.
     */
    private void showUnsavedDialog() {
        String msg = type == Type.ADD ? "添加" : "修改";
        msg = "您" + msg + "的会议纪要尚未发布，需要发布吗？";

        AlertDialogVM dialogVM = new AlertDialogVM()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setMessage(msg)
                .setPositiveButtonText("发布", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        save();
                    }
                })
                .setNegativeButtonText("取消")
                .setNeutralButton(new AlertDialogVM.AlertDialogButtonVM("放弃", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String eventListInfo) {
                        getActivity().finish();
                    }
                }));
        // Reads the activity field directly where other paths call getActivity(); both return the
        // same field.
        activity.showAlertDialog2(dialogVM);
    }

    /**
     * Compares whole serialized strings, so any difference in toJson output counts as a change.
     */
    private boolean hasChanges() {
        return !SummaryTemplate.toJson(this).equals(template);
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(titleItem.getContent());
    }

    /**
     * Returns true at the first detail item with non-empty content. The title item is excluded by
     * identity, because as a subclass it passes the instanceof check; the divider is not a detail
     * item and is skipped. Example: details with contents "" and "x" give true at the second.
     */
    private boolean hasContent() {
        boolean hasContent = false;
        for (IViewModel i : items) {
            if (i instanceof SummaryDetailItemViewModel && i != titleItem) {
                if (!TextUtils.isEmpty(((SummaryDetailItemViewModel) i).getContent())) {
                    hasContent = true;
                    break;
                }
            }
        }
        return hasContent;
    }

    public SummaryDetailItemViewModel getTitleItem() {
        return titleItem;
    }

    public List<IViewModel> getItems() {
        return items;
    }

    /**
     * Created on the first call and reused afterwards; it shares the items list, so changes to
     * that list reach the same adapter. The first call needs a bound activity for getActivity2.
     * The map pairs each view model class with its row view class.
     */
    public HeaderScrollListenableAdapter<SummaryTitleItemView> getAdapter() {
        if (adapter == null) {
            HashMap factoryMap = new HashMap<>();
            factoryMap.put(SummaryTitleItemViewModel.class, SummaryTitleItemView.class);
            factoryMap.put(SummaryDetailItemViewModel.class, SummaryDetailItemView.class);
            factoryMap.put(DividerViewModel.class, DividerView.class);
            adapter = new HeaderScrollListenableAdapter<SummaryTitleItemView>(getActivity().getActivity2(), items, factoryMap) {
                @Override
                public IViewModel getHeaderModel() {
                    // Exposes the title item as the header model that
                    // HeaderScrollListenableAdapter works with.
                    return getHeaderTitleItem();
                }

                public SummaryTitleItemViewModel getHeaderTitleItem() {
                    return titleItem;
                }
            };
        }
        return adapter;
    }

    /**
     * Detail items call this from onItemClick because the constructor made this object their
     * handler; it opens the activity's edit panel for that item.
     */
    @Override
    public void onDetailChanged(SummaryDetailItemViewModel summaryDetailItemViewModel) {
        getActivity().showEditPanel(summaryDetailItemViewModel);
    }

    public int getMode() {
        return mode;
    }

    public void setHandler(ConcreteHandler handler) {
        this.handler = handler;
    }

    public DividerViewModel getDivider() {
        return divider;
    }

    public SummaryFeedItemViewModel getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(SummaryFeedItemViewModel feedItem) {
        this.feedItem = feedItem;
    }

    public SummaryDetailItemViewModel getFirstDetail() {
        return firstDetail;
    }
}
