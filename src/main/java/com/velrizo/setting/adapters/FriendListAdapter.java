/*
 * Fills a friend list with an avatar and a name per row. A catalog header shows the index letter
 * on the first row of each letter group, and a footer is shown on the group's last row. The
 * adapter keeps the caller's list by reference rather than copying it. Group bounds come from the
 * section methods, which use the char code of each index letter's first character. They assume
 * friends sharing a letter are adjacent in the list.
 */
package com.velrizo.setting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.models.ContactEntity;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "unused"})
public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
    /** 好友列表数据 */
    private List<ContactEntity> contacts = null;

    private Context context;

    // The list is kept by reference and getCount dereferences it, so it must be non-null by the
    // time the list is drawn.
    public FriendListAdapter(Context mcontext, List<ContactEntity> friendsList) {
        this.context = mcontext;
        this.contacts = friendsList;
    }

    // This swaps the list without notifyDataSetChanged, so the list view is not asked to redraw.
    // updateContacts does the same swap and then notifies.
    public void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateContacts(List<ContactEntity> list) {
        this.contacts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ContactEntity entity = contacts.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_friend_list, null);
            viewHolder.catalogText = (TextView) view.findViewById(R.id.tv_friend_list_catalog);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_friend_list_name);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.civ_friend_list_avatar);
            viewHolder.catalogArea = (LinearLayout) view.findViewById(R.id.ll_friend_list_cata_area);
            viewHolder.dividerView = view.findViewById(R.id.v_divider);
            viewHolder.footerView = view.findViewById(R.id.v_footer);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //如果是第一个元素（indexLetter相同的个数），显示indexLetter.
        if(position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.catalogArea.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(entity.getIndexLetter());
        } else {
            viewHolder.catalogArea.setVisibility(View.GONE);
        }

        //当前项的indexLetter和后一项相同，显示水平line；或者当前项是最后一项
        if(position == contacts.size()-1 || !entity.getIndexLetter().equals(contacts.get(position+1).getIndexLetter())) {
            // The last row, or a row whose next neighbour has a different letter, shows a footer
            // instead of a divider. The size test runs first so position + 1 stays in range.
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.footerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.footerView.setVisibility(View.GONE);
        }
        // The avatar is loaded into the possibly recycled view on every bind, using the fade
        // options from ImageConfig.
        ImageLoader.getInstance().displayImage(entity.getAvatar(), viewHolder.avatarView, ImageConfig.getAvatarFadeOptions());
        viewHolder.nameText.setText(this.contacts.get(position).getName());
        return view;
    }

    // The holder is static and keeps only view references, stored as the row's tag at inflation.
    final static class ViewHolder {
        TextView catalogText;
        TextView nameText;
        ImageView avatarView;
        LinearLayout catalogArea;
        View dividerView, footerView;
    }

    /**
     * 当前分类首字母的Char ascii值，根据char值获取该分类首次出现的position，
     * 即查找第一个indexLetter的asscii值为sectionIndex的ContactEntity，返回该Entity的下标索引值position
     *
     * @return 如果未找到，返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // For letters A, A, B and section 66 ('B'), this returns 2. A char with no match gives -1.
        // Each index letter must be non-empty, or charAt(0) throws.
        for(int i=0; i<getCount(); i++) {
            String indexLetter = contacts.get(i).getIndexLetter();
            char firstChar = indexLetter.charAt(0);
            if(firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置(项)获取其分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        return contacts.get(position).getIndexLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; the section chars come only from the two methods above.
        return null;
    }
}
