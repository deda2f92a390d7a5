/*
 * Drives the add-friend screen's list. A lazily created multi-type adapter maps each row view
 * model class to a view class and shows the shared items list. buildItems fills that list with a
 * top divider, two invite rows, a section header, and then either recommendation rows or one
 * empty-state row. loadRecommendations reads stored recommendation JSON into the recommendations
 * field, so it must run before buildItems for those rows to appear. The contact invite row opens a
 * phone-contacts fragment backed by the view model that loadPhoneContacts creates, and the WeChat
 * row shares an invite link.
 */
package com.velrizo.setting.vm;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.thirdparty.wechat.Wechat;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.listview.ListMultiTypeAdapter;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.models.RecommendationContactModel;
import com.velrizo.setting.activity.AddFriendActivity;
import com.velrizo.setting.fragment.AddFromPhoneFragment;
import com.velrizo.setting.widget.AddFriendEmptyView;
import com.velrizo.setting.widget.InviteFriendItemView;
import com.velrizo.setting.widget.RecommListItemView;
import com.velrizo.setting.widget.SimpleTextView;
import com.velrizo.setting.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendActivityViewModel implements IViewModel {

    private ListMultiTypeAdapter<IViewModel> adapter;
    private AddFriendActivity activity;
    /**
     * Row models in display order. buildItems clears and refills this same list object instead of
     * replacing it, so the list handed to the adapter in createAdapter stays the one being
     * updated.
     */
    private List<IViewModel> items = new ArrayList<>();
    private DividerViewModel topDivider;
    private DividerViewModel thinDivider;
    private InviteFriendItemViewModel contactInviteViewModel;
    private InviteFriendItemViewModel wechatInviteViewModel;
    private AddFriendEmptyViewModel emptyViewModel;
    /**
     * Starts empty and is replaced only when loadRecommendations finds a stored array;
     * addRecommendedFriends writes it back to storage.
     */
    private List<RecommendationContactModel> recommendations = new ArrayList<>();
    /**
     * Null until loadPhoneContacts runs; openPhoneFragment passes whatever it holds to each new
     * fragment.
     */
    private AddFromPhoneViewModel phoneViewModel;
    private AddFromPhoneFragment phoneFragment;

    @Override
    public void bindUi(IUI ui) {
        setActivity((AddFriendActivity) ui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    public AddFriendActivity getActivity() {
        return activity;
    }

    public void setActivity(AddFriendActivity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the rows from the current recommendations and, when an activity is bound, tells the
     * adapter to redraw. getAdapter creates the adapter on first use, and that itself builds the
     * rows once more.
     */
    @Override
    public void release() {
        buildItems();
        if (getActivity() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public ListMultiTypeAdapter<IViewModel> getAdapter() {
        if (adapter == null) {
            createAdapter();
        }
        return adapter;
    }

    /**
     * Creates a fresh phone view model and starts a background contact load right away, then syncs
     * local contacts. The sync's completion triggers a second load, so contacts can show before
     * the sync finishes.
     */
    public void loadPhoneContacts() {
        phoneViewModel = new AddFromPhoneViewModel();
        phoneViewModel.loadContactsInBackground();
        phoneViewModel.syncLocalContacts();
    }

    /**
     * Serialises the current recommendations into storage and redraws without calling buildItems,
     * so the rows themselves are not rebuilt here.
     */
    public void addRecommendedFriends() {
        JSONArray array = RecommendationContactModel.toJsonArray(this.recommendations);
        AccountManager.setRecommendationContacts(getActivity(), array);
        getAdapter().notifyDataSetChanged();
    }

    public void openScanner() {
        getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    private void createAdapter() {
        Map<Class<? extends IViewModel>, Class<?>> typeViewMap =
                new HashMap<Class<? extends IViewModel>, Class<?>>();
        typeViewMap.put(InviteFriendItemViewModel.class, InviteFriendItemView.class);
        typeViewMap.put(AddFriendEmptyViewModel.class, AddFriendEmptyView.class);
        typeViewMap.put(SimpleTextViewModel.class, SimpleTextView.class);
        typeViewMap.put(RecommListItemViewModel.class, RecommListItemView.class);
        typeViewMap.put(DividerViewModel.class, DividerView.class);
        // Rows are built before construction so the adapter starts with a filled list; the
        // activity must already be bound because it is passed to the adapter.
        buildItems();
        adapter = new ListMultiTypeAdapter<>(getActivity(), items, typeViewMap);
    }

    /**
     * Order is fixed: divider, contact invite, WeChat invite, header text, then the recommendation
     * part. The first three are cached instances, while the header is recreated on each call.
     */
    private void buildItems() {
        items.clear();
        items.add(getTopDivider());
        items.add(getContactInviteItem());
        items.add(getWechatInviteItem());
        SimpleTextViewModel simpleTextViewModel = new SimpleTextViewModel("可能认识的人");
        items.add(simpleTextViewModel);

        // A null or empty recommendation list yields exactly one empty-state row instead of any
        // recommendation rows.
        if (recommendations == null || recommendations.size() == 0) {
            addEmptyView();
        } else {
            addRecommendationItems();
        }
    }

    private void addEmptyView() {
        items.add(getEmptyViewModel());
    }

    /**
     * Each call wraps every recommendation in a new row model that also receives this view model,
     * so rows are never reused between rebuilds.
     */
    private void addRecommendationItems() {
        for (RecommendationContactModel contactModel : recommendations) {
            RecommListItemViewModel viewModel = new RecommListItemViewModel(this, contactModel);
            items.add(viewModel);
        }
    }

    private DividerViewModel getTopDivider() {
        if (topDivider == null) {
            // List-compatible layout params let the divider sit as a row in an AbsListView; its
            // height comes from a dimension resource.
            topDivider = new DividerViewModel(ResUtils.getDimensionPixelSize(R.dimen.height_add_friend_divider));
            topDivider.setLayoutParamsClass(AbsListView.LayoutParams.class);
        }
        return topDivider;
    }

    private DividerViewModel getThinDivider() {
        if (thinDivider == null) {
            thinDivider = new DividerViewModel(UnitUtils.dipToPx(0.5), ResUtils.getColor(R.color.divider_gray_5));
            thinDivider.setLayoutParamsClass(AbsListView.LayoutParams.class);
        }
        return thinDivider;
    }

    private InviteFriendItemViewModel getContactInviteItem() {
        if (contactInviteViewModel == null) {
            contactInviteViewModel = new InviteFriendItemViewModel(R.drawable.icon_contact, R.string.add_friend_from_contact, R.string.text_add_from_contact_sub_title, OnRippleEndClickListener.wrap(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoneFragment();
                }
            }, true));
        }
        return contactInviteViewModel;
    }

    private InviteFriendItemViewModel getWechatInviteItem() {
        if (wechatInviteViewModel == null) {
            wechatInviteViewModel = new InviteFriendItemViewModel(R.drawable.icon_account_wechat, R.string.invite_friend_from_wechat,
                    R.string.text_add_from_wx_sub_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWechat();
                }
            });
        }
        return wechatInviteViewModel;
    }

    private AddFriendEmptyViewModel getEmptyViewModel() {
        if (emptyViewModel == null) {
            emptyViewModel = new AddFriendEmptyViewModel();
        }
        return emptyViewModel;
    }

    /**
     * Each click creates a new fragment and adds it into the fragment container with slide
     * animations. commitAllowingStateLoss lets the transaction commit even after the activity has
     * saved its state; the container is then made visible.
     */
    private void openPhoneFragment() {
        phoneFragment = new AddFromPhoneFragment();
        phoneFragment.setViewModel(phoneViewModel);
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
                .add(R.id.fl_fragment_container, phoneFragment).commitAllowingStateLoss();
        activity.showFragmentContainer();
    }

    private void shareToWechat() {
        // Without a connection only an alert is shown. Otherwise the share title is the account
        // name followed by the invite text, with a fixed description, invite URL and drawable
        // thumbnail.
        if (!NetworkUtils.isNetworkConnected()) {
            InformAlertDialog.show(getActivity(), ResUtils.getString(R.string.share_due_to_network_error_please_connect));
        } else {
            WechatShareWebUrlVM shareWebUrlVM = new WechatShareWebUrlVM(
                    AccountManager.getName(getActivity()) + getActivity().getString(R.string.text_invite_from_tx), getActivity().getString(R.string.description_invite_wx_friend),
                    getActivity().getString(R.string.url_invite_wx_friend), new WechatShareWebUrlVM.Thumb(WechatShareWebUrlVM.IconResType.DrawableResId, R.drawable.icon_invite_wx_friend));
            Wechat.shareToFriend(getActivity(), shareWebUrlVM);
        }
    }

    /**
     * Reads stored recommendation JSON, skips entries that are not objects, and keeps models whose
     * status is neither -1 nor 2. It then sorts them by ascending status: stored statuses 3, -1,
     * 0, 2, 1 become 0, 1, 3.
     */
    public void loadRecommendations() {
        List<RecommendationContactModel> contacts = new ArrayList<>();
        JSONArray array = AccountManager.getRecommendationContacts(ApplicationUtils.getAppContext());
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    RecommendationContactModel contactModel = new RecommendationContactModel();
                    contactModel.parseFromJson(jsonObject);
                    if (contactModel.getStatus() != -1
                            && contactModel.getStatus() != 2) {
                        contacts.add(contactModel);
                    }
                }
            }
            // Collections.sort is stable, so contacts with equal status keep their stored order.
            Collections.sort(contacts, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByStatus((RecommendationContactModel) lhs, (RecommendationContactModel) rhs);
                }

                public int compareByStatus(RecommendationContactModel lhs, RecommendationContactModel rhs) {
                    return Integer.valueOf(lhs.getStatus()).compareTo(rhs.getStatus());
                }
            });
            // Assigned only inside the null check: when nothing is stored the previous list stays,
            // while an empty stored array clears it.
            this.recommendations = contacts;
        }
    }
}
