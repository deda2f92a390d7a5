/*
 * Pair of a phone string and a long time, with no setters, so values are fixed after construction;
 * getDefault returns an instance with an empty phone and time -1.
 */
package com.velrizo.setting.model;

import com.velrizo.base.annotation.NoProguard;

@NoProguard
public class VerifyCodeSentModel {

    private String phone;
    private long time;

    public VerifyCodeSentModel() {
    }

    public VerifyCodeSentModel(String phone, long time){
        this.phone = phone;
        this.time = time;
    }

    public String getPhone() {
        return phone;
    }

    public long getTime() {
        return time;
    }

    public static VerifyCodeSentModel getDefault() {
        return new VerifyCodeSentModel("", -1L);
    }
}
