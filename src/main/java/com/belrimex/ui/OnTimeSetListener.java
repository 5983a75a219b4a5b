/*
 * Single callback that passes a time value as a String.
 */
package com.belrimex.ui;

public interface OnTimeSetListener {
    void onTimeSet(String time);
}
