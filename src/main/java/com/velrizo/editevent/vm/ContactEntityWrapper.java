/*
 * Pairs a contact with its selection state in the participant lists: SELECTED, UNSELECTED, or
 * INVALID when the row may not be picked. wrapAll builds wrappers for a whole list at once.
 */
package com.velrizo.editevent.vm;

import com.velrizo.models.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用以包装联系人数据，以及一些其他信息
 */
public class ContactEntityWrapper
{
    private ContactEntity entity;

    public enum SelectedState
    {
        SELECTED,
        UNSELECTED,
        INVALID
    }

    /**
     * 是否被选中
     */
    private SelectedState selectedState;

    /**
     * invalid starts the wrapper as INVALID, otherwise UNSELECTED; SELECTED is never an initial
     * state.
     */
    public ContactEntityWrapper(ContactEntity entity, boolean invalid)
    {
        this.entity = entity;
        if (invalid)
        {
            this.selectedState = SelectedState.INVALID;
        }
        else
        {
            this.selectedState = SelectedState.UNSELECTED;
        }
    }

    public ContactEntity getEntity()
    {
        return entity;
    }

    public void setEntity(ContactEntity entity)
    {
        this.entity = entity;
    }

    public SelectedState getSelectedState()
    {
        return selectedState;
    }

    public void setSelectedState(SelectedState selectedState)
    {
        this.selectedState = selectedState;
    }

    /**
     * 将联系人数据列表封装为联系人数据包装类列表
     *
     * @param contactEntities 联系人数据列表
     * @return 封装后的联系人数据包装类列表
     */
    public static final List<ContactEntityWrapper> wrapAll(List<ContactEntity> contactEntities, boolean invalid)
    {
        List<ContactEntityWrapper> wrappers = new ArrayList<>();
        // A null list gives an empty list. Otherwise the order is kept, and every wrapper gets the
        // same invalid flag.
        if (null != contactEntities)
        {
            for (ContactEntity entity : contactEntities)
            {
                wrappers.add(new ContactEntityWrapper(entity, invalid));
            }
        }
        return wrappers;
    }

}
