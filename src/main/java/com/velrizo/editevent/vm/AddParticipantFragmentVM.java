/*
 * Keeps the state of a contact picker that adds participants. It loads all contacts (sorted) and
 * recent contacts, and wraps each contact in a ContactEntityWrapper whose selected state drives
 * the lists. It tracks individually picked wrappers and whole contact groups. Adding or removing a
 * group recomputes the group's registered members and re-marks every wrapper: INVALID when it
 * belongs to a selected group, SELECTED when picked on its own, otherwise UNSELECTED or INVALID by
 * the current filter. Changing the filter rebuilds the wrapper lists, and changing the excluded
 * ids clears every selection; getSelectedContacts merges individual picks with group members, and
 * search matches names or sort-key initials.
 */
package com.velrizo.editevent.vm;

import android.support.annotation.WorkerThread;

import com.velrizo.base.fp.ElementFilter;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.utils.CollectionUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.contact.ContactManager;
import com.velrizo.editevent.fragment.abs.IAddParticipantFragment;
import com.velrizo.editevent.util.ContactComparator;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加参与人的Fragment模型对象
 */
public abstract class AddParticipantFragmentVM extends IViewModelDefault<IAddParticipantFragment>
{
    public enum InviteType
    {
        EVENT, //日程
        SHARED_CALENDAR, // 日历
        GROUP_MEMBER //群管理添加成员
    }
    /**
     * 参与人的全部的联系人列表中的项目包装类列表
     */
    private List<ContactEntityWrapper> contactWrappers;
    /**
     * 参与人的最近联系人列表中的项目包装类列表
     */
    private List<ContactEntityWrapper> recentWrappers;
    /**
     * 全部联系人
     */
    private List<ContactEntity> allContacts;
    /**
     * 最近联系人
     */
    private List<ContactEntity> recentContacts;
    /**
     * 已选参与人包装类集合
     */
    private final Set<ContactEntityWrapper> selectedWrappers = new LinkedHashSet<>();
    /**
     * 已选定的联系组
     */
    private final Set<ContactGroupModel> selectedGroups = new LinkedHashSet<>();
    /**
     * 已选中联系组中的成员
     */
    private final Map<Long, ContactEntity> groupMembers = new LinkedHashMap<>();
    /**
     * 是否多选，为false时为单选模式
     */
    private boolean multiSelect;
    /**
     * 已选中的联系人或成员ID列表，应该加入该列表的元素将不可被选中
     */
    private Set<Long> excludedIds = new HashSet<>(0);
    /**
     * The default filter accepts every contact. As a field initializer it is in place before the
     * constructor body runs loadContacts, so the first wrapper build leaves all contacts
     * selectable.
     */
    private ElementFilter<ContactEntity> filter = new ElementFilter<ContactEntity>()
    {
        @Override
        public boolean accept(ContactEntity element)
        {
            return true;
        }
    };
    /**
     * Every constructor overwrites this default, since all of them go through the two-argument
     * constructor.
     */
    private InviteType inviteType = InviteType.EVENT;

    @WorkerThread
    public void addContactGroup(ContactGroupModel group)
    {
        updateContactGroup(group, true);
    }

    @WorkerThread
    public void removeContactGroup(ContactGroupModel group)
    {
        updateContactGroup(group, false);
    }

    /**
     * True while updateContactGroup runs; selectWrapper and a second updateContactGroup throw
     * IllegalStateException while it is set.
     */
    private volatile boolean updating;

    /**
     * Adding a group that is already selected still triggers a full refresh, because the set
     * ignores the duplicate silently. Removing a group that is not selected returns early without
     * refreshing.
     */
    @WorkerThread
    protected void updateContactGroup(ContactGroupModel group, boolean add)
    {
        if (updating)
        {
            throw new IllegalStateException("addOrRemoveContactGroup() only can't be called in >1 thread at the same time!");
        }
        updating = true;
        if (add)
        {
            selectedGroups.add(group);
        } else
        {
            if (!selectedGroups.remove(group))
            {//如果列表中根本没有该联系组，则直接退出不进行后续处理
                // The flag must also be cleared on this early return, or every later call would
                // throw.
                updating = false;
                return;
            }
        }
        refreshSelection();
        updating = false;
    }

    /**
     * 刷新选定成员列表，并更新联系人列表相关项目的选定状态
     */
    private void refreshSelection()
    {
        // Members are recomputed first so the loop below can drop any individual pick who is now
        // covered by a selected group. For example, picking contact 7 and then a group containing
        // 7 removes 7's wrapper from selectedWrappers, and markWrappers then shows it INVALID
        // instead of SELECTED.
        collectGroupMembers(selectedGroups, groupMembers);
        Iterator<ContactEntityWrapper> it = selectedWrappers.iterator();
        Set<Long> selectedIds = new HashSet<>();
        while (it.hasNext())
        {
            ContactEntityWrapper wrapper = it.next();
            ContactEntity entity = wrapper.getEntity();
            if (groupMembers.containsKey(entity.getServerId()))
            {
                it.remove();
            } else
            {
                selectedIds.add(entity.getServerId());
            }
        }
        // Both lists are re-marked because the all-contacts and recent lists hold separate wrapper
        // objects for the same contact, matched here only by server id.
        markWrappers(selectedIds, contactWrappers, groupMembers);
        markWrappers(selectedIds, recentWrappers, groupMembers);
    }

    /**
     * 更新联系组和单个参与人在联系人列表中所有项目的选中状态
     *
     * @param selectedIds 已选中的联系人id集合
     * @param wrappers    要更新的联系人数据列表
     * @param groupMember 选中的组成员列表
     */
    private void markWrappers(Set<Long> selectedIds, List<ContactEntityWrapper> wrappers, Map<Long, ContactEntity> groupMember)
    {
        // Priority per wrapper: group membership wins (INVALID), then an individual pick
        // (SELECTED); otherwise the filter decides between UNSELECTED and INVALID.
        for (ContactEntityWrapper wrapper : wrappers)
        {
            Long serverId = wrapper.getEntity().getServerId();
            if (groupMember.containsKey(serverId))
            {
                wrapper.setSelectedState(ContactEntityWrapper.SelectedState.INVALID);
            } else if (selectedIds.contains(serverId))
            {
                wrapper.setSelectedState(ContactEntityWrapper.SelectedState.SELECTED);
            } else //不在已选人列表中
            {
                wrapper.setSelectedState(getFilter().accept(wrapper.getEntity()) ? ContactEntityWrapper.SelectedState.UNSELECTED : ContactEntityWrapper.SelectedState.INVALID);
            }
        }
    }

    /**
     * 设置过滤器，使给定id集合中的联系人不可被选中
     *
     * @param ids 要排除的联系人id集合
     */
    public void excludeContacts(final Set<Long> ids)
    {
        setFilter(new ElementFilter<ContactEntity>()
        {
            @Override
            public boolean accept(ContactEntity element)
            {
                // An empty id set accepts everyone. The filter reads the passed set itself on
                // every evaluation, so later changes to that set affect future rebuilds and marks.
                return ids.isEmpty() || !ids.contains(element.getServerId());
            }
        });
    }

    public ElementFilter<ContactEntity> getFilter()
    {
        return filter;
    }

    public void setFilter(ElementFilter<ContactEntity> filter)
    {
        this.filter = filter;
        // Replaces both wrapper lists with fresh wrappers whose initial state depends only on the
        // new filter.
        rebuildWrappers();
    }

    private void loadContacts()
    {
        // The list is sorted with ContactComparator, then copied into a new list held as
        // allContacts.
        List<ContactEntity> list = ContactManager.getContacts(1);
        Collections.sort(list, new ContactComparator());
        allContacts = new ArrayList<>();
        allContacts.addAll(list);
        recentContacts = ContactManager.getRecentContacts();
        rebuildWrappers();
    }

    /**
     * 编辑模式，是否多选
     *
     * @param multiSelect false：单选  true：多选
     */
    public AddParticipantFragmentVM(boolean multiSelect, InviteType inviteType)
    {
        // loadContacts fetches the contacts and builds both wrapper lists synchronously inside the
        // constructor.
        this.multiSelect = multiSelect;
        this.inviteType = inviteType;
        loadContacts();
    }

    public AddParticipantFragmentVM(InviteType inviteType)
    {
        this(true, inviteType);
    }

    public AddParticipantFragmentVM()
    {
        this(true, InviteType.EVENT);
    }

    public abstract CharSequence getTitle();

    public abstract void setParticipants(Collection<? extends ContactEntity> participants);

    public boolean isMultiSelect()
    {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public Set<Long> getExcludedIds()
    {
        return excludedIds;
    }


    public Map<Long, ContactEntity> getGroupMembers()
    {
        return groupMembers;
    }

    public void setExcludedIds(Set<Long> excludedIds)
    {
        this.excludedIds = excludedIds;
        // Any change of excluded ids also clears every individual and group selection. The ids
        // take effect through collectGroupMembers on the next group refresh, not through the
        // filter.
        rebuildParticipants();

    }

    public InviteType getInviteType()
    {
        return inviteType;
    }

    public Set<ContactGroupModel> getSelectedGroups()
    {
        return selectedGroups;
    }

    public void rebuildParticipants()
    {
        // With no groups or picks left, markWrappers leaves each wrapper UNSELECTED or INVALID
        // purely by the filter.
        groupMembers.clear();
        selectedWrappers.clear();
        selectedGroups.clear();
        Set<Long> selectIds = new HashSet<>(0);
        markWrappers(selectIds, contactWrappers, groupMembers);
        markWrappers(selectIds, recentWrappers, groupMembers);
    }

    /**
     * 搜集联系组列表中的所有组成员并存入map中
     *
     * @param groups 存放了联系组信息的集合
     * @param member 存储最终结果的地方
     */
    private void collectGroupMembers(Set<ContactGroupModel> groups, Map<Long, ContactEntity> member)
    {
        member.clear();
        for (ContactGroupModel group : groups)
        {
            // Members are read by index until getMember returns null, so a group with no members
            // contributes nothing.
            for (int i = 0; ; i++)
            {
                ContactGroupMemberModel memberModel = group.getMember(i);
                if (null == memberModel)
                {
                    break;
                }
                if (!memberModel.isRegisteredUser()) //只添加用户(laiwang)
                {
                    continue;
                }
                Long serverId = memberModel.getServerId();
                // A null excludedIds set excludes nobody.
                if (getExcludedIds() == null || !getExcludedIds().contains(serverId))
                {
                    // The first group listing a member wins, and the map keeps insertion order, so
                    // a member shared by two groups appears once.
                    if (!member.containsKey(serverId))
                    {
                        member.put(serverId, memberModel);
                    }
                }
            }
        }
    }

    /**
     * 获取已选中参与人
     *
     * @return 返回已选中的其所有参与人的集合
     */
    public Collection<? extends ContactEntity> getSelectedContacts()
    {
        // A new set is built on each call, so changing the returned collection does not change
        // selectedWrappers or groupMembers.
        Set<ContactEntity> contacts = new HashSet<>();
        //搜集已选中的个人的信息列表
        for (ContactEntityWrapper wrapper : selectedWrappers)
        {
            contacts.add(wrapper.getEntity());
        }
        Collection<ContactEntity> members = groupMembers.values();//搜集已选中的联系组中的成员的信息列表
        for (ContactEntity member : members)
        {
            // Group members are stamped with type 1 on the shared entity objects each time this
            // runs, before being merged with the individual picks.
            member.setType(1);
        }
        contacts.addAll(members);
        return contacts;
    }

    /**
     * 选中或取消选中单个联系人
     *
     * @return 总是返回 true
     */
    public boolean selectWrapper(ContactEntityWrapper wrapper, boolean select)
    {
        // Rejected while a group update is in progress.
        if (updating)
        {
            throw new IllegalStateException();
        }
        if (select)
        {
            selectedWrappers.add(wrapper);
            wrapper.setSelectedState(ContactEntityWrapper.SelectedState.SELECTED);
        } else
        {
            selectedWrappers.remove(wrapper);
            wrapper.setSelectedState(ContactEntityWrapper.SelectedState.UNSELECTED);
        }
        return true;
    }

    public Set<ContactEntityWrapper> getSelectedWrappers()
    {
        return selectedWrappers;
    }

    public Set<Long> getSelectedIds()
    {
        Collection<? extends ContactEntity> entityCollection = getSelectedContacts();
        // The capacity is sized so the default 0.75 load factor holds every id without resizing.
        // For example, 6 contacts give 6 / 3 * 4 + 1 = 9, and 9 * 0.75 = 6.75 ≥ 6.
        Set<Long> ids = new HashSet<>((int) (entityCollection.size() / 3.0F * 4.0F + 1.0F));
        for (ContactEntity entity : entityCollection)
        {
            ids.add(entity.getServerId());
        }
        return ids;
    }

    public List<ContactEntityWrapper> getContactWrappers()
    {
        return contactWrappers;
    }

    public List<ContactEntityWrapper> getRecentWrappers()
    {
        return recentWrappers;
    }

    /**
     * 根据现在的全部联系人列表或最近联系人列表重建其对应的包装类列表
     */
    private void rebuildWrappers()
    {
        contactWrappers = buildWrappers(allContacts);
        recentWrappers = buildWrappers(recentContacts);
    }

    /**
     * 根据给定的过滤器过滤给定的联系人列表，并产生该列表过滤后的包装列表
     *
     * @param contacts 原始的联系人列表
     * @return 包装后的联系人列表
     */
    private List<ContactEntityWrapper> buildWrappers(List<ContactEntity> contacts)
    {
        // The filter runs over a copy so the source list is untouched.
        List<ContactEntity> list = CollectionUtils.filter(new ArrayList<>(contacts), getFilter()); //过滤过的联系人
        boolean invalid = false;
        // If the filter rejects every contact, the full list is still shown but every wrapper is
        // INVALID. For example, 3 contacts that are all excluded give 3 INVALID wrappers, while an
        // empty source gives an empty list.
        if (list.isEmpty() && !contacts.isEmpty())
        {
            list = contacts;//防止全部联系人都被过滤处理掉，至少保留一份原始联系人列表
            invalid = true;//没任何保留项就不提供选中操作
        }
        return ContactEntityWrapper.wrapAll(list, invalid);//重新封装过滤后的联系人列表
    }

    /**
     * 搜索联系人
     *
     * @param keyword 搜索关键字
     * @return 符合搜索条件的联系人列表
     */
    public List<ContactEntityWrapper> search(String keyword)
    {
        // Only the all-contacts wrappers are searched, not the recent ones. The returned wrappers
        // are the same objects, so their selected state is shared with the main list.
        return filterByKeyword(contactWrappers, keyword);
    }

    private static List<ContactEntityWrapper> filterByKeyword(List<ContactEntityWrapper> list, String keyword)
    {
        List<ContactEntityWrapper> result = new ArrayList<>();
        // A null list or a null keyword yields an empty result.
        if (null != list && keyword != null)
        {
            char[] keys = keyword.toCharArray();
            for (ContactEntityWrapper wrapper : list)
            {
                ContactEntity entity = wrapper.getEntity();
                // A wrapper matches when its name contains the keyword ignoring case, or when the
                // keyword's characters appear in order in its sort key. An empty keyword matches
                // every wrapper through matchesInitials.
                if (StringUtils.containsIgnoreCase(entity.getName(), keyword))
                {
                    result.add(wrapper);
                } else if (matchesInitials(entity.getSortKey(), keys))
                {
                    result.add(wrapper);
                }
            }
        }
        return result;
    }

    /**
     * 判断关键字中的字符是否按顺序（忽略大小写）出现在给定字符串中
     */
    private static boolean matchesInitials(String name, char[] keys)
    {
        boolean result = false;
        char[] nameKey = name.toCharArray();

        // Each key is searched from just after the previous match, so order matters: keys "zs"
        // against sort key "ZhangSan" find 'z' at 0 and 's' at 5 and return true, while "sz" fails
        // because no 'z' follows index 5. Running out of name before all keys are used returns
        // false, and no keys at all returns true.
        int bp = 0;
        for (char key : keys)
        {
            if (bp >= nameKey.length)
            {
                return result;
            }
            int match = indexOfChar(nameKey, bp, key);
            if (match == -1)
            {
                return result;
            }
            bp = match + 1;
        }
        result = true;
        return result;
    }

    private static int indexOfChar(char[] nameKey, int bp, char key)
    {
        int r = -1;
        for (int i = bp; i < nameKey.length; i++)
        {
            // Only the name character is case-folded. A key matches when either the lower- or the
            // upper-case form of that character equals it, so both 'a' and 'A' in the keyword
            // match 'A' in the name.
            if (Character.toLowerCase(nameKey[i]) == key || Character.toUpperCase(nameKey[i]) == key)
            {
                r = i;
                break;
            }
        }
        return r;
    }

    public abstract boolean handleBackKey();
}
