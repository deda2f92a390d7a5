/*
 * Maps numeric calendar event type codes to colors, icons and labels, and derives per-calendar
 * colors and drawables. EventTypeUtils resolves a code through fixed switches. In the color, icon
 * and label lookups, an unknown code gets the same result as code 1. getCalendarChannels builds
 * the ordered channel map from those same lookups. The outer methods take a calendar id and read
 * its base color from CalendarHolder. They then apply alpha ratios to it, or blend it over the
 * bg_white resource color, to produce solid, dark and striped variants.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.image.ColorStripeDrawable;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.model.EventType;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.EventMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CalendarColorUtils {

    /**
     * Static lookups keyed by the type code. The wrappers that take an EventType turn null into
     * code 0, which no switch lists, so a null type always lands in the default branch.
     */
    public static class EventTypeUtils {

        /**
         * Colors by the instance's eventType field. The outer getInstanceColor, by contrast,
         * ignores the type and colors by calendar id.
         */
        public static int getInstanceColor(CalendarInstance cI) {
            return getColorForType(cI.eventType);
        }

        public static int getEventColor(CalendarEventModel eM) {
            return getColorForType(eM.eventType);
        }

        /**
         * Runs two switches in sequence. The first returns for the four-digit codes it lists; any
         * code it misses falls through to the second, whose default repeats code 1's color.
         * Example: 1103 is caught by the first switch and returns velrizo_act_blue, while 1008
         * misses both switches and returns event_type_blue.
         */
        private static int getColorForType(int type) {
            Context ctx = ZXApplication.getAppContext();

            // activities
            switch (type) {
                case 1001:
                case 1006:
                case 1103:
                    return ContextCompat.getColor(ctx, R.color.velrizo_act_blue);
                case 1002:
                case 1102:
                    return ContextCompat.getColor(ctx, R.color.velrizo_act_green);
                case 1003:
                case 1101:
                    return ContextCompat.getColor(ctx, R.color.velrizo_act_pink);
                case 1004:
                case 1104:
                    return ContextCompat.getColor(ctx, R.color.velrizo_act_orange);
                case 1005:
                case 1007:
                    return ContextCompat.getColor(ctx, R.color.velrizo_act_purple);
                // 1201 and 1202 get a color here, but no icon, label, moment-icon or online-status
                // case elsewhere in this class, so those lookups give them their defaults.
                case 1201:
                case 1202:
                    return ContextCompat.getColor(ctx, R.color.velrizo_info_red);
                case 1105:
                    return ContextCompat.getColor(ctx, R.color.velrizo_act_red);
            }

            // events
            switch (type) {
                case 1:
                    return ContextCompat.getColor(ctx, R.color.event_type_blue);
                case 2:
                    return ContextCompat.getColor(ctx, R.color.event_type_orange);
                case 3:
                    return ContextCompat.getColor(ctx, R.color.event_type_green_2);
                case 4:
                    return ContextCompat.getColor(ctx, R.color.event_type_purple_1);
                case 5:
                    return ContextCompat.getColor(ctx, R.color.event_type_red);
                case 6:
                    return ContextCompat.getColor(ctx, R.color.event_type_cyan);
                case 7:
                    return ContextCompat.getColor(ctx, R.color.event_type_yellow);
                // Codes 3 and 8 share event_type_green_2, and codes 5 and 10 share event_type_red,
                // so a color alone does not identify a type.
                case 8:
                    return ContextCompat.getColor(ctx, R.color.event_type_green_2);
                case 9:
                    return ContextCompat.getColor(ctx, R.color.event_type_purple_2);
                case 10:
                    return ContextCompat.getColor(ctx, R.color.event_type_red);

                // Reached by code 0, which the wrappers pass for a null EventType, and by any code
                // not listed in either switch.
                default:
                    return ContextCompat.getColor(ctx, R.color.event_type_blue);
            }
        }

        public static int getTypeColor(EventType eventType) {
            int type = eventType == null ? 0 : eventType.getValue();
            return getColorForType(type);
        }

        public static int getTypeColorById(int eventTypeId) {
            return getColorForType(eventTypeId);
        }

        public static int getTypeColorOrDefault(EventType colorEventType) {
            int id = colorEventType == null ? 0 : colorEventType.getValue();
            return getTypeColorById(id);
        }


        /**
         * Repeating instances get the icon_thirdparty drawable whatever their type; all others go
         * to getTypeIcon. The outer getInstanceIcon branches on kind instead and never checks
         * isRepeating.
         */
        public static Drawable getInstanceIcon(CalendarInstance i) {
            Context ctx = ZXApplication.getAppContext();
            if (i.isRepeating) {
                return ContextCompat.getDrawable(ctx, R.drawable.icon_thirdparty);
            }
            return getTypeIcon(i.eventType);
        }

        /**
         * A single switch in which 1006 and 1103 share one icon. Codes that have colors but no
         * case here, such as 1201 and 1202, fall to the default, which is code 1's drawable.
         */
        public static Drawable getTypeIcon(int type) {
            Context ctx = ZXApplication.getAppContext();

            switch (type) {

                case 1001:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_conference);
                case 1002:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_training);
                case 1003:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_evening);
                case 1004:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_party);
                case 1005:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_outdoor);
                case 1007:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_exhibition);
                case 1006:
                case 1103:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_other);
                case 1101:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_live);
                case 1102:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_reading);
                case 1104:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_movie);
                case 1105:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_match);

                case 1:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_work_view);
                case 2:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_entertainment_view);
                case 3:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_study_view);
                case 4:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_sport_view);
                case 5:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_travel_view);
                case 6:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_todo_view);
                case 7:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_activity_view);
                case 8:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_family_view);
                case 9:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_personal_view);
                case 10:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_anniversary_view);

                default:
                    return ContextCompat.getDrawable(ctx, R.drawable.icon_work_view);
            }
        }


        /**
         * Returns a resource id rather than a Drawable, and lists only four-digit codes. Every
         * other code, including 1 to 10, 1201 and 1202, gets icon_activity_other__in_moment.
         * Unlike the other wrappers, this one has no null check, so a null eT throws
         * NullPointerException.
         */
        public static int getTypeMomentIcon(EventType eT) {
            switch (eT.getValue()) {

                case 1001:
                    return R.drawable.icon_activity_conference__in_moment;
                case 1002:
                    return R.drawable.icon_activity_training__in_moment;
                case 1003:
                    return R.drawable.icon_activity_evening__in_moment;
                case 1004:
                    return R.drawable.icon_activity_party__in_moment;
                case 1005:
                    return R.drawable.icon_activity_outdoor__in_moment;
                case 1101:
                    return R.drawable.icon_activity_live__in_moment;
                case 1102:
                    return R.drawable.icon_activity_reading__in_moment;
                case 1104:
                    return R.drawable.icon_activity_movie__in_moment;
                case 1105:
                    return R.drawable.icon_activity_match__in_moment;
                case 1007:
                    return R.drawable.icon_activity_exhibition__in_moment;
                default:
                    //1006
                    //1103活动-其他
                    return R.drawable.icon_activity_other__in_moment;
            }
        }

        public static String getTypeName(EventType eventType) {
            int type = eventType == null ? 0 : eventType.getValue();
            return getTypeLabel(type);
        }

        /**
         * Labels are string literals, not resources. The default repeats code 1's label, so an
         * unknown code is labeled the same as code 1.
         */
        public static String getTypeLabel(int eventOption) {
            switch (eventOption) {
                case 1001:
                    return "会议";
                case 1002:
                    return "培训";
                case 1003:
                    return "晚会";
                case 1004:
                    return "聚会";
                case 1005:
                    return "户外";
                case 1101:
                    return "微课";
                case 1102:
                    return "读书";
                case 1104:
                    return "影视";
                case 1105:
                    return "赛事";
                case 1007:
                    return "展览";
                case 1006:
                case 1103:
                    return "其他";
                case 1:
                    return "工作";
                case 2:
                    return "娱乐";
                case 3:
                    return "学习";
                case 4:
                    return "运动";
                case 5:
                    return "旅行";
                case 6:
                    return "待办";
                case 7:
                    return "活动";
                case 8:
                    return "家庭";
                case 9:
                    return "个人";
                case 10:
                    return "纪念日";
                default:
                    return "工作";
            }
        }

        /**
         * Behaves exactly like getTypeName: a null type becomes code 0 and gets the default label.
         */
        public static String getTypeLabelOf(EventType chooseType) {

            int type = chooseType == null ? 0 : chooseType.getValue();
            return getTypeLabel(type);
        }

        /**
         * Codes 1001 to 1007 get one label. Every other value, including 1101 to 1105, the codes 1
         * to 10 and unknown codes, gets the other label.
         */
        public static String getOnlineStatus(int op) {
            switch (op) {
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                    return "线下";
                default:
                    return "线上";
            }
        }
    }

    /**
     * Read once, during class initialization, and reused for every blend in getCalendarSolidColor.
     */
    private static final int DEFAULT_BG_COLOR = ResUtils.getColor(R.color.bg_white);

    /**
     * Alpha ratios passed to XsColorUtils.applyAlpha. LIGHTEN_RATIO is used for the dark variant
     * and for the stripe background, and STRIPE_RATIO for the stripes, so the stripes use the
     * larger of the two ratios.
     */
    private static final double LIGHTEN_RATIO = 0.20;
    private static final double STRIPE_RATIO = 0.264;


    /**
     * Builds one channel for a type code. EventType.labelForCode supplies the first argument,
     * getTypeLabel the label and getColorForType the color. leadShown is passed through, and every
     * channel receives the same fixed "owner" string.
     */
    private static CalendarChannelModel createChannelModel(int eventType, boolean leadShown) {
        return new CalendarChannelModel(EventType.labelForCode(eventType),
                EventTypeUtils.getTypeLabel(eventType),
                EventTypeUtils.getColorForType(eventType),
                leadShown,
                "owner"
        );
    }


    /**
     * LinkedHashMap keeps insertion order. The lead codes 1, 2, 3, 4 and 10 go in first with
     * leadShown true, followed by the remaining codes, in list order, with leadShown false.
     * removeAll strips 1, 3, 4 and 10 from the full list; 2 is not in that list to begin with. Of
     * its 23 codes, 19 remain, giving 24 channels in total, provided labelForCode returns a
     * distinct key for each code. A repeated key would overwrite the earlier channel but keep that
     * channel's position.
     */
    public static LinkedHashMap<String, CalendarChannelModel> getCalendarChannels() {
        LinkedHashMap<String, CalendarChannelModel> channelList = new LinkedHashMap<>(5);

        // lead event type arrays
        List<Integer> leadChannels = new ArrayList<>();
        leadChannels.add(1);
        leadChannels.add(2);
        leadChannels.add(3);
        leadChannels.add(4);
        leadChannels.add(10);

        for (int type : leadChannels) {
            CalendarChannelModel channel = createChannelModel(type, true);
            channelList.put(EventType.labelForCode(type), channel);
        }

        // full event type array
        List<Integer> subChannels = new ArrayList<>();
        subChannels.add(1);
        subChannels.add(3);
        subChannels.add(4);
        subChannels.add(5);
        subChannels.add(6);
        subChannels.add(7);
        subChannels.add(8);
        subChannels.add(9);
        subChannels.add(10);
        subChannels.add(1001);
        subChannels.add(1002);
        subChannels.add(1003);
        subChannels.add(1004);
        subChannels.add(1005);
        subChannels.add(1006);
        subChannels.add(1007);
        subChannels.add(1101);
        subChannels.add(1102);
        subChannels.add(1103);
        subChannels.add(1104);
        subChannels.add(1105);
        subChannels.add(1201);
        subChannels.add(1202);

        // remove lead events
        subChannels.removeAll(leadChannels);

        for (int type : subChannels) {
            CalendarChannelModel channel = createChannelModel(type, false);
            channelList.put(EventType.labelForCode(type), channel);
        }

        return channelList;
    }

    /**
     * Base color for a calendar id, looked up in CalendarHolder. Every other per-calendar color
     * and drawable in this class starts from it.
     */
    public static int getCalendarColor(String primaryKey) {
        return CalendarHolder.getChannelColor(primaryKey);
    }

    /**
     * Works in two steps: it applies LIGHTEN_RATIO alpha to the base color, then blends the result
     * over DEFAULT_BG_COLOR. This is the value the outer getInstanceColor and getEventColor
     * return.
     */
    public static int getCalendarSolidColor(String primaryKey) {
        int darkColor = getCalendarDarkColor(primaryKey);
        return XsColorUtils.blendColorByAlpha(darkColor, DEFAULT_BG_COLOR);
    }

    /**
     * Returns the base color with LIGHTEN_RATIO alpha, the same value getCalendarStripeDrawable
     * computes as its background color.
     */
    public static int getCalendarDarkColor(String primaryKey) {
        int color = getCalendarColor(primaryKey);
        return XsColorUtils.applyAlpha(color, LIGHTEN_RATIO);
    }

    /**
     * The background and stripe colors are the same base color at two alpha ratios, passed to
     * ColorStripeDrawable.Factory.create in that order.
     */
    public static Drawable getCalendarStripeDrawable(String primaryKey) {
        int color = getCalendarColor(primaryKey);
        int bgColor = XsColorUtils.applyAlpha(color, LIGHTEN_RATIO);
        int stripeColor = XsColorUtils.applyAlpha(color, STRIPE_RATIO);

        return ColorStripeDrawable.Factory.create(bgColor, stripeColor);
    }

    /**
     * Looks up the channel keyed by labelForCode in CalendarHolder and returns its summary, so the
     * result depends on the channels held there rather than on getTypeLabel.
     */
    @Deprecated
    public static String getEventTypeName(int eventOption) {
        String chathamType = EventType.labelForCode(eventOption);
        return CalendarHolder.findChannelOrDefault(chathamType).getSummary();
    }

    /**
     * Colors by calendar id, so instances of different types in the same calendar share one color.
     * EventTypeUtils.getInstanceColor colors by type instead.
     */
    public static int getInstanceColor(CalendarInstance calendarInstance) {
        return getCalendarSolidColor(calendarInstance.getCalendarId());
    }

    public static int getEventColor(CalendarEventModel eventModel) {
        // Both events and instances are keyed by their own getCalendarId().
        return getCalendarSolidColor(eventModel.getCalendarId());
    }

    /**
     * Returns the raw base color, without the alpha and blend steps that getInstanceColor applies.
     */
    public static int getInstanceBackgroundColor(CalendarInstance instance) {
        String primaryKey = instance.getCalendarId();
        return getCalendarColor(primaryKey);
    }

    public static Drawable getInstanceDrawable(CalendarInstance instance) {
        return getCalendarStripeDrawable(instance.getCalendarId());
    }

    public static int getEventBackgroundColor(CalendarEventModel eventModel) {
        String primaryKey = eventModel.getCalendarId();
        return getCalendarColor(primaryKey);
    }

    /**
     * When kind is 7, a fixed drawable resource replaces the type icon; every other kind gets
     * getTypeIcon's result. isRepeating is not consulted here.
     */
    public static Drawable getInstanceIcon(CalendarInstance cI) {
        if (cI.kind == 7) {
            return ContextCompat.getDrawable(ApplicationUtils.getAppContext(), R.drawable.icon_type_google);
        } else {
            return EventTypeUtils.getTypeIcon(cI.eventType);
        }
    }

    /**
     * Same rule as getInstanceIcon, keyed on the message's event source instead of kind.
     */
    public static Drawable getMessageIcon(EventMessage message) {
        if (message.getEventSource() == 7) {
            return ContextCompat.getDrawable(ApplicationUtils.getAppContext(), R.drawable.icon_type_google);
        } else {
            return EventTypeUtils.getTypeIcon(message.getEventType());
        }
    }


    /**
     * Builds a new map of 24 fixed int pairs on every call, so callers may change the result
     * without affecting later calls. LinkedHashMap keeps the pairs in the listed order.
     */
    public static LinkedHashMap<Integer, Integer> getColorPalette() {
        LinkedHashMap<Integer, Integer> colors = new LinkedHashMap<Integer, Integer>();

        colors.put(-5475746, -8825528);
        colors.put(-3118236, -1672077);
        colors.put(-509406, -2818048);
        colors.put(-370884, -765666);
        colors.put(-35529, -1086464);
        colors.put(-21178, -1010944);
        colors.put(-1010944, -16738680);
        colors.put(-15292571, -16023485);
        colors.put(-8662712, -8604862);
        colors.put(-4989844, -4142541);
        colors.put(-267901, -1784767);
        colors.put(-339611, -606426);
        colors.put(-7151168, -13388167);
        colors.put(-6299161, -16540699);
        colors.put(-6306073, -12417548);
        colors.put(-11958553, -12627531);
        colors.put(-6644481, -8812853);
        colors.put(-4613377, -5005861);
        colors.put(-4013374, -10395295);
        colors.put(-3490369, -5792882);
        colors.put(-3365204, -5434281);
        colors.put(-618062, -2614432);
        colors.put(-3312410, -7461718);
        colors.put(-5997854, -6395473);

        return colors;
    }


    /**
     * A solid drawable is the stroked drawable with a stroke width of 0.
     */
    public static GradientDrawable createSolidDrawable(int color) {
        return createStrokedDrawable(color, 0D);
    }

    /**
     * Builds a bottom-to-top gradient whose first color is XsColorUtils.blendColors(0xFFFFFFFF,
     * 0.20, color) and whose second is color itself. The corner radius Float.MAX_VALUE is far
     * beyond any side length, so the ends are fully rounded. The stroke uses color 0, which
     * Android treats as fully transparent, and a width of twice strokeWidth in dp. Example:
     * strokeWidth 1.5 gives dipToPx(3.0).
     */
    public static GradientDrawable createStrokedDrawable(int color, double strokeWidth) {
        GradientDrawable bgDrawable = ViewUtils.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                XsColorUtils.blendColors(0xFFFFFFFF, 0.20, color), color);
        bgDrawable.setCornerRadius(Float.MAX_VALUE);
        bgDrawable.setStroke(UnitUtils.dipToPx(2 * strokeWidth), 0);

        return bgDrawable;
    }


}
