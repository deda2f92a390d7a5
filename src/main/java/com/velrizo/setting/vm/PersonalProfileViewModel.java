/*
 * Backs a personal profile screen. It holds the contact being shown, loads that contact when
 * asked, and sends friend apply, delete and accept requests, reporting each result through the
 * bound activity. loadContact returns the cached ContactEntity if there is one, or builds one for
 * the signed-in user from AccountManager. Otherwise it starts an asynchronous query and returns
 * null; the callback later stores the contact and calls onUiRefresh so the activity can read it
 * again. The activity must be bound through bindUi or setActivity before any load or request. The
 * friend actions read the contact's server id, so they need a loaded contact.
 */
package com.velrizo.setting.vm;

import android.text.TextUtils;

import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.Gender;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.RecommendationContactModel;
import com.velrizo.setting.activity.PersonalProfileActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileViewModel implements IViewModel {

    // *** 数据 ***
    private ContactEntity contact = null;
    
    private PersonalProfileActivity activity;
    
    private String phone = null;
    
    private String name = null;
    
    /**
     * When non-empty, loadContact uses the search query together with searchType instead of the
     * plain user id query.
     */
    private String searchKey = null;
    private long userId = 0;
    private long searchType = 0;

    /**
     * Only stored here and returned by isFromSearch.
     */
    private boolean fromSearch = false;


    @Override
    public void bindUi(IUI ui) {
        // The cast assumes the UI is a PersonalProfileActivity; any other IUI throws
        // ClassCastException.
        this.setActivity((PersonalProfileActivity) ui);
    }

    @Override
    public IUI getUi() {
        return this.getActivity();
    }

    public PersonalProfileViewModel(long userId, String name, String phone) {
        super();
        this.userId = userId;
        this.name = name;
        this.phone = phone;

    }

    /**
     * userId is taken from the entity's server id. Because contact is already set, loadContact
     * returns it without sending a request. contact must be non-null.
     */
    public PersonalProfileViewModel(ContactEntity contact) {
        super();
        this.contact = contact;
        this.userId = this.contact.getServerId();

    }
    
    public PersonalProfileViewModel(String searchKey,
                                    long searchType,
                                    long userId,
                                    boolean fromSearch,
                                    String name,
                                    String phone) {
        super();
        this.searchKey = searchKey;
        this.searchType = searchType;
        this.userId = userId;
        this.fromSearch = fromSearch;
        this.name = name;
        this.phone = phone;
    }

    public void setActivity(PersonalProfileActivity activity) {
        this.activity = activity;
    }

    public PersonalProfileActivity getActivity() {
        return activity;
    }
    
    @Override
    public void release() {
    }

    // *** 请求 ***
    public ContactEntity loadContact() {
        
        // Returns a value immediately only for a cached contact or the signed-in user. Otherwise
        // it returns null, and the result arrives later through parseContact or
        // buildFallbackContact, each of which calls onUiRefresh. Calling it again before the reply
        // arrives starts another request, because contact is still null.
        if (this.contact != null) {
            return this.contact;
        }else {
            
            // 如果查询的是自己
            if (this.userId == AccountManager.getUserId(activity)) {
                // The signed-in user's own profile is filled from stored account values with no
                // network call, then cached in contact so later calls return it.
                contact = new ContactEntity();
                contact.setName(AccountManager.getName(activity));
                contact.setAvatar(AccountManager.getAvatarUrl(activity));
                contact.setAddress(AccountManager.getBirthday(activity));
                contact.setTitle(AccountManager.getCompany(activity));
                contact.setPhone(AccountManager.getEmail(activity));
                Gender gender = AccountManager.getGender(activity);
                // When getGender returns null, the gender field is left unset.
                if (gender != null) {
                    contact.setGender(gender.getDisplayName());
                }
                contact.setEmail(AccountManager.getPhone(activity));
                contact.setNote(AccountManager.getSignature(activity));
                contact.setServerId(userId);
                return contact;
            }
                        
            // parseContact or buildFallbackContact dismisses this progress indicator when the
            // request completes.
            activity.showCentralProgress("");
            
            if (!TextUtils.isEmpty(searchKey)) {
                // A failed search query still produces a minimal profile through
                // buildFallbackContact, built from the constructor's values.
                ContactRequest.queryContact(searchKey, searchType, userId, new HttpCallback() {
                    
                    @Override
                    public void onSuccess(JSONObject response) {
                        parseContact(response);
                    }
                    
                    @Override
                    public void onFailure(HttpRequestError error) {
                        buildFallbackContact();
                    }
                });
            }else {
                // This query's response is wrapped as {"user": response, "isFriend": 1} to match
                // the shape parseContact reads. As a result, a contact loaded this way gets type
                // 1, which isFriend treats as a friend.
                ContactRequest.queryContact(this.userId, 1, new HttpCallback() {
                    
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject contactJson = new JSONObject();
                                contactJson.putOpt("user", response);
                                contactJson.putOpt("isFriend", 1);
                                response = contactJson;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        parseContact(response);
                    }
                    
                    @Override
                    public void onFailure(HttpRequestError error) {
                        buildFallbackContact();
                    }
                });
            }
            
            return null;
        }
        
    }
    
    /**
     * Dismisses progress first on every path. A null response, or one without a "user" object,
     * leaves contact unchanged and triggers no refresh, so the screen keeps its previous state.
     * isFriend defaults to 0 when the key is missing.
     */
    private void parseContact(JSONObject contactJson) {
        
        activity.dismissCentralProgress();
        
        if (contactJson != null) {
            JSONObject userJson = contactJson.optJSONObject("user");
            
            if (userJson != null) {
                contact = new ContactEntity(userJson);
                int isFriend = contactJson.optInt("isFriend", 0);
                contact.setType(isFriend);
                activity.onUiRefresh();
            }
        }
    }
    
    /**
     * Builds a minimal contact from the constructor's userId, name and phone so the screen can
     * still render after a failed query. name and phone may be null when the ContactEntity
     * constructor was used.
     */
    private void buildFallbackContact() {
        ContactEntity contact = new ContactEntity();
        contact.setServerId(userId);
        contact.setAvatar(phone);
        contact.setName(name);
        this.contact = contact;
        activity.dismissCentralProgress();
        activity.onUiRefresh();
    }
    
    /**
     * Needs a loaded contact. On success it also rewrites the stored recommendation list, setting
     * status 1 on the entry for this contact so the recommendation screen shows it as requested.
     * Entries without a "contact" object are dropped from the rewritten list.
     */
    public void applyFriend() {
        getActivity().showCentralProgress("正在添加");
        ContactRequest.applyFriend(contact.getServerId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                activity.dismissCentralProgress();
                activity.showWaitForConfirmButton();
                
                // 更新到推荐列表
                JSONArray array = AccountManager.getRecommendationContacts(activity);
                // When no recommendation list is stored, only the button state changes.
                if (null != array) {
                    ArrayList<RecommendationContactModel> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if (null != item && null != item.optJSONObject("contact")) {
                            RecommendationContactModel model = new RecommendationContactModel();
                            model.parseFromJson(item);
                            // Matches by server id: for contact 42, only the recommendation whose
                            // contact id is 42 gets status 1, and the others keep their status.
                            if (model.getContact().getServerId() == contact.getServerId()) {
                                model.setStatus(1);
                            }
                            list.add(model);
                        }
                    }
                    AccountManager.setRecommendationContacts(activity, RecommendationContactModel.toJsonArray(list));
                }
            }
            @Override
            public void onFailure(HttpRequestError error) {
                activity.dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    /**
     * On success, type becomes 0, so isFriend turns false and the view refreshes. On failure the
     * error is only shown as a toast, and type is unchanged.
     */
    public void deleteFriend() {
        activity.showCentralProgress("正在删除");
        ContactRequest.deleteFriend(contact.getServerId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                activity.dismissCentralProgress();
                contact.setType(0);
                activity.onUiRefresh();
            }
            @Override
            public void onFailure(HttpRequestError error) {
                activity.dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    /**
     * On success, type becomes 1, so isFriend turns true. On failure the error is shown as a toast
     * and type is unchanged.
     */
    public void acceptFriend() {
        activity.showCentralProgress("正在接受");
        ContactRequest.acceptFriend(contact.getServerId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                activity.dismissCentralProgress();
                contact.setType(1);
                activity.onUiRefresh();
            }
            @Override
            public void onFailure(HttpRequestError error) {
                activity.dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    public boolean isFromSearch() {
        return this.fromSearch;
    }

    /**
     * Compares the constructor's userId, not the loaded contact's id, with the signed-in user's
     * id.
     */
    public boolean isSelf() {
        return this.userId == AccountManager.getUserId(getActivity());
    }

    public boolean isFriend() {
        if (null != contact && contact.getType() == 1)
            return true;
        return false;
    }

    /**
     * True when MessageManager holds a friend-apply message keyed by this userId.
     */
    public boolean hasConversation() {
        return MessageManager.getInstance().getFriendApplyMessage(userId) != null;
    }

    public boolean hasContact() {
        return contact != null;
    }
}
