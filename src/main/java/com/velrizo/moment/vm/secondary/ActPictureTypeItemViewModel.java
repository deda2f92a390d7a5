/*
 * Holds the display values for one picture-style activity item: seven text and number values plus
 * a click listener that an ActPictureTypeItemView can read. The static create method computes
 * every value from an ActInstance in one pass, and the constructor only stores them. After that,
 * each setter replaces a single value without touching the others. bindUi casts the given IUI to
 * ActPictureTypeItemView and forwards it to onBind.
 */
package com.velrizo.moment.vm.secondary;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.widget.ActPictureTypeItemView;
import com.velrizo.utils.ZXDate;

public class ActPictureTypeItemViewModel implements IViewModel {


    /**
     * 标题
     */
    private String title;
    /**
     * eventType Color
     */
    private String color;
    /**
     * 价格
     */
    private String price;
    /**
     * 地点
     */
    private String place;

    /**
     * 活动日程时间文本
     */
    private String timeText;
    /**
     * Banner image url
     */
    private String imageUrl;

    /**
     * 报名总人数
     */
    private int count;


    private View.OnClickListener clickListener;

    @Override
    public void bindUi(IUI iui) {
        onBind((ActPictureTypeItemView) iui);
    }

    public void onBind(ActPictureTypeItemView itemView) {

    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public ActPictureTypeItemView getView() {
        return null;
    }

    @Override
    public void release() {

    }

    /**
     * Turns the start and end times into ZXDate objects and formats them as one range string for
     * the item's timezone. The template id is narrowed to int and mapped to an event-type name.
     * The click listener is stored as given.
     */
    public static ActPictureTypeItemViewModel create(ActInstance item,View.OnClickListener clickListener) {

        String timeText = StringUtils.formatDateRangeForZone(new ZXDate(item.getStart()),new ZXDate(item.getEnd()), item.getTimezone());
        String title = item.getHeadImageUrl();
        String title2 = item.getTitle();
        // A positive price is divided by 100 before formatting, so 1250 becomes 12.5 and prints as
        // 12.50元. Zero or a negative price yields 免费 instead.
        String price = item.getPrice()>0? String.format("%.2f元",item.getPrice()/100f):"免费";
        int count = item.getParticipantsCount();
        String color = CalendarColorUtils.getEventTypeName((int) item.getTemplateId());
        // Reads the first calendar event of the item; create therefore expects the ActInstance to
        // have at least one such event.
        String imageUrl = item.getFirstCalendarEvent().locationName;

        return new ActPictureTypeItemViewModel(title, color, price, title2, timeText,imageUrl,count,clickListener);
    }
    public ActPictureTypeItemViewModel(String title, String color, String price, String place, String timeText, String imageUrl, int count,View.OnClickListener clickListener) {
        this.title = title;
        this.color = color;
        this.price = price;
        this.place = place;
        this.timeText = timeText;
        this.imageUrl =imageUrl;
        this.count = count;
        this.clickListener = clickListener;
    }

    private String getRawTitle() {
        return title;
    }
    /**
     * Runs the stored title through StringUtils.withBannerSuffix on every call, so after setTitle
     * the next call reflects the new title.
     */
    public String getFormattedTitle() {

        return StringUtils.withBannerSuffix(title);
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlace() {
        return place;
    }
    public void setPlace(String place) {
        this.place = place;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTimeText() {
        return timeText;
    }
    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Delegates to ScreenUtils on each call; the model stores no width of its own.
     */
    public int getScreenWidth() {

        return ScreenUtils.getScreenWidth();
    }
}
