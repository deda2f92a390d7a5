/*
 * Backs one row of the friend recommendation list on the add-friend screen. It exposes display
 * strings copied from the recommendation's contact at construction, plus a click listener that
 * sends a friend request. A click acts only while the recommendation's status is 0. On success the
 * status becomes 1 and the owning AddFriendActivityViewModel's addRecommendedFriends is called.
 * Progress and errors are shown through that owner's activity, which must be bound when the row is
 * clicked.
 */
package com.velrizo.setting.vm;

import android.support.annotation.NonNull;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.RecommendationContactModel;
import com.velrizo.setting.widget.RecommListItemView;

import org.json.JSONObject;

public class RecommListItemViewModel implements IViewModel {

    // 该好友推荐列表项关联的添加好友页面视图模型
    private AddFriendActivityViewModel addFriendViewModel;

    // 显示在该列表项中的推荐实体对象
    private RecommendationContactModel recommendation;

    private String name;
    private String secondaryText;
    private String remark;

    // 当前点击事件实例
    private View.OnClickListener clickListener;
    private RecommListItemView view;

    public RecommListItemViewModel(@NonNull AddFriendActivityViewModel addFriendViewModel,
                                   @NonNull RecommendationContactModel recommendation) {
        this.addFriendViewModel = addFriendViewModel;
        this.recommendation = recommendation;

        // The strings are copied once here, so later changes to the contact do not show through
        // these getters.
        ContactEntity contact = recommendation.getContact();
        this.name = contact.getAvatar();
        this.secondaryText = contact.getName();
        this.remark = contact.getEmail();
    }
    
    @Override
    public void bindUi(IUI ui) {
        this.setView((RecommListItemView) ui);       
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public String getName() {
        return name;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getRemark() {
        return remark;
    }

    public void setStatus(int status) {
        recommendation.setStatus(status);
    }

    /**
     * Built on first request and then reused, so every later call returns the same listener
     * instance.
     */
    public View.OnClickListener getClickListener() {
        if (null == clickListener) createClickListener();
        return clickListener;
    }

    private void createClickListener() {
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactEntity contact = recommendation.getContact();
                // Status 0 is the only value that lets a request go out. Once the status is 1,
                // further clicks do nothing.
                if (canApply()) {
                    addFriendViewModel.getActivity().showCentralProgress("正在添加");
                    ContactRequest.applyFriend(contact.getServerId(), new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            addFriendViewModel.getActivity().dismissCentralProgress();
                            // The status is updated before addRecommendedFriends is called, so
                            // that call runs with the new status already stored.
                            recommendation.setStatus(1);
                            addFriendViewModel.addRecommendedFriends();
                        }
                        @Override
                        public void onFailure(HttpRequestError error) {
                            addFriendViewModel.getActivity().dismissCentralProgress();
                            HttpErrorHandler.showErrorToast(error);
                        }
                    });
                }
            }
        };
    }

    public boolean canApply() {
        return recommendation.getStatus() == 0;
    }
    
    public void setView(RecommListItemView view) {
        this.view = view;
    }
    
    public RecommListItemView getView() {
        return view;
    }

    @Override
    public void release() {
        // Refreshes the bound view, if there is one; no references are cleared.
        if (view != null) view.onUiRefresh();
    }
}
