/*
 * Callback reporting how many items a data set holds after it changes.
 */
package com.velrizo.message;

public interface OnDataSetListener {
    void onDataSetChanged(int newDataCount);
}
