/*
 * Holds one assistant route suggestion: travel mode, origin and destination coordinates with their
 * place text, distance, duration, a calendar event start time and a walk-disabled flag. It is a
 * plain bean whose JSON keys are fixed by the @SerializedName annotations, so Gson reads and
 * writes it by those snake_case names rather than by the field names. The int travel mode becomes
 * a display label through the static getTravelTypeText, and the instance overload reuses it.
 */
package com.velrizo.models;

import com.google.gson.annotations.SerializedName;
import com.velrizo.base.annotation.NoProguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@NoProguard
public class AssistantRouteModel {

    /**
     * Marker for travel-mode ints. With SOURCE retention it is dropped at compile time, and
     * nothing in this class checks that a stored value is one of the TRAVEL_TYPE constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TravelType {
    }

    public static final int TRAVEL_TYPE_DRIVE = 1;
    public static final int TRAVEL_TYPE_TRANSIT = 2;
    public static final int TRAVEL_TYPE_WALK = 3;

    @SerializedName("travel_type")
    @TravelType
    private int travelType;
    @SerializedName("origin_latitude")
    private double originLatitude;
    @SerializedName("origin_longitude")
    private double originLongitude;
    @SerializedName("origin_location")
    private String originLocation;
    @SerializedName("dest_latitude")
    private double destLatitude;
    @SerializedName("dest_longitude")
    private double destLongitude;
    @SerializedName("dest_location")
    private String destLocation;
    @SerializedName("distance")
    private int distance;
    @SerializedName("duration")
    private int duration;
    @SerializedName("calendar_event_start")
    private long calendarEventStart;
    @SerializedName("walk_disabled")
    private int walkDisabled;

    /**
     * Gson uses a no-argument constructor when one exists, so every field starts at its Java
     * default (0, 0.0 or null) until the JSON supplies a value.
     */
    public AssistantRouteModel() {
    }

    /**
     * Any positive walk_disabled value counts as disabled, while 0, a missing key or a negative
     * number all read as walking allowed.
     */
    public boolean isWalkDisabled() {
        return walkDisabled > 0;
    }

    /**
     * The walking label is the fallback, so it is returned for TRAVEL_TYPE_WALK and also for any
     * unmatched value, such as 0 from a missing travel_type key; only 1 and 2 select the drive and
     * transit labels.
     */
    public static String getTravelTypeText(int travelType) {
        String text = "步行出行";
        switch (travelType) {
            case TRAVEL_TYPE_DRIVE:
                text = "驾车出行";
                break;
            case TRAVEL_TYPE_TRANSIT:
                text = "公交出行";
                break;
        }
        return text;
    }

    public String getTravelTypeText() {
        return getTravelTypeText(getTravelType());
    }

    @TravelType
    public int getTravelType() {
        return travelType;
    }

    /**
     * Unlike the other setters this one returns the instance, so further calls can be chained
     * after setting the mode.
     */
    public AssistantRouteModel setTravelType(@TravelType int travelType) {
        this.travelType = travelType;
        return this;
    }

    public double getOriginLatitude() {
        return originLatitude;
    }

    public void setOriginLatitude(double originLatitude) {
        this.originLatitude = originLatitude;
    }

    public double getOriginLongitude() {
        return originLongitude;
    }

    public void setOriginLongitude(double originLongitude) {
        this.originLongitude = originLongitude;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public void setOriginLocation(String originLocation) {
        this.originLocation = originLocation;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public String getDestLocation() {
        return destLocation;
    }

    public void setDestLocation(String destLocation) {
        this.destLocation = destLocation;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCalendarEventStart() {
        return calendarEventStart;
    }

    public void setCalendarEventStart(long calendarEventStart) {
        this.calendarEventStart = calendarEventStart;
    }

    public int getWalkDisabled() {
        return walkDisabled;
    }

    public void setWalkDisabled(int walkDisabled) {
        this.walkDisabled = walkDisabled;
    }
}
