/*
 * Describes one calendar row in the calendar chooser. It holds the channel the row stands for, its
 * title, color, height, click listener and right-side icon style, plus the row view it is bound
 * to. The parent ChooseCalendarViewModel, set when the item is added through addItems, lets the
 * row test whether its calendar is the one the edited event belongs to. release asks the bound
 * view to redraw.
 */
package com.velrizo.editevent.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.editevent.widget.ChooseCalendarItemView;
import com.velrizo.models.CalendarChannelModel;

public class ChooseCalendarItemViewModel implements IViewModel
{
    /**
     * 所属的父亲ViewModel
     */
    private ChooseCalendarViewModel parentViewModel;

    /**
     * 日历显示名称
     */
    private String title;

    /**
     * 查看详情还是快速选择
     */
    private RightIconStyle rightIconStyle = RightIconStyle.MORE;

    /**
     * Half of 32 dp, that is 16 dp, converted to pixels when the item is created.
     */
    private int height = UnitUtils.dipToPx(32 / 2f);

    /**
     * 单击事件
     */
    private View.OnClickListener clickListener;

    /**
     * 渠道模型
     */
    private CalendarChannelModel channel;

    /**
     * 日历颜色 (the channel's color int; the row's dot is drawn in it)
     */
    private int color;

    /**
     * Leaves clickListener null and rightIconStyle at its MORE default.
     */
    public ChooseCalendarItemViewModel(int color, String title, CalendarChannelModel channel)
    {
        this.color = color;
        this.title = title;
        this.channel = channel;
    }

    public ChooseCalendarItemViewModel(int color, String title, View.OnClickListener clickListener,
                                       RightIconStyle rightIconStyle, CalendarChannelModel channel)
    {
        this.color = color;
        this.title = title;
        this.clickListener = clickListener;
        this.rightIconStyle = rightIconStyle;
        this.channel = channel;
    }

    /**
     * The channel's summary becomes the row title.
     */
    public static ChooseCalendarItemViewModel fromChannel(CalendarChannelModel channel, RightIconStyle iconStyle,
                                                          View.OnClickListener clickListener)
    {
        // The channel's color int becomes the item color.
        return new ChooseCalendarItemViewModel(channel.getColorInt(), channel.getSummary(), clickListener,
                iconStyle, channel);
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Leaves channel null, so getCalendarId and isCalendarSelected need a later setChannel on an
     * item built this way.
     */
    public ChooseCalendarItemViewModel(int color, String title)
    {
        this.color = color;
        this.title = title;
    }

    public RightIconStyle getRightIconStyle()
    {
        return rightIconStyle;
    }

    public void setRightIconStyle(RightIconStyle rightIconStyle)
    {
        this.rightIconStyle = rightIconStyle;
    }


    public CalendarChannelModel getChannel()
    {
        return channel;
    }

    public void setChannel(CalendarChannelModel channel)
    {
        this.channel = channel;
    }

    public enum RightIconStyle
    {
        MORE,
        CHECK
    }

    /**
     * 关联的UI
     */
    private ChooseCalendarItemView view;

    public ChooseCalendarItemView getView()
    {
        return view;
    }

    public void setView(ChooseCalendarItemView view)
    {
        this.view = view;
    }

    @Override
    public void bindUi(IUI ui)
    {
        // Throws ClassCastException if the UI is not a ChooseCalendarItemView.
        setView((ChooseCalendarItemView) ui);
    }

    @Override
    public IUI getUi()
    {
        return getView();
    }

    @Override
    public void release()
    {
        // Only a bound view is refreshed; an unbound item does nothing.
        if (null != view)
        {
            view.onUiRefresh();
        }
    }

    public View.OnClickListener getClickListener()
    {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }


    /**
     * 日历是否被选中
     *
     * @return 选中则返回 true
     */
    public boolean isCalendarSelected()
    {
        // Compares this channel's calendar id with the edited event's. It requires a channel and a
        // parent, which are set through ChooseCalendarViewModel.addItems.
        return StringUtils.equalsSafely(channel.getCalendarId(), getParentViewModel().getEventModel().getCalendarId());
    }

    /**
     * 获取日历id
     */
    public String getCalendarId(){
        return channel.getCalendarId();
    }


    public ChooseCalendarViewModel getParentViewModel()
    {
        return parentViewModel;
    }

    public void setParentViewModel(ChooseCalendarViewModel parentViewModel)
    {
        this.parentViewModel = parentViewModel;
    }
}
