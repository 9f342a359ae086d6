package com.common.myapplibrary.basemvp;

import android.content.Context;

/**
 * The view side of the MVP base classes.
 */
public interface BaseMvpView {
    void showLoading();

    void hideLoading();

    void showToast(String toast);

    Context getConetext();
}
