/*
 * Marker interface with no members, flagged deprecated.
 */
package com.velrizo.detail.fragment.callback;

@Deprecated
public interface EventDetailFragmentCallBacK {
}
