/*
 * Declares two no-argument actions, show and hide, for views to implement.
 */
package com.jalletia.merchant.View.ExView;

public interface ViewBaseAction {

    void show();

    void hide();

}
