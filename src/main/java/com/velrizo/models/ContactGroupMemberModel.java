package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A contact as a member of a contact group: the contact fields plus group id and role. Status is
 * the contact status: 1 active member, -2 removed. Role 10 is a full member.
 */
public class ContactGroupMemberModel extends ContactEntity implements Comparable<ContactGroupMemberModel> {
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_REMOVED = -2;

    private long groupId;
    private int role;

    /**
     * Copies the contact fields one by one and deep-copies the details.
     */
    public ContactGroupMemberModel(ContactEntity contact) {
        super();
        this.id = contact.id;
        this.serverId = contact.serverId;
        this.deleted = contact.deleted;
        this.dirty = contact.dirty;
        this.status = contact.status;
        this.type = contact.type;
        this.isLocal = contact.isLocal;
        this.avatar = contact.avatar;
        this.name = contact.name;
        this.sortKey = contact.sortKey;
        this.updatedAt = contact.updatedAt;
        if (contact.details != null) {
            try {
                this.details = new ArrayList<>();
                for (ContactDetailEntity entity : contact.details) {
                    this.details.add(entity.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adopts the native model and loads the contact and member fields from it.
     */
    public ContactGroupMemberModel(long ptr) {
        super();
        mPtr = ptr;
        populateFromNative(mPtr);
    }

    private ContactGroupMemberModel() {
        super();
    }

    /**
     * Member JSON as the group API sends it: user_id, group_id, role, status and the person in
     * "member" (name, avatar, updated_at, username). Null when there is no user id.
     */
    public static ContactGroupMemberModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ContactGroupMemberModel model = new ContactGroupMemberModel();
        model.serverId = json.optLong("user_id", json.optLong("id"));
        if (model.serverId <= 0) {
            return null;
        }
        model.groupId = json.optLong("group_id");
        model.role = json.optInt("role", 10);
        model.status = json.optInt("status", STATUS_ACTIVE);
        model.type = 1;
        JSONObject person = json.optJSONObject("member");
        if (person == null) {
            person = json;
        }
        model.setName(person.optString("name"));
        model.avatar = person.optString("avatar");
        model.updatedAt = person.optString("updated_at");
        String username = person.optString("username");
        if (username.length() > 0) {
            model.setDetails(new ContactDetailEntity[]{new ContactDetailEntity(DETAIL_TYPE_PHONE, username)});
        }
        return model;
    }

    /** ContactEntity.clone already deep-copies the details. */
    public ContactGroupMemberModel copy() throws CloneNotSupportedException {
        return (ContactGroupMemberModel) clone();
    }

    public long getUserId() {
        return serverId;
    }

    /** Members are told apart by their user id. */
    public Long getMemberId() {
        return serverId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isRemoved() {
        return status == STATUS_REMOVED;
    }

    public boolean isActive() {
        return status == STATUS_ACTIVE;
    }

    public boolean isValid() {
        return !isRemoved() && !deleted;
    }

    public boolean isRegisteredUser() {
        return serverId > 0;
    }

    /**
     * The member's phone: GroupMemberItemViewModel hands it on as the item's displayName, which
     * MemberItemViewModel shows masked on the contact line (as an event member's contact info).
     */
    public String getMemberPhone() {
        return getPhone();
    }

    /**
     * The member's name: GroupMemberItemViewModel hands it on as the item's subtitle, the name line
     * under the avatar and in the list (as an event member's display name).
     */
    public String getMemberName() {
        return name;
    }

    /** Higher role first, then by user id. */
    @Override
    public int compareTo(ContactGroupMemberModel another) {
        int c = another.role - role;
        return c != 0 ? c : Long.compare(serverId, another.serverId);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    @Override
    protected void onPopulateFromNative(long ptr) {
        super.onPopulateFromNative(ptr);
        groupId = NativeHeap.getLong(ptr, "GroupId");
        role = NativeHeap.getInt(ptr, "Role");
    }

    @Override
    protected void fillNative(long ptr) {
        super.fillNative(ptr);
        NativeHeap.set(ptr, "GroupId", groupId);
        NativeHeap.set(ptr, "Role", role);
    }
}
