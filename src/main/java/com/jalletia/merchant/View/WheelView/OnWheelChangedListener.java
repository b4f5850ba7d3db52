package com.jalletia.merchant.View.WheelView;

/**
 * Implemented by WheelView observers; both values arrive so a change can be compared against the
 * previous item.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel wheel view whose item was changed
     * @param oldValue old item value
     * @param newValue new item value
     */
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
