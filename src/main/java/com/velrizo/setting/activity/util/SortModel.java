/*
 * Plain holder for two strings, a display name and its sort letter, each with a getter and setter
 * and null until set.
 */
package com.velrizo.setting.activity.util;

/**
 * 实体类
 */
public class SortModel {

    private String name;   //显示的数据
    private String sortLetter;  //显示数据拼音的首字母

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }


}
