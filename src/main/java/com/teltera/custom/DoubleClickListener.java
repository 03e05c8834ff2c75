/*
 * Splits clicks into single and double by the time since the previous click; the first click of
 * any pair has already fired onSingleClick before the second arrives.
 */
package com.teltera.custom;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
        }else {
            onSingleClick(v);
        }
        // Updated after either branch, so three quick clicks give single, double, double.
        lastClickTime = clickTime;
    }

    public abstract void onDoubleClick(View v);
    public abstract void onSingleClick(View v);
}
