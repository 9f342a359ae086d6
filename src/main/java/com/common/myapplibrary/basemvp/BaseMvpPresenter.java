package com.common.myapplibrary.basemvp;

/**
 * The presenter side of the MVP base classes: holds its view while bound.
 */
public class BaseMvpPresenter {
    private BaseMvpView mvpView;

    public void bindMvpView(BaseMvpView mvpView) {
        this.mvpView = mvpView;
    }

    public void unBindMvpView() {
        this.mvpView = null;
    }
}
