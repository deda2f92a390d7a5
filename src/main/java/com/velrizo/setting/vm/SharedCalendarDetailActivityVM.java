/*
 * Backs the shared calendar detail screen: it turns a calendar channel and its members into list
 * rows, and handles role changes, member removal, invitations, sharing and quitting through
 * CalendarManager requests. The constructor first shows the members cached locally, then asks the
 * server for the member list, and fetches an invite image in the background. Member changes send a
 * request first; only on success are they saved through CalendarManager and shown again, either by
 * passing the new list to updateChannel or by rereading the cache. The channel and members fields
 * are shared state read by most actions. The attached SharedCalendarDetailActivity is reached by
 * casting the list UI or the host activity.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.AddGroupMemberActivity;
import com.velrizo.attendee.vm.GroupTextInfoViewModel;
import com.velrizo.attendee.widget.TextInfoPlainStyleView;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.fp.ElementFilter;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.shareadapter.SharedCalendarShareFactory;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.editevent.widget.ChooseCalendarGroupTitleDetailStyleView;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarChannelMemberModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.ContactEntity;
import com.velrizo.moment.vm.ColorButtonViewModel;
import com.velrizo.moment.vm.abs.AbsWithTitleBottomListPanelVM;
import com.velrizo.setting.activity.EditSharedCalendarActivity;
import com.velrizo.setting.activity.SharedCalendarDetailActivity;
import com.velrizo.setting.widget.SharedCalendarMemberItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the row view models in the inherited items list and rebuilds all of them from channel and
 * members on every update.
 */
public class SharedCalendarDetailActivityVM extends BaseListViewModel {

    /**
     * One shared instance is used for every plain divider row, so buildItems can find a trailing
     * divider by identity; the 56dp spacer at the end is a separate instance and is never matched.
     */
    private static final DividerViewModel divider = DividerViewModel.Factory.create(DividerViewModel.Factory.Option.PLAIN_LINE_HALF);
    private CalendarChannelModel channel;
    private BottomBarViewModel bottomBar;
    private String shareImageUrl;
    /**
     * Replaced as a whole by updateChannel and read by removeMember, saveMembers and the invite
     * picker filter; it may hold entries that are not displayed, such as status -2 after a
     * removal.
     */
    public List<CalendarChannelMemberModel> members;
    /**
     * Records that a spinner is due while no UI is attached, so attachActivity can show it once a
     * UI arrives.
     */
    private boolean loading;
    //判断当前用户是否具有编辑共享日历权限
    private boolean editable;

    /**
     * loadChannel must run first: it sets channel and members, which loadMembers and
     * loadShareImage both read.
     */
    public SharedCalendarDetailActivityVM(CalendarChannelModel model) {
        // Taken from the model passed in and never updated, so the Edit top bar item and the
        // clickable member rows stay as they were decided here, even after onResume reloads the
        // channel.
        editable = model.hasFullRole();
        loadChannel(model);
        loadMembers();
        // Preloads the invite image so that sharing can open at once; a failure is ignored here,
        // leaving shareImageUrl empty so shareCalendar tries again when it is needed.
        loadShareImage(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only the URI is kept, not the bitmap; hasShareImage checks that this string is
                // non-empty.
                shareImageUrl = imageUri;
            }
        });
    }

    /**
     * Maps each row view model class to the view class that draws it; a row whose class is missing
     * from this map has no view to use.
     */
    protected MultiTypeAdapter buildAdapter(Activity activity) {
        Map layoutRules = new HashMap<>();
        layoutRules.put(GroupTextInfoViewModel.class, TextInfoPlainStyleView.class);
        layoutRules.put(DividerViewModel.class, DividerView.class);
        layoutRules.put(SimpleTextViewModel.class, ChooseCalendarGroupTitleDetailStyleView.class);
        layoutRules.put(SharedCalendarMemberItemViewModel.class, SharedCalendarMemberItemView.class);
        return new MultiTypeAdapter<>(activity, items, layoutRules);
    }

    @Override
    public void bindUi(IUI ui) {
        // Both UI entry points go through attachActivity, so the UI must be a
        // SharedCalendarDetailActivity or the cast throws ClassCastException.
        attachActivity((SharedCalendarDetailActivity) ui);
    }

    @Override
    public void setListUi(ListUI ui) {
        // Same path as bindUi, so the pending spinner check runs whichever way the UI is attached.
        attachActivity((SharedCalendarDetailActivity) ui);
    }

    public void attachActivity(SharedCalendarDetailActivity activity) {
        // The previous UI is read before it is replaced, so the spinner is shown only when going
        // from no UI to a UI, not when one UI replaces another.
        SharedCalendarDetailActivity activity1 = (SharedCalendarDetailActivity) listUi;
        super.setListUi((ListUI) activity);
        // show the pending loading state once a UI gets attached
        if ((activity1 == null) && (activity != null) && loading) {
            ((SharedCalendarDetailActivity) getListUi()).showCentralProgress("");
        }
    }

    private void loadMembers() {
        // The spinner is shown only when there are no cached members yet; a list already on screen
        // is refreshed without blocking it.
        boolean loaded = members.isEmpty();
        if (loaded) {
            if (isUiAttached()) {
                getBaseActivity().showCentralProgress("");
            } else {
                loading = true;
            }
        }
        // Requests page 1 with a page size of 10000, so the whole member list arrives in one
        // response.
        CalendarManager.getInstance().getSharedCalendarChannelMembersRequest(channel.getCalendarId(),
                10000, 1, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // Clears whichever loading state was set: the spinner if a UI is attached,
                        // otherwise the pending flag.
                        if (isUiAttached()) {
                            getBaseActivity().dismissCentralProgress();
                        } else {
                            loading = false;
                        }
                        // A response without a "result" array changes nothing, so the cached rows
                        // stay on screen.
                        JSONArray array = responseObject.optJSONArray("result");
                        if (array != null) {
                            List<CalendarChannelMemberModel> memberModels = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    memberModels.add(new CalendarChannelMemberModel(object));
                                }
                            }
                            // Sorted by the members' natural order before saving, so the cache and
                            // the screen hold the same order.
                            Collections.sort(memberModels);
                            CalendarManager.getInstance().saveSharedCalendarChannelMembers(channel.getCalendarId(), memberModels);
                            updateChannel(channel, memberModels);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        // On failure the cached rows stay as they are and the error is only
                        // logged, with no dialog shown.
                        if (isUiAttached()) {
                            getBaseActivity().dismissCentralProgress();
                        } else {
                            loading = false;
                        }
                        HttpErrorHandler.logError(error);
                    }
                });
    }

    /**
     * Reads members from the local cache only and makes no request; onResume and a successful role
     * change rely on this to show what was just saved.
     */
    public void loadChannel(CalendarChannelModel channel) {
        loadLocalMembers(channel);
    }


    private void loadLocalMembers(CalendarChannelModel channel) {
        // The list from the cache is sorted in place and then becomes the members field itself.
        List<CalendarChannelMemberModel> memberModels = CalendarManager.getInstance().getSharedCalendarChannelMembers(channel.getCalendarId());
        Collections.sort(memberModels);
        updateChannel(channel, memberModels);
    }

    /**
     * Sets channel and members before building the rows, so click listeners created in buildItems
     * and later actions see the same list. The items are cleared and filled again rather than
     * changed one by one, and then the base class release() is called.
     */
    private void updateChannel(CalendarChannelModel channel, List<CalendarChannelMemberModel> memberModels) {
        this.channel = channel;
        this.members = memberModels;
        List<IViewModel> viewModels = buildItems(channel, memberModels);
        items.clear();
        items.addAll(viewModels);
        release();
    }

    /**
     * Row order: name, divider, optional intro and divider, colour, member header, divider, then
     * each shown member followed by a divider, with the last divider dropped and a 56dp spacer
     * added. Example: an intro and members with status 1 role 10, status 1 role 2 and status 0
     * role 2 give 10 rows before the spacer (11 in all), and the header counts 2.
     */
    private List<IViewModel> buildItems(CalendarChannelModel channel, List<CalendarChannelMemberModel> memberModels) {
        int size = memberModels.size();
        // Capacity 9 + 2 per member covers the fixed rows plus a row and a divider for each
        // member, so the list seldom grows.
        List<IViewModel> list = new ArrayList<>(9 + size * 2);
        list.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.name), channel.getSummary()));
        list.add(divider);
        String description = channel.getIntroduction();
        if (!TextUtils.isEmpty(description)) {
            list.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.intro), description));
            list.add(divider);
        }
        // The colour row shows a 10dp by 10dp oval filled with the channel colour instead of text.
        IViewModel colorViewModel = new GroupTextInfoViewModel("颜色", ViewUtils.createSizedOval(channel.getColorInt(), UnitUtils.dipToPx(10.0), UnitUtils.dipToPx(10.0)));
        list.add(colorViewModel);
        // Created with no text because the member count is known only after the loop; its text is
        // set once the loop ends.
        SimpleTextViewModel membersViewModel = new SimpleTextViewModel(null);
        list.add(membersViewModel);
        list.add(divider);
        int count = 0;
        for (CalendarChannelMemberModel member : memberModels) {
            // Only members with status 1 are shown and counted; -2 (removed by removeMember) and
            // other statuses are skipped.
            if (member.getMemberStatus() == 1) {
                count++;
                SharedCalendarMemberItemViewModel itemViewModel;
                // Role 10 gets a label and no click listener, so it cannot be changed from here;
                // roles 5 and 2 open the role panel only when editable is true.
                switch (member.getMemberRole()) {
                    case 10:
                        itemViewModel = new SharedCalendarMemberItemViewModel(member.getAvatar(), member.getName(), "创建者", null);
                        break;
                    case 5:
                        itemViewModel = new SharedCalendarMemberItemViewModel(member.getAvatar(), member.getName(), "管理员", editable ? new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRolePanel(member);
                            }
                        } : null);
                        break;
                    case 2:
                        itemViewModel = new SharedCalendarMemberItemViewModel(member.getAvatar(), member.getName(), "成员", editable ? new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRolePanel(member);
                            }
                        } : null);
                        break;
                    default:
                        // An unknown role adds no row, and count-- undoes the increment so the
                        // header counts only the rows shown.
                        itemViewModel = null;
                        count--;
                        AppDebugLog.logSharedCalendar("encounter a not-member person!");
                }
                if (itemViewModel != null) {
                    list.add(itemViewModel);
                    list.add(divider);
                }
            }

        }
        membersViewModel.setText("共享日历成员 (" + count + ")");
        // Uses == on the shared divider so only a plain divider is dropped; with no shown members
        // this drops the divider after the header.
        if (!list.isEmpty() && list.get(list.size() - 1) == divider) list.remove(list.size() - 1);
        list.add(new DividerViewModel(UnitUtils.dipToPx(56.0)));
        return list;
    }

    private void addSampleItems() {
        items.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.name), "周末打球小分队"));
        items.add(divider);
        items.add(new GroupTextInfoViewModel(ResUtils.getString(R.string.intro), "知春路周边周末户外活动安排突发发发高频铺弩炮丷铺弩炮punctuationpunctuation 铺弩炮弩炮- )(f@#w 宽度杜夫人与辅导人因违反"));
        items.add(divider);
        IViewModel colorViewModel = new GroupTextInfoViewModel("颜色", ImageUtils.tintDrawable(ResUtils.getDrawable(R.drawable.icon_dot), ResUtils.getColor(R.color.event_type_purple_1)));
        items.add(colorViewModel);
        items.add(new SimpleTextViewModel("共享日历成员 (8)"));
        items.add(divider);
        items.add(new SharedCalendarMemberItemViewModel(AccountManager.getAvatarUrl(ApplicationUtils.getAppContext()),
                "示例用户 | 示例用户 | 示例用户 | 示例用户 | 示例用户 | ", "创建者", null));
        items.add(divider);
        items.add(new SharedCalendarMemberItemViewModel(AccountManager.getAvatarUrl(ApplicationUtils.getAppContext()),
                "张三", "管理员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRolePanel(null);
            }
        }));
        items.add(divider);
        items.add(new SharedCalendarMemberItemViewModel(AccountManager.getAvatarUrl(ApplicationUtils.getAppContext()),
                "李四", "成员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRolePanel(null);
            }
        }));
        items.add(divider);
        items.add(new SharedCalendarMemberItemViewModel(AccountManager.getAvatarUrl(ApplicationUtils.getAppContext()),
                "Alex", "成员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRolePanel(null);
            }
        }));
        items.add(new DividerViewModel(UnitUtils.dipToPx(56.0)));
    }

    /**
     * Offers three actions plus cancel, mapped to role codes 5, 2 and -1, where -1 means removal.
     * The member's name is shortened with StringUtils.truncateToLength(name, 15) before it goes
     * into the title.
     */
    private void showRolePanel(final CalendarChannelMemberModel member) {
        String name = member.getName();
        String title = String.format(Locale.getDefault(), "设置%s的权限", StringUtils.truncateToLength(name, 15));
        // The panel is created before its choices so the cancel listener can hold panelVM and
        // close its own panel.
        final AbsWithTitleBottomListPanelVM panelVM = new WithTitleBottomRoleChoicesPanelVM(title, null);
        List<IViewModel> itemsList = Arrays.asList((IViewModel)
                new VerticalTitleAndDescTextViewModel("管理员", "权限：查看和更改日程信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyRole(member, 5);
                    }
                }),
                new VerticalTitleAndDescTextViewModel("成员", "权限：仅查看日程信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyRole(member, 2);
                    }
                }),
                new VerticalTitleAndDescTextViewModel("删除成员", "从共享日历中删除该成员", ResUtils.getColor(R.color.text_red),
                        ResUtils.getColor(R.color.text_desc_gray), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyRole(member, -1);
                    }
                }),
                new ColorButtonViewModel("取消", ResUtils.getColor(R.color.text_valid), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelVM.getPanel().dismiss();
                    }
                }));
        // Choices must be set before the panel is handed to the activity to show.
        panelVM.setChoices(itemsList);
        ((SharedCalendarDetailActivity) getListUi()).showBottomListPanel(panelVM);
    }

    /**
     * The panel is closed first, so the confirm dialog or the progress spinner that follows is not
     * covered by it.
     */
    private void applyRole(CalendarChannelMemberModel member, int role) {
        ((SharedCalendarDetailActivity) getListUi()).dismissBottomListPanel();
        changeRole(member, role);
    }

    // role -1 removes the member from the shared calendar
    private void changeRole(CalendarChannelMemberModel member, int role) {
        // Choosing the role the member already holds sends no request and shows nothing.
        if (role == member.getMemberRole()) return;
        if (role == -1) {
            confirmRemoveMember(member);
        } else {
            setMemberRole(member, role);
        }
    }

    /**
     * Removal happens only from the positive button; the dialog is dismissed before the request
     * starts.
     */
    private void confirmRemoveMember(final CalendarChannelMemberModel member) {
        getBaseActivity().showAlertDialog(new AlertDialogVM()
                .setTitle((CharSequence) "确认删除？")
                .setNegativeButtonText(ResUtils.getString(R.string.cancel))
                .setPositiveButtonText("确定", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        dialog.dismiss();
                        removeMember(member);
                    }
                }));
    }

    private void removeMember(final CalendarChannelMemberModel member) {
        // The status is saved and set to -2 on the member object inside members, so the list sent
        // below already marks the removal. On failure the saved status is written back.
        final int prevRole = member.getMemberStatus();
        member.setMemberStatus(-2);
        getBaseActivity().showCentralProgress("");
        // The whole members list is sent, not just the removed member.
        CalendarManager.getInstance().saveSharedCalendarChannelMembersRequest(channel.getCalendarId(), members,
                new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        getBaseActivity().dismissCentralProgress();
                        //本地保存
                        CalendarManager.getInstance().saveSharedCalendarChannelMembers(channel.getCalendarId(), members);
                        // The -2 entry stays in members but is no longer drawn, because buildItems
                        // shows only status 1.
                        updateChannel(channel, SharedCalendarDetailActivityVM.this.members);
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        getBaseActivity().dismissCentralProgress();
                        member.setMemberStatus(prevRole);
                        HttpErrorHandler.showErrorDialogWithTitle(getHostActivity(), "删除失败", error);
                    }
                });
    }

    /**
     * The new role is written to the member object before the request. On failure only that field
     * is set back; the rows were not rebuilt in the meantime, so the screen still shows the old
     * role.
     */
    private void setMemberRole(final CalendarChannelMemberModel member, final int role) {
        getBaseActivity().showCentralProgress("");
        final int prevRole = member.getMemberRole();
        member.setMemberRole(role);
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().modifyMemberAuthorityRequest(channel.getCalendarId(), member, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                getBaseActivity().dismissCentralProgress();
                //本地保存
                CalendarManager.getInstance().saveSharedCalendarChannelMember(channel.getCalendarId(), member);
                InformAlertDialog.show(getHostActivity(), "设置成功");
                loadChannel(channel);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialogWithTitle(getHostActivity(), "设置失败", error);
                member.setMemberRole(prevRole);
            }
        });
    }

    @Override
    public Integer getBackgroundColor() {
        return ResUtils.getColor(R.color.bg_gray);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        return buildAdapter(activity);
    }

    /**
     * Built on the first call and cached; when editable is false the right item is null, so no
     * Edit action is shown.
     */
    @Override
    public TopBarViewModel createTopBarViewModel() {
        if (topBarViewModel == null) {
            TopBarItemVM.TopBarTextItemVM rightItem = editable ? new TopBarItemVM.TopBarTextItemVM("编辑", ResUtils.getColor(R.color.text_blue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editCalendar();
                }
            }) : null;
            topBarViewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "共享日历详情", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().onBackPressed();
                }
            }, null);
            topBarViewModel.setRightItem(rightItem);
        }
        return topBarViewModel;
    }

    private void editCalendar() {
        // Does nothing while channel is null; otherwise the edit screen is started from a view
        // model built from the current channel.
        if (channel != null) {
            EditSharedCalendarActivity.start(getHostActivity(), EditSharedCalendarActivityVM.fromChannelModel(channel));
        }
    }

    private void openEditDemoActivity() {
        EditSharedCalendarActivity.start(getHostActivity(), new EditSharedCalendarActivityVM("测试的日历名字", "测试的日历描述",
                ResUtils.getColor(R.color.event_type_purple_1)));
    }

    /**
     * Built once from the channel held on the first call: full role gets the invite button, any
     * other role gets the red quit button. Later changes to the channel do not rebuild it.
     */
    @Override
    public BottomBarViewModel getBottomBarViewModel() {
        if (bottomBar == null) {
            bottomBar = new BottomBarViewModel();
            bottomBar.setVisible(true);
            if (channel.hasFullRole()) {
                bottomBar.setStyle(BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS);
                bottomBar.addItem(new BottomBarViewModel.IconTextButtonItemVM(
                        new TintDrawableResVM(R.drawable.icon_people_plus, ResUtils.getColor(R.color.icon_blue)),
                        "邀请共享成员", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onInviteClick();
                    }
                }));
            } else {
                bottomBar.setStyle(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);
                bottomBar.addItem(new BottomBarViewModel.FullColorButtonItemVM("退出共享日历",
                        ResUtils.getColor(R.color.text_red), ResUtils.getColor(R.color._95_percent_white), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmQuit();
                    }
                }));
            }
        }
        return bottomBar;
    }

    private void confirmQuit() {
        showQuitDialog();
    }

    /**
     * The message includes the channel summary; quitting starts from the positive button.
     */
    private void showQuitDialog() {
        ((SharedCalendarDetailActivity) getListUi()).showAlertDialog(
                new AlertDialogVM().setMessage(String.format("确定退出共享日历『%s』", channel.getSummary()))
                        .setNegativeButtonText("取消").setPositiveButtonText("确定", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        quitCalendar();
                        dialog.dismiss();
                    }
                }));

    }

    /**
     * On success the local notification record for this calendar is deleted and the screen closes.
     * On failure the screen stays open and an error dialog is shown.
     */
    private void quitCalendar() {
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().quitSharedCalendarChannel(channel.getCalendarId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                getBaseActivity().dismissCentralProgress();
                CalendarManager.getInstance().deleteSharedCalendarChannelNotify(channel.getCalendarId());
                getHostActivity().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialogWithTitle(getHostActivity(), "退出共享日历失败", error);
            }
        });
    }

    private void onInviteClick() {
        shareCalendar();
    }

    /**
     * Rereads the channel from the cache on every resume. If the cache no longer has it, for
     * example after the calendar was left or deleted elsewhere, the screen closes; otherwise the
     * rows are rebuilt from cached members.
     */
    @Override
    public void onResume() {
        if (channel != null) {
            channel = CalendarManager.getInstance().getSharedCalendarChannel(channel.getCalendarId());
            if (channel == null) {
                getHostActivity().finish();
            } else {
                loadChannel(channel);
            }
        }
    }

    /**
     * Opens the share sheet at once when an image URL is already cached. Otherwise it shows a
     * spinner, loads the image, caches the URL and then opens the sheet; on failure it shows a
     * toast.
     */
    private void shareCalendar() {
        if (hasShareImage()) {
            showShareSheet(shareImageUrl);
        } else {
            getBaseActivity().showCentralProgress(ResUtils.getString(R.string.generating_qr_code_4_u));
            loadShareImage(new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    getBaseActivity().dismissCentralProgress();
                    shareImageUrl = imageUri;
                    showShareSheet(imageUri);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    getBaseActivity().dismissCentralProgress();
                    ViewUtils.showShortToast(ResUtils.getString(R.string.fetch_invite_card_qrcode_failed__plz_check_network_and_try_again));
                }
            });
        }
    }

    /**
     * Assumes the host activity is a BaseActivity; the spinners and dialogs in this class are
     * reached through this cast.
     */
    private BaseActivity getBaseActivity() {
        return ((BaseActivity) getHostActivity());
    }

    /**
     * An empty or null URL both count as not loaded, so a failed preload leads to a new load.
     */
    private boolean hasShareImage() {
        return !TextUtils.isEmpty(this.shareImageUrl);
    }

    /**
     * When the share choice is confirmed, opens a contact picker configured for shared calendar
     * invites; contacts it returns go to addMembers.
     */
    protected void showShareSheet(String shareImageUrl) {
        ((SharedCalendarDetailActivity) getListUi()).showSharePanel(SharedCalendarShareFactory.createSharePanel(channel.getSummary(), shareImageUrl,
                new ShareWayChoiceViewModel.ConcreteHandler() {

                    @Override
                    public void onConfirm() {
                        AddParticipantFragmentVM participantVM = new AddParticipantFragmentVM(false, AddParticipantFragmentVM.InviteType.SHARED_CALENDAR) {
                            // Back closes the picker and reports the key as handled.
                            @Override
                            public boolean handleBackKey() {
                                // Back closes the picker and counts as handled.
                                getUi().getHostActivity().finish();
                                return true;
                            }

                            @Override
                            public CharSequence getTitle() {
                                return "共享日历邀请确认";
                            }

                            @Override
                            public void setParticipants(Collection<? extends ContactEntity> participants) {
                                // A null or empty selection does nothing and leaves the picker
                                // open.
                                if (participants != null && !participants.isEmpty()) {
                                    if (!NetworkUtils.checkNetwork(SharedCalendarDetailActivityVM.this.getHostActivity())) {
                                        SharedCalendarDetailActivityVM.this.addMembers(participants);
                                        getUi().getHostActivity().finish();
                                    }
                                }
                            }
                        };
                        // contacts that are already members are hidden from the picker
                        final Set<Long> memberIds = new HashSet<>(SharedCalendarDetailActivityVM.this.members.size());
                        for (CalendarChannelMemberModel member : SharedCalendarDetailActivityVM.this.members) {
                            // Statuses -1 and 1 count as already in the calendar. Status -2, set
                            // by removeMember, is not listed, so removed members can be picked
                            // again.
                            switch (member.getMemberStatus()) {
                                case -1:
                                case 1:
                                    memberIds.add(member.getServerId());
                                    break;
                            }
                        }
                        participantVM.setFilter(new ElementFilter<ContactEntity>() {
                            @Override
                            public boolean accept(ContactEntity element) {
                                // Keeps a contact only when its server id is not among the ids
                                // collected above.
                                return !memberIds.contains(element.getServerId());
                            }
                        });
                        AddGroupMemberActivity.start(SharedCalendarDetailActivityVM.this.getHostActivity(), participantVM);
                    }
                }
        ));

    }

    /**
     * saveMembers runs inside the background step of a DBAsyncTask; the spinner is shown here,
     * before the task starts.
     */
    private void addMembers(final Collection<? extends ContactEntity> contacts) {
        getBaseActivity().showCentralProgress("");
        new DBAsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                saveMembers(contacts);
                return null;
            }
        }.execute();
    }

    /**
     * Each contact becomes a member of this calendar with status 1 and role 2. Existing entries
     * with the same server id are dropped, the new entries are added, and the merged list is
     * sorted and sent. Example: members A (role 10) and B (status -2), inviting B and C, give A
     * plus new entries for B and C, each with role 2. On failure members is left unchanged, since
     * merged is a separate list.
     */
    @WorkerThread
    private void saveMembers(Collection<? extends ContactEntity> contacts) {
        List<CalendarChannelMemberModel> newMembers = new ArrayList<>();
        Set<Long> ids = new HashSet<>(contacts.size());
        for (ContactEntity contact : contacts) {
            CalendarChannelMemberModel member = new CalendarChannelMemberModel(contact);
            member.setCalendarId(channel.getCalendarId());
            member.setMemberStatus(1);
            member.setMemberRole(2);
            newMembers.add(member);
            ids.add(contact.getServerId());
        }
        final List<CalendarChannelMemberModel> merged = new ArrayList<>();
        merged.addAll(members);
        // drop existing entries of invited contacts, they are replaced by the new ones
        for (int i = merged.size() - 1; i > -1; i--) {
            if (ids.contains(merged.get(i).getServerId())) {
                merged.remove(i);
            }
        }
        merged.addAll(newMembers);
        Collections.sort(merged);
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().saveSharedCalendarChannelMembersRequest(channel.getCalendarId(), merged, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                getBaseActivity().dismissCentralProgress();
                // Saved locally only after the server accepts the list, then shown through
                // updateChannel, which also makes merged the new members list.
                CalendarManager.getInstance().saveSharedCalendarChannelMembers(channel.getCalendarId(), merged);
                updateChannel(channel, merged);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialogWithTitle(getHostActivity(), "添加失败", error);
            }
        });
    }

    /**
     * Asks the server for an invite URL, then loads that image with ImageLoader using a copy of
     * the plain options. With no channel it does nothing and the listener is never called, so
     * callers waiting on it keep their spinner.
     */
    private void loadShareImage(final ImageLoadingListener listener) {
        if (channel != null) {
            CalendarManager.getInstance().getSharedCalendarChannelInviteUrlRequest(channel.getCalendarId(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject responseObject) {
                    String url = responseObject.optString("url");
                    // An empty "url" starts no image load and is reported through onLoadingFailed.
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadImage(url, ImageConfig.getPlainOptionsCopy(), listener);
                    } else if (listener != null) {
                        listener.onLoadingFailed(null, null, null);
                    }
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    // A request failure is logged and passed on as onLoadingFailed with null
                    // arguments, so callers must not read those arguments.
                    HttpErrorHandler.logError(error);
                    if (listener != null) listener.onLoadingFailed((String) null, (View) null, (FailReason) null);
                }
            });
        }
    }
}
