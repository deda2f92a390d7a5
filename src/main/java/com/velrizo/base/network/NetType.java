/*
 * Network kinds, each holding a distinct single-bit value: 1, 2, 4, 8.
 */
package com.velrizo.base.network;

public enum NetType {
    NET_NONE(1), NET_MOBILE(2), NET_WIFI(4), NET_OTHER(8);

    public int value;

    private NetType(int val) {
        this.value = val;
    }
}
