package com.velrizo.editevent.vm;

/**
 * Colours of one event bar: the strong colour for the mark line and text, and the light
 * background colour.
 */
public class EventColor {
    private int foregroundColor;
    private int backgroundColor;

    public EventColor(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setColor(int color) {
        this.foregroundColor = color;
    }

    public void setLightColor(int lightColor) {
        this.backgroundColor = lightColor;
    }
}
