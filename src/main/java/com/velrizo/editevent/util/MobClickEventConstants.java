/*
 * Defines string constants naming taps on each field of the voice-add screen, from date through
 * delete, for use as event keys.
 */
package com.velrizo.editevent.util;

public class MobClickEventConstants {

    /**
     * Each value is the camel-case form of its constant name, keeping all nine keys distinct.
     */
    public static final String VOICE_ADD_TAP_DATE = "voiceAddTapDate";
    public static final String VOICE_ADD_TAP_TIME = "voiceAddTapTime";
    public static final String VOICE_ADD_TAP_CONTACT = "voiceAddTapContact";
    public static final String VOICE_ADD_TAP_TYPE = "voiceAddTapType";
    public static final String VOICE_ADD_TAP_ALERT = "voiceAddTapAlert";
    public static final String VOICE_ADD_TAP_LOCATION = "voiceAddTapLocation";
    public static final String VOICE_ADD_TAP_RECURRENCE = "voiceAddTapRecurrence";
    public static final String VOICE_ADD_TAP_DESCRIPTION = "voiceAddTapDescription";
    public static final String VOICE_ADD_TAP_DELETE = "voiceAddTapDelete";

}
