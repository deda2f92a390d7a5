package com.velrizo.lib;

public final class R {

    public static final class string {
        public static final int app_name = com.velrizo.R.string.app_name;
    }
}
