/*
 * Holds the display text for one contact group row: its name, a member count label and a shortened
 * list of active member names. It also keeps the click listeners and the source group model.
 * fromGroupModel derives all three texts from a ContactGroupModel, and the right icon style stays
 * NONE until set.
 */
package com.velrizo.setting.vm;

import android.text.TextUtils;
import android.view.View;

import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.widget.ContactGroupItemView;

import java.util.Locale;

public class ContactGroupItemViewModel extends IViewModelDefault<ContactGroupItemView> {
    private CharSequence name;
    private CharSequence memberCount;
    private CharSequence memberNames;
    private View.OnClickListener clickListener;
    private ContactGroupModel groupModel;
    private ContactGroupItemView.RightIconStyle rightIconStyle = ContactGroupItemView.RightIconStyle.NONE;
    private View.OnClickListener extraClickListener;

    public ContactGroupItemViewModel(CharSequence name, CharSequence memberCount, CharSequence memberNames, View.OnClickListener clickListener, ContactGroupModel groupModel) {
        this.name = name;
        this.memberCount = memberCount;
        this.memberNames = memberNames;
        this.clickListener = clickListener;
        this.groupModel = groupModel;
    }

    /**
     * Walks members by index until getMember returns null, appending each active member's name and
     * a full-width comma. The length check runs after appending, so the name that crosses 24
     * characters is kept: with 10-character names the builder reaches 11, 22, then 33 and stops,
     * and dropping the trailing comma leaves 32. Inactive members are skipped but still advance
     * the index.
     */
    public static ContactGroupItemViewModel fromGroupModel(ContactGroupModel groupModel, View.OnClickListener clickListener) {
        StringBuilder membersNameBuilder = new StringBuilder();
        int index = 0;
        while (true) {
            ContactGroupMemberModel member = groupModel.getMember(index);
            if (member == null) {
                break;
            }

            if (member.isActive()) {
                membersNameBuilder.append(member.getName()).append("，");

                // 看最多不能超过长度限制.
                if (membersNameBuilder.length() > 24) {
                    break;
                }
            }
            index++;
        }
        // 最后一个不用逗号了
        String memberNames;
        // Only a non-empty builder has a trailing comma to remove; with no active members the
        // names text is empty.
        if (!TextUtils.isEmpty(membersNameBuilder)) {
            memberNames = membersNameBuilder.substring(0, membersNameBuilder.length() - 1);
        } else {
            memberNames = membersNameBuilder.toString();
        }

        // The count label formats getMemberCount in the default locale, so a count of 5 gives
        // (5人).
        ContactGroupItemViewModel itemViewModel = new ContactGroupItemViewModel(
                groupModel.getName(),
                String.format(Locale.getDefault(), "(%d人)", groupModel.getMemberCount()),
                memberNames,
                clickListener,
                groupModel
        );

        return itemViewModel;
    }

    public ContactGroupModel getGroupModel() {
        return groupModel;
    }

    public void setGroupModel(ContactGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(CharSequence memberCount) {
        this.memberCount = memberCount;
    }

    public CharSequence getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(CharSequence memberNames) {
        this.memberNames = memberNames;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ContactGroupItemView.RightIconStyle getRightIconStyle() {
        return rightIconStyle;
    }

    public void setRightIconStyle(ContactGroupItemView.RightIconStyle rightIconStyle) {
        this.rightIconStyle = rightIconStyle;
    }

    public View.OnClickListener getExtraClickListener() {
        return extraClickListener;
    }

    public void setExtraClickListener(View.OnClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }
}
