/*
 * Converts gender between the enum and the strings "Male" and "Female", and supplies a Chinese
 * display label for each.
 */
package com.velrizo.account.enums;

import android.text.TextUtils;

/**
 * 性别
 * 
 */
public enum Gender
{
    /**
     * 男
     */
    Male("Male"),
    /**
     * 女
     */
    Female("Female");

    private String value;

    private Gender(String value)
    {
        this.value = value;
    }

    /**
     * 空值返回null，非"Male"的值都视为女
     */
    public static Gender fromValue(String value)
    {
        if (null == value)
        {
            return null;
        }
        else if (TextUtils.isEmpty(value))
        {
            return null;
        }

        // The comparison is case-sensitive, so "male" or "MALE" yields Female.
        return value.equals(Male.getValue()) ? Male : Female;
    }

    public String getValue()
    {
        return value;
    }

    public boolean matchesGender(Gender gender)
    {
        // Genders match by their string value, and null never matches.
        if (null == gender) { return false; }

        return this.getValue().equals(gender.getValue());
    }

    public String getDisplayName()
    {
        // The label is chosen by comparing string values, so Male shows 男 and Female shows 女.
        return this.getValue().equals(Male.getValue()) ? "男" : "女";
    }
}
