/*
 * Describes one channel row in the picker: its title, right icon style, padding, click listener
 * and the channel it stands for. create derives the row from a channel, taking its color as the
 * item id and its name as the title. Selection is computed on demand by comparing the row's
 * channel id with the channel id of the event held by the parent ChooseChannelViewModel, which
 * setItems attaches.
 */
package com.velrizo.editevent.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.editevent.widget.ChooseChannelItemView;
import com.velrizo.models.CalendarChannelModel;

public class ChooseChannelItemViewModel implements IViewModel {
    private int itemId;
    private String title;
    /**
     * MORE stays unless the five-argument constructor, and so create, or the setter changes it.
     */
    private RightIconStyle rightIconStyle = RightIconStyle.MORE;
    private CalendarChannelModel channel;
    private ChooseChannelItemView itemView;
    private View.OnClickListener clickListener;
    /**
     * 16 dp converted to pixels once, when the object is built.
     */
    private int horizontalPadding = UnitUtils.dipToPx(16.0);
    private ChooseChannelViewModel channelViewModel;

    public enum RightIconStyle {
        MORE,
        CHECK
    }

    /**
     * Rows made this way have no channel, and getChannelId and isSelected need one.
     */
    public ChooseChannelItemViewModel(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public ChooseChannelItemViewModel(int itemId, String title,
                                      CalendarChannelModel channel) {
        this.itemId = itemId;
        this.title = title;
        this.channel = channel;
    }

    public ChooseChannelItemViewModel(int itemId, String title,
                                      View.OnClickListener clickListener, RightIconStyle rightIconStyle,
                                      CalendarChannelModel channel) {
        this.itemId = itemId;
        this.title = title;
        this.clickListener = clickListener;
        this.rightIconStyle = rightIconStyle;
        this.channel = channel;
    }

    public static ChooseChannelItemViewModel create(CalendarChannelModel channel, RightIconStyle rightIconStyle, View.OnClickListener clickListener) {
        // The item id is the channel's color int, not a list index.
        return new ChooseChannelItemViewModel(channel.getColor(), channel.getName(), clickListener, rightIconStyle, channel);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RightIconStyle getRightIconStyle() {
        return rightIconStyle;
    }

    public void setRightIconStyle(RightIconStyle rightIconStyle) {
        this.rightIconStyle = rightIconStyle;
    }

    public CalendarChannelModel getChannel() {
        return channel;
    }

    public void setChannel(CalendarChannelModel channel) {
        this.channel = channel;
    }

    public ChooseChannelItemView getItemView() {
        return itemView;
    }

    public void bindView(ChooseChannelItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void release() {
        if (itemView != null) {
            itemView.refresh();
        }
    }

    @Override
    public void bindUi(IUI iui) {
        // The UI must be a ChooseChannelItemView or the cast throws.
        bindView((ChooseChannelItemView) iui);
    }

    @Override
    public IUI getUi() {
        return getItemView();
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public boolean isSelected() {
        // Needs both a channel and the parent view model from setViewModel; selection is not
        // stored, so each read follows the event's current channel id.
        return StringUtils.isEqual(channel.getId(), getViewModel().getEvent().getChannelId());
    }

    public String getChannelId() {
        return channel.getId();
    }

    public ChooseChannelViewModel getViewModel() {
        return channelViewModel;
    }

    public void setViewModel(ChooseChannelViewModel viewModel) {
        // Set by ChooseChannelViewModel.setItems for every channel row it receives.
        this.channelViewModel = viewModel;
    }
}
