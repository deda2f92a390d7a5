/*
 * Three int picker option codes, numbered 0 to 2.
 */
package com.velrizo.editevent;

public interface PickerConstants {

    int PICKER_OPTION_0 = 0;
    int PICKER_OPTION_1 = 1;
    int PICKER_OPTION_2 = 2;
}
