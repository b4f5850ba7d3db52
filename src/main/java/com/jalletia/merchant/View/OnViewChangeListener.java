/*
 * Single-method callback, OnViewChange, that receives one int argument.
 */
package com.jalletia.merchant.View;

public interface OnViewChangeListener {
    void OnViewChange(int view);
}
