package com.velrizo.base.thirdparty.alibaba;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric InetAddresses.isNumericAddress resolves names, so "localhost" counts as an IP
 * literal; on a device only literals do. The OSS client asks this to choose how it addresses the
 * storage host.
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddresses {

    @Implementation
    public static boolean isNumericAddress(String address) {
        return address != null && (address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":"));
    }
}
