package com.common.myapplibrary.slideback.util;

/**
 * Told when the user swipes a registered screen back.
 */
public interface SlideBackCallBack {
    void onSlideBack();
}
