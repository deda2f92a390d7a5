/*
 * Groups two enums of logging categories, each constant carrying a fixed integer code read through
 * getCode.
 */
package com.velrizo.models;

public class LogRequest {

    /**
     * Codes run from 0 to 14 in declaration order, so they match ordinal() now; getCode stays
     * fixed if constants are reordered, while ordinal() would not.
     */
    public enum ActLogType {
        Enter(0),
        CouponEnter(1),
        ActAccount(2),
        JoinFree(3),
        JoinPaid(4),
        Pay(5),
        Coupon(6),
        Feeds(7),
        Share(8),
        ShareWechat(9),
        ShareMoment(10),
        Copy(11),
        Invitation(12),
        FollowWindow(13),
        Follow(14)
        ;

        final int code;

        ActLogType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    };

    /**
     * Codes run from 0 to 16 in declaration order; as with ActLogType, read them through getCode
     * rather than ordinal().
     */
    public enum EventLogType {
        Month(0),
        Week(1),
        Day(2),
        Schedule(3),
        Dynamics(4),
        Info(5),
        QuickAdd(6),
        VoiceAdd(7),
        AddSucc(8),
        Enter(9),
        ShareWechat(10),
        ShareMoment(11),
        ShareFriend(12),
        Remind(13),
        Paste(14),
        PasteEvent(15),
        CompleteAdd(16)
        ;

        final int code;

        EventLogType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
