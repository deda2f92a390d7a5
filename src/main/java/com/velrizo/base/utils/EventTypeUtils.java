/*
 * Maps calendar event type ids to colors, dark colors, icons, stripe backgrounds and labels for
 * the calendar views. Type ids 1–10 and the special groups 1001–1007 and 1101–1105 are looked up
 * in parallel switch statements, each with its own default for unlisted ids. When an event or
 * instance still carries type -1, the model-based helpers derive a type from its raw color with
 * findClosestColorIndex and write it back into the model before the color lookup. Resources are
 * read through the application context from ZXApplication, so callers need no Context, and every
 * EventType overload except getEventIconRes maps null to 0, which lands in a default branch.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.drawable.ColorStripeDrawable;
import com.velrizo.calendar.model.EventType;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

/**
 * Holds only static helpers and no state; each lookup reads resources again on every call.
 */
public class EventTypeUtils {

    /**
     * 寻找颜色距离（各通道差值之和）最近的一个颜色，返回从1开始的序号
     */
    public static int findClosestColorIndex(int color) {
        // The palette is read on each call, and its order fixes which 1-based index each entry
        // yields, so reordering the array changes the type derived for stored colors.
        int[] pyramidColors = ResUtils.getIntArray(R.array.pyramid_event_colors);
        // 765 (3 × 255) is the largest possible sum of channel differences and the test below is
        // strict, so an empty palette, or a color exactly 765 away from every entry, leaves
        // colorIndex at 0 and yields 1.
        float minDistance = 255*3;
        int colorIndex = 0;
        for (int i = 0; i < pyramidColors.length; i++) {
            // Sum of absolute differences over red, green and blue; alpha is ignored. Example:
            // color (200,100,50) against (255,0,0) gives 55+100+50 = 205, against (210,90,60)
            // gives 10+10+10 = 30.
            float dis = Math.abs(Color.red(color)-Color.red(pyramidColors[i])) + Math.abs(Color.green(color)-Color.green(pyramidColors[i]))
                    + Math.abs(Color.blue(color)-Color.blue(pyramidColors[i]));
            // Strict less-than keeps the first entry on ties, so the earlier palette position
            // wins.
            if(dis < minDistance) {
                minDistance = dis;
                colorIndex = i;
            }
        }
        // Shifted to 1-based so the result lines up with the type ids starting at 1 in
        // getEventColor; in the example above the second entry, index 1, returns 2.
        return colorIndex + 1;
    }

    /**
     * Returns a color value, not an index: resolves the instance's type, then looks it up in
     * getEventColor.
     */
    public static int getInstanceColorIndex(CalendarInstance instance) {
        // -1 marks an unresolved type; the derived type is stored back on the instance, so later
        // calls skip the palette search and every helper sees the same type.
        if (instance.eventType == -1) {
            instance.eventType = findClosestColorIndex(instance.eventColor);
        }
        return getEventColor(instance.eventType);
    }

    /**
     * 获取日程的颜色。如果类型没有被定义，则由它的颜色推算。
     */
    public static int getEventColorIndex(CalendarEventModel event) {
        // Same write-back as for instances, but derived from the event model's color field.
        if (event.eventType == -1) {
            event.eventType = findClosestColorIndex(event.color);
        }
        return getEventColor(event.eventType);
    }

    /**
     * Unlisted ids, including 0 from a null EventType, -1 and -2, fall to the default and get
     * event_color_1.
     */
    public static int getEventColor(int typeId) {
        int color;
        Context context = ZXApplication.getAppContext();
        switch (typeId) {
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

            // The special ids share colors in groups, for example 1001, 1006 and 1103 all use
            // special_2; each group has a darker counterpart in getDarkEventColor, here special_3.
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
            default :
                color = ContextCompat.getColor(context, R.color.event_color_1);
                break;
        }

        return color;
    }

    /**
     * Delegates unchanged to getEventColor.
     */
    public static int getEventColorForType(int eventType) {
        return getEventColor(eventType);
    }

    /**
     * Null maps to 0 and therefore to the default color.
     */
    public static int getEventTypeColorAlt(EventType eventType) {
        return getEventColorForType(eventType == null ? 0 : eventType.getValue());
    }

    public static int getEventTypeColor(EventType eventType) {
        return getEventColor(eventType == null ? 0 : eventType.getValue());
    }

    /**
     * Resolves and stores the type exactly as getInstanceColorIndex does, so light and dark
     * lookups for one instance agree, then reads the dark table.
     */
    public static int getInstanceDarkColor(CalendarInstance calendarInstance) {
        if (calendarInstance.eventType == -1) {
            calendarInstance.eventType = findClosestColorIndex(calendarInstance.eventColor);
        }
        return getDarkEventColor(calendarInstance.eventType);
    }

    /**
     * Same write-back as getEventColorIndex, ending in the dark table.
     */
    public static int getEventDarkColor(CalendarEventModel calendarEventModel) {
        if (calendarEventModel.eventType == -1) {
            calendarEventModel.eventType = findClosestColorIndex(calendarEventModel.color);
        }
        return getDarkEventColor(calendarEventModel.eventType);
    }

    /**
     * Mirrors getEventColor id for id: plain types use event_color_dark_N and each special group
     * uses the next special resource, e.g. 1002 gives special_5 here and special_4 in the light
     * table. Unlisted ids get event_color_dark_1.
     */
    public static int getDarkEventColor(int eventType) {
        int color;
        Context context = ZXApplication.getAppContext();
        switch (eventType) {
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
                color = ContextCompat.getColor(context, R.color.event_color_special_3);
                break;
            case 1002:
            case 1102:
                color = ContextCompat.getColor(context, R.color.event_color_special_5);
                break;
            case 1003:
            case 1101:
                color = ContextCompat.getColor(context, R.color.event_color_special_9);
                break;
            case 1004:
            case 1104:
                color = ContextCompat.getColor(context, R.color.event_color_special_7);
                break;
            case 1005:
            case 1007:
                color = ContextCompat.getColor(context, R.color.event_color_special_11);
                break;
            case 1105:
                color = ContextCompat.getColor(context, R.color.event_color_special_13);
                break;
            default :
                color = ContextCompat.getColor(context, R.color.event_color_dark_1);
                break;
        }

        return color;
    }

    /**
     * Null maps to 0, which takes the dark default.
     */
    public static int getEventTypeDarkColor(EventType eventType) {
        return getDarkEventColor(eventType == null ? 0 : eventType.getValue());
    }

    /**
     * Delegates unchanged to getEventColor.
     */
    public static int getEventColorById(int eventType) {
        return getEventColor(eventType);
    }


    /**
     * Returns a color, not an index: the call chain ends in getEventColor.
     */
    public static int getEventTypeColorIndex(EventType eventType) {
        return getEventTypeColor(eventType);
    }

    /**
     * Repeating instances always get the generic icon whatever their type; others use eventType as
     * stored, without the -1 resolution the color helpers do, so an unresolved -1 gets the default
     * icon.
     */
    public static Drawable getInstanceDrawable(CalendarInstance instance) {
        Context context = ZXApplication.getAppContext();
        return instance.isRepeating ? ContextCompat.getDrawable(context, R.drawable.ic_instance_default) : getEventIconDrawable(instance.eventType);
    }

    /**
     * -2 has its own icon; any id not listed, including -1 and 0, falls back to ic_event_type_1.
     * Each call fetches the drawable through ContextCompat.
     */
    public static Drawable getEventIconDrawable(int eventType) {
        Context context = ZXApplication.getAppContext();
        Drawable drawable;
        switch (eventType) {
            case -2:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_minus2);
                break;
            case 1:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_1);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_2);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_3);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_4);
                break;
            case 5:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_5);
                break;
            case 6:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_6);
                break;
            case 7:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_7);
                break;
            case 8:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_8);
                break;
            case 9:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_9);
                break;
            case 10:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_10);
                break;
            case 1001:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_small_1007);
                break;
            case 1002:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_1002);
                break;
            case 1003:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1101);
                break;
            case 1004:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1002);
                break;
            case 1005:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_small_1102);
                break;
            case 1006:
            case 1103:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_small_1004);
                break;
            case 1007:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_1105);
                break;
            case 1101:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_small_1104);
                break;
            case 1102:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_1102);
                break;
            case 1104:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_small_1005);
                break;
            case 1105:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_channel_small_default);
                break;
            default :
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_event_type_1);
                break;
        }

        return drawable;
    }

    /**
     * Returns a resource id rather than a Drawable and lists only special ids; types 1–10, 1006
     * and 1103 all take the default. eventType is read without a null check, so callers must pass
     * a non-null value.
     */
    public static int getEventIconRes(EventType eventType) {
        int res;
        switch (eventType.getValue()) {
            case 1001:
                res = R.drawable.ic_event_type_small_1001;
                break;
            case 1002:
                res = R.drawable.ic_event_type_small_1002;
                break;
            case 1003:
                res = R.drawable.ic_channel_small_1101;
                break;
            case 1004:
                res = R.drawable.ic_channel_small_1002;
                break;
            case 1005:
                res = R.drawable.ic_event_type_small_1005;
                break;
            case 1007:
                res = R.drawable.ic_channel_small_1105;
                break;
            case 1101:
                res = R.drawable.ic_channel_1006;
                break;
            case 1102:
                res = R.drawable.ic_channel_7;
                break;
            case 1104:
                res = R.drawable.ic_channel_1004;
                break;
            case 1105:
                res = R.drawable.ic_channel_1005;
                break;
            default :
                res = R.drawable.ic_channel_1102;
                break;
        }

        return res;
    }

    /**
     * Stripes are chosen by ids five apart: 2/7 orange, 3/8 green, 4/9 purple, 5/10 red; 1, 6, the
     * special ids and anything else get blue.
     */
    public static Drawable getEventStripeDrawable(int eventType) {
        ColorStripeDrawable drawable;
        switch (eventType) {
            case 2:
            case 7:
                drawable = ColorStripeDrawable.Factory.create(ColorStripeDrawable.Factory.CommonTypes.EVENT_ORANGE);
                break;
            case 3:
            case 8:
                drawable = ColorStripeDrawable.Factory.create(ColorStripeDrawable.Factory.CommonTypes.EVENT_GREEN);
                break;
            case 4:
            case 9:
                drawable = ColorStripeDrawable.Factory.create(ColorStripeDrawable.Factory.CommonTypes.EVENT_PURPLE);
                break;
            case 5:
            case 10:
                drawable = ColorStripeDrawable.Factory.create(ColorStripeDrawable.Factory.CommonTypes.EVENT_RED);
                break;
            default :
                drawable = ColorStripeDrawable.Factory.create(ColorStripeDrawable.Factory.CommonTypes.EVENT_BLUE);
                break;
        }

        return drawable;
    }

    /**
     * Null maps to 0, which receives the default label.
     */
    public static String getEventTypeName(EventType eventType) {
        return getEventTypeLabel(eventType == null ? 0 : eventType.getValue());
    }

    /**
     * Labels are fixed Chinese strings, not resources. Type 1, 0 and any unlisted id share the
     * default label, and 1006 and 1103 share one label.
     */
    public static String getEventTypeLabel(int eventType) {
        String name;
        switch (eventType) {
            case -2:
                name = "Google";
                break;
            case 2:
                name = "娱乐";
                break;
            case 3:
                name = "学习";
                break;
            case 4:
                name = "运动";
                break;
            case 5:
                name = "旅行";
                break;
            case 6:
                name = "待办";
                break;
            case 7:
                name = "活动";
                break;
            case 8:
                name = "家庭";
                break;
            case 9:
                name = "个人";
                break;
            case 10:
                name = "纪念日";
                break;
            case 1001:
                name = "会议";
                break;
            case 1002:
                name = "培训";
                break;
            case 1003:
                name = "晚会";
                break;
            case 1004:
                name = "聚会";
                break;
            case 1005:
                name = "户外";
                break;
            case 1006:
            case 1103:
                name = "其他";
                break;
            case 1007:
                name = "展览";
                break;
            case 1101:
                name = "微课";
                break;
            case 1102:
                name = "读书";
                break;
            case 1104:
                name = "影视";
                break;
            case 1105:
                name = "赛事";
                break;
            default :
                name = "工作";
                break;
        }

        return name;
    }
}
