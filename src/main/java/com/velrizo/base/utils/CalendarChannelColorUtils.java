/*
 * Maps calendar event type codes and channel ids to display data: colors, icons, text labels and a
 * catalog of channel models. getChannels builds that catalog from two code lists, taking each
 * channel's title and primary color from the nested EventTypeUtils. The channel color methods get
 * a channel's base color from CalendarChannelHolder and derive the fill, border and stripe colors
 * from it with fixed alpha factors. The CalendarInstance, CalendarEventModel and EventMessage
 * overloads only read the calendar id, event type or source and pass it on to these lookups. Every
 * method is static, and the only shared state is the alpha constants and the default color.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.image.ColorStripeDrawable;
import com.velrizo.calendar.CalendarChannelHolder;
import com.velrizo.calendar.model.EventType;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.EventMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Static helper with no mutable state. Methods that read resources depend on ZXApplication or
 * ApplicationUtils returning a usable context at call time.
 */
public class CalendarChannelColorUtils {

    /**
     * Alpha factor for the light fill. getChannelFillColor and the stripe drawable pass it to
     * XsColorUtils.applyAlpha together with the channel's base color.
     */
    private static final double fillAlpha = 0.2d;
    /**
     * Alpha factor for the stripe's stroke. It is slightly larger than the fill factor (0.264
     * against 0.2), so fill and stroke come from one base color with different factors.
     */
    private static final double strokeAlpha = 0.264d;

    /**
     * Resolved once, when the class is first loaded, and kept for the life of the process, so
     * later resource changes are not picked up. It is the second input when the border color is
     * blended.
     */
    private static final int defaultColor = ResUtils.getColor(R.color.stripe_default_2);

    //<editor-fold desc="频道">
    private static CalendarChannelModel createChannel(int eventType, boolean mine) {
        // Builds one channel for a type code. The id is the EventType label for the code, the
        // title comes from getTypeLabel, the color from getPrimaryColor2, and mine marks the
        // user's own list. Every channel gets the same fixed owner string.
        return new CalendarChannelModel(EventType.labelForCode(eventType), EventTypeUtils.getTypeLabel(eventType),
                EventTypeUtils.getPrimaryColor2(eventType), mine, "owner");
    }

    /**
     * Returns a new map on each call, keyed by the EventType label of each code. LinkedHashMap
     * keeps insertion order, so the user's own channels come first and the others follow in list
     * order.
     */
    public static LinkedHashMap<String, CalendarChannelModel> getChannels() {
        // This is only an initial size; the map grows as the later entries are added.
        int capacity = 5;
        LinkedHashMap<String, CalendarChannelModel> channels = new LinkedHashMap<>(capacity);
        List<Integer> typeList = new ArrayList<>();

        // Codes for the user's own channels, added in this order: 1, 2, 3, 4, 10.
        typeList.add(1);
        typeList.add(2);
        typeList.add(3);
        typeList.add(4);
        typeList.add(10);

        for (int type : typeList) {
            // mine is true for every channel built from this first list.
            CalendarChannelModel myChannel = createChannel(type, true);
            // put replaces an existing entry when two codes give the same label, so the final key
            // count relies on labelForCode giving distinct labels.
            channels.put(EventType.labelForCode(type), myChannel);
        }

        List<Integer> otherTypeList = new ArrayList<>();
        // Candidate codes for the other channels. Four of them (1, 3, 4, 10) overlap the first
        // list and are removed below.
        otherTypeList.add(1);
        otherTypeList.add(3);
        otherTypeList.add(4);
        otherTypeList.add(5);
        otherTypeList.add(6);
        otherTypeList.add(7);
        otherTypeList.add(8);
        otherTypeList.add(9);
        otherTypeList.add(10);
        otherTypeList.add(1001);
        otherTypeList.add(1002);
        otherTypeList.add(1003);
        otherTypeList.add(1004);
        otherTypeList.add(1005);
        otherTypeList.add(1006);
        otherTypeList.add(1007);
        otherTypeList.add(1101);
        otherTypeList.add(1102);
        otherTypeList.add(1103);
        otherTypeList.add(1104);
        otherTypeList.add(1105);
        otherTypeList.add(1201);
        otherTypeList.add(1202);

        // 去掉上面已经添加过的类型
        otherTypeList.removeAll(typeList);

        // removeAll compares Integer values with equals, so codes 1, 3, 4 and 10 are gone and 19
        // codes remain, from 5 through 1202. Code 2 never appears in this list. The map therefore
        // ends with at most 24 channels: 5 own plus 19 others.
        for (int type : otherTypeList) {
            // mine is false here. Without the removal, codes 1, 3, 4 and 10 would be put again
            // under the same label and would replace their own-channel entries with mine set to
            // false.
            CalendarChannelModel myChannel = createChannel(type, false);
            channels.put(EventType.labelForCode(type), myChannel);
        }
        // Iteration order of the returned map is own channels first, then the others in the order
        // listed above.
        return channels;
    }
    //</editor-fold>

    public static int getChannelColor(String channelId) {
        // Base color of a channel by id, and the starting point for every derived color below.
        // What an unknown id returns is decided by CalendarChannelHolder.
        return CalendarChannelHolder.getChannelColor(channelId);
    }

    /**
     * The border takes two steps from the base color. First fillAlpha is applied through
     * getChannelFillColor, then the result is blended with defaultColor by XsColorUtils.blend.
     */
    public static int getChannelBorderColor(String channelId) {
        int bgColor = getChannelFillColor(channelId);
        return XsColorUtils.blend(bgColor, defaultColor);
    }

    /**
     * Fill color is the channel's base color with fillAlpha (0.2) applied by
     * XsColorUtils.applyAlpha.
     */
    public static int getChannelFillColor(String channelId) {
        int primaryColor = getChannelColor(channelId);
        return XsColorUtils.applyAlpha(primaryColor, CalendarChannelColorUtils.fillAlpha);
    }

    /**
     * Builds a stripe drawable from one base color. The fill uses factor 0.2 and the stroke 0.264,
     * and the channel lookup runs once for both.
     */
    public static Drawable getChannelStripeDrawable(String channelId) {
        int primaryColor = getChannelColor(channelId);
        // Does the same work as getChannelFillColor, but inline, so that the base color fetched
        // above is reused instead of looked up again.
        int fillColor = XsColorUtils.applyAlpha(primaryColor, CalendarChannelColorUtils.fillAlpha);
        int strokeColor = XsColorUtils.applyAlpha(primaryColor, CalendarChannelColorUtils.strokeAlpha);
        return ColorStripeDrawable.Factory.create(fillColor, strokeColor);
    }

    /**
     * Turns the code into the same label key that getChannels uses and looks it up with
     * getChannelOrDefault. A label missing from the holder gives the title of whatever default
     * channel that method returns.
     */
    @Deprecated
    public static String getChannelTitle(int eventType){
        return CalendarChannelHolder.getChannelOrDefault(EventType.labelForCode(eventType)).getTitle();
    }

    /**
     * Border color of the instance's calendar, found through its calendar id.
     */
    public static int getBorderColor(CalendarInstance calendarInstance) {
        return getChannelBorderColor(calendarInstance.getCalendarId());
    }

    public static int getBorderColor(CalendarEventModel calendarEvent) {
        return getChannelBorderColor(calendarEvent.getCalendarId());
    }

    /**
     * Returns getChannelColor for the instance's calendar id, which is the base color before any
     * alpha is applied.
     */
    public static int getFillColor(CalendarInstance calendarInstance) {
        return getChannelColor(calendarInstance.getCalendarId());
    }

    /**
     * Stripe drawable for the instance's calendar id.
     */
    public static Drawable getStripeDrawable(CalendarInstance calendarInstance) {
        return getChannelStripeDrawable(calendarInstance.getCalendarId());
    }

    /**
     * Same as the CalendarInstance overload: the base channel color for the event's calendar id.
     */
    public static int getFillColor(CalendarEventModel calendarEvent) {
        return getChannelColor(calendarEvent.getCalendarId());
    }

    /**
     * Kind 7 gets the generic channel icon, and every other kind gets the icon for its event type.
     * The int overload of EventTypeUtils.getIconDrawable is called, so the isRepeating check in
     * that class's CalendarInstance overload is not applied here.
     */
    public static Drawable getIconDrawable(CalendarInstance calendarInstance) {
        return calendarInstance.kind == 7 ? ContextCompat.getDrawable(ApplicationUtils.getAppContext(), R.drawable.ic_channel) : EventTypeUtils.getIconDrawable(calendarInstance.eventType);
    }

    /**
     * Same choice as the CalendarInstance overload, keyed on the message's event source. Source 7
     * gives the generic channel icon and anything else gives the icon for its event type.
     */
    public static Drawable getIconDrawable(EventMessage eventMessage) {
        return eventMessage.getEventSource() == 7 ? ContextCompat.getDrawable(ApplicationUtils.getAppContext(), R.drawable.ic_channel) : EventTypeUtils.getIconDrawable(eventMessage.getEventType());
    }

    /**
     * Per-type lookups. Each switch maps a type code to a color, drawable or label. Codes not
     * listed fall to the default branch, so an unknown code still returns a value.
     */
    public static class EventTypeUtils {
        /**
         * Primary color taken from the instance's eventType field.
         */
        public static int getPrimaryColor(CalendarInstance calendarInstance) {
            return getPrimaryColor2(calendarInstance.eventType);
        }

        public static int getPrimaryColor(CalendarEventModel calendarEvent) {
            return getPrimaryColor2(calendarEvent.eventType);
        }

        /**
         * Package-private core of the primary color lookup; every public primary-color overload
         * ends here. The context is fetched from ZXApplication on each call, and the color is read
         * through ContextCompat.
         */
        static int getPrimaryColor2(int xsEventType) {
            Context context = ZXApplication.getAppContext();
            int color;
            // Some special codes share a color. 1001, 1006 and 1103 read one resource, 1002 and
            // 1102 another, 1201 and 1202 a third.
            switch (xsEventType) {
                case 1:
                    color = ContextCompat.getColor(context, R.color.event_color_1);
                    break;
                case 2:
                    color = ContextCompat.getColor(context, R.color.event_color_2);
                    break;
                case 3:
                    color = ContextCompat.getColor(context, R.color.event_color_3);
                    break;
                case 4:
                    color = ContextCompat.getColor(context, R.color.event_color_4);
                    break;
                case 5:
                    color = ContextCompat.getColor(context, R.color.event_color_5);
                    break;
                case 6:
                    color = ContextCompat.getColor(context, R.color.event_color_6);
                    break;
                case 7:
                    color = ContextCompat.getColor(context, R.color.event_color_7);
                    break;
                case 8:
                    color = ContextCompat.getColor(context, R.color.event_color_3);
                    break;
                case 9:
                    color = ContextCompat.getColor(context, R.color.event_color_9);
                    break;
                case 10:
                    color = ContextCompat.getColor(context, R.color.event_color_10);
                    break;
                case 1001:
                case 1006:
                case 1103:
                    color = ContextCompat.getColor(context, R.color.event_color_special_1);
                    break;
                case 1002:
                case 1102:
                    color = ContextCompat.getColor(context, R.color.event_color_special_3);
                    break;
                case 1003:
                case 1101:
                    color = ContextCompat.getColor(context, R.color.event_color_special_7);
                    break;
                case 1004:
                case 1104:
                    color = ContextCompat.getColor(context, R.color.event_color_special_5);
                    break;
                case 1005:
                case 1007:
                    color = ContextCompat.getColor(context, R.color.event_color_special_9);
                    break;
                case 1105:
                    color = ContextCompat.getColor(context, R.color.event_color_special_11);
                    break;
                case 1201:
                case 1202:
                    color = ContextCompat.getColor(context, R.color.event_color_special_14);
                    break;
                // Unknown codes, and the 0 that the EventType overloads pass for null, get the
                // same resource as code 1.
                default:
                    color = ContextCompat.getColor(context, R.color.event_color_1);
                    break;
            }
            return color;
        }

        // 传 null 时按 0 处理，显示默认颜色
        public static int getPrimaryColor(EventType xsEventType) {
            // Example: a null type becomes 0, misses every case in getPrimaryColor2 and takes the
            // default branch, the same color as code 1.
            int eventType = (xsEventType == null) ? 0 : xsEventType.getValue();
            return getPrimaryColor2(eventType);
        }

        /**
         * Public entry for a raw code; it only forwards to the package-private
         * getPrimaryColor2(int).
         */
        public static int getPrimaryColor(int xsEventType) {
            return getPrimaryColor2(xsEventType);
        }

        /**
         * Gives the same result as getPrimaryColor(EventType). Null maps to 0, and the int
         * overload then forwards to getPrimaryColor2(int).
         */
        public static int getPrimaryColor2(EventType xsEventType) {
            int eventType = ((xsEventType == null) ? 0 : xsEventType.getValue());
            return getPrimaryColor(eventType);
        }

        /**
         * Secondary color taken from the instance's eventType field.
         */
        public static int getSecondaryColor(CalendarInstance calendarInstance) {
            return getSecondaryColor(calendarInstance.eventType);
        }

        public static int getSecondaryColor(CalendarEventModel calendarEvent) {
            return getSecondaryColor((calendarEvent.eventType));
        }

        /**
         * Secondary color for a code. It follows the same grouping as getPrimaryColor2 but with
         * paired resources: 1001, 1006 and 1103 all give event_color_special_2, where the primary
         * lookup gives special_1.
         */
        public static int getSecondaryColor(int xsEventType) {
            Context context = ZXApplication.getAppContext();
            int color;
            switch (xsEventType) {
                case 1:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_1);
                    break;
                case 2:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_2);
                    break;
                case 3:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_3);
                    break;
                case 4:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_4);
                    break;
                case 5:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_5);
                    break;
                case 6:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_6);
                    break;
                case 7:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_7);
                    break;
                case 8:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_8);
                    break;
                case 9:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_9);
                    break;
                case 10:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_10);
                    break;
                case 1001:
                case 1006:
                case 1103:
                    color = ContextCompat.getColor(context, R.color.event_color_special_2);
                    break;
                case 1002:
                case 1102:
                    color = ContextCompat.getColor(context, R.color.event_color_special_4);
                    break;
                case 1003:
                case 1101:
                    color = ContextCompat.getColor(context, R.color.event_color_special_8);
                    break;
                case 1004:
                case 1104:
                    color = ContextCompat.getColor(context, R.color.event_color_special_6);
                    break;
                case 1005:
                case 1007:
                    color = ContextCompat.getColor(context, R.color.event_color_special_10);
                    break;
                case 1105:
                    color = ContextCompat.getColor(context, R.color.event_color_special_12);
                    break;
                case 1201:
                case 1202:
                    color = ContextCompat.getColor(context, R.color.event_color_special_15);
                    break;
                // Unknown codes, and 0 from a null EventType, get the same resource as code 1.
                default:
                    color = ContextCompat.getColor(context, R.color.event_color_dark_1);
                    break;
            }
            return color;
        }

        /**
         * Null maps to 0, which takes the default branch of the int overload.
         */
        public static int getSecondaryColor(EventType xsEventType) {
            int eventType = xsEventType == null ? 0 : xsEventType.getValue();
            return getSecondaryColor(eventType);
        }

        /**
         * A repeating instance always gets the unsigned channel icon, whatever its event type; any
         * other instance gets the icon for its type code.
         */
        public static Drawable getIconDrawable(CalendarInstance calendarInstance) {
            Context context = ZXApplication.getAppContext();

            if (calendarInstance.isRepeating) {
                return ContextCompat.getDrawable(context, R.drawable.ic_channel_unsigned);
            }
            return getIconDrawable(calendarInstance.eventType);
        }

        /**
         * Icon for a type code. Code 1 has no case, so it shares the default icon with unknown
         * codes. 1006 and 1103 share one icon, and 1201 and 1202 also fall to the default.
         */
        public static Drawable getIconDrawable(int xsEventType) {
            Context context = ZXApplication.getAppContext();
            Drawable drawable;
            switch (xsEventType) {
                case 2:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_2);
                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_3);
                    break;
                case 4:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_4);
                    break;
                case 5:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_5);
                    break;
                case 6:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_6);
                    break;
                case 7:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_7);
                    break;
                case 8:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_8);
                    break;
                case 9:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_9);
                    break;
                case 10:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_10);
                    break;
                case 1001:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1001);
                    break;
                case 1002:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1002);
                    break;
                case 1003:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1003);
                    break;
                case 1004:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1004);
                    break;
                case 1005:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1005);
                    break;
                case 1006:
                case 1103:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1006);
                    break;
                case 1007:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1007);
                    break;
                case 1101:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1101);
                    break;
                case 1102:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1102);
                    break;
                case 1104:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1104);
                    break;
                case 1105:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1105);
                    break;
                default:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_default);
                    break;
            }
            return drawable;
        }

        /**
         * Returns a resource id rather than a drawable, so no context is needed. type must not be
         * null, because getValue is called on it directly. Unlisted codes, including 1006 and
         * 1103, give the default small icon.
         */
        public static int getIconResId(EventType type) {
            int resId;
            switch (type.getValue()) {
                case 1001:
                    resId = R.drawable.ic_channel_small_1001;
                    break;
                case 1002:
                    resId = R.drawable.ic_channel_small_1002;
                    break;
                case 1003:
                    resId = R.drawable.ic_channel_small_1003;
                    break;
                case 1004:
                    resId = R.drawable.ic_channel_small_1004;
                    break;
                case 1005:
                    resId = R.drawable.ic_channel_small_1005;
                    break;
                case 1007:
                    resId = R.drawable.ic_channel_small_1007;
                    break;
                case 1101:
                    resId = R.drawable.ic_channel_small_1101;
                    break;
                case 1102:
                    resId = R.drawable.ic_channel_small_1102;
                    break;
                case 1104:
                    resId = R.drawable.ic_channel_small_1104;
                    break;
                case 1105:
                    resId = R.drawable.ic_channel_small_1105;
                    break;
                default:
                    resId = R.drawable.ic_channel_small_default;
                    break;
            }
            return resId;
        }

        /**
         * Null maps to 0, which falls to the default label.
         */
        public static String getTypeLabel(EventType xsEventType) {
            int eventType = xsEventType == null ? 0 : xsEventType.getValue();
            return getTypeLabel(eventType);
        }

        /**
         * Label for a type code. Codes 1 and 0, and every unlisted code including 1201 and 1202,
         * share the default label; 1006 and 1103 share one label.
         */
        public static String getTypeLabel(int xsEventType) {
            String label;
            switch (xsEventType) {
                case 2:
                    label = "娱乐";
                    break;
                case 3:
                    label = "学习";
                    break;
                case 4:
                    label = "运动";
                    break;
                case 5:
                    label = "旅行";
                    break;
                case 6:
                    label = "待办";
                    break;
                case 7:
                    label = "活动";
                    break;
                case 8:
                    label = "家庭";
                    break;
                case 9:
                    label = "个人";
                    break;
                case 10:
                    label = "纪念日";
                    break;
                case 1001:
                    label = "会议";
                    break;
                case 1002:
                    label = "培训";
                    break;
                case 1003:
                    label = "晚会";
                    break;
                case 1004:
                    label = "聚会";
                    break;
                case 1005:
                    label = "户外";
                    break;
                case 1006:
                case 1103:
                    label = "其他";
                    break;
                case 1007:
                    label = "展览";
                    break;
                case 1101:
                    label = "微课";
                    break;
                case 1102:
                    label = "读书";
                    break;
                case 1104:
                    label = "影视";
                    break;
                case 1105:
                    label = "赛事";
                    break;
                default:
                    label = "工作";
                    break;
            }
            return label;
        }

        /**
         * Behaves the same as getTypeLabel(EventType): null becomes 0 and the int overload picks
         * the label.
         */
        public static String getTypeLabel2(EventType eventType) {
            int type = (eventType == null) ? 0 : eventType.getValue();
            return getTypeLabel(type);
        }

        /**
         * Splits codes into two groups. 1001 through 1007 get the first label, and every other
         * code, including 1101 to 1105 and the plain codes 1 to 10, gets the second.
         */
        public static String getOnlineStatus(int eventType) {
            String onlineStatus;
            switch (eventType) {
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                    onlineStatus = "线下";
                    break;
                default:
                    onlineStatus = "线上";
            }
            return onlineStatus;
        }
    }

    /**
     * Builds a new map on every call, holding 24 pairs in insertion order, each pairing one color
     * int with another.
     */
    public static LinkedHashMap<Integer, Integer> getColorMapping() {
        final LinkedHashMap<Integer, Integer> colorMap = new LinkedHashMap<>();
        colorMap.put(-5475746, -8825528);
        colorMap.put(-3118236, -1672077);
        colorMap.put(-509406, -2818048);
        colorMap.put(-370884, -765666);
        colorMap.put(-35529, -1086464);
        colorMap.put(-21178, -1010944);
        // The value stored for -21178 above is -1010944, which is also a key here and maps on to
        // -16738680. Looking a result up a second time therefore changes it again.
        colorMap.put(-1010944, -16738680);
        colorMap.put(-15292571, -16023485);
        colorMap.put(-8662712, -8604862);
        colorMap.put(-4989844, -4142541);
        colorMap.put(-267901, -1784767);
        colorMap.put(-339611, -606426);
        colorMap.put(-7151168, -13388167);
        colorMap.put(-6299161, -16540699);
        colorMap.put(-6306073, -12417548);
        colorMap.put(-11958553, -12627531);
        colorMap.put(-6644481, -8812853);
        colorMap.put(-4613377, -5005861);
        colorMap.put(-4013374, -10395295);
        colorMap.put(-3490369, -5792882);
        colorMap.put(-3365204, -5434281);
        colorMap.put(-618062, -2614432);
        colorMap.put(-3312410, -7461718);
        colorMap.put(-5997854, -6395473);
        // Each call returns its own map, so changes a caller makes to it do not affect later
        // calls.
        return colorMap;
    }
}
