/*
 * Callback taking a group and a sub-index when a segment group changes.
 */
package com.velrizo.message.widgets;

public interface OnSegmentGroupChangedListener {
    void onSegmentGroupChanged(int group, int subIndex);
}
