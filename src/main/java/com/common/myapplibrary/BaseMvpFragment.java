/*
 * Fragment base that ties a presenter's lifetime to the fragment: onCreate asks the subclass for a
 * presenter, requires it to be non-null and binds this view to it, and onDestroy unbinds it. The
 * view callbacks forward to the inherited loading calls and to ToastUtils.
 */
package com.common.myapplibrary;

import android.content.Context;
import android.os.Bundle;

import com.common.myapplibrary.basemvp.BaseMvpPresenter;
import com.common.myapplibrary.basemvp.BaseMvpView;
import com.common.myapplibrary.utils.ToastUtils;

import java.util.Objects;

/**
 * MVP模式基类
 */

public abstract class BaseMvpFragment<P extends BaseMvpPresenter> extends BaseFrament implements BaseMvpView {
    private  P mPresenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter=createPresenter();
        // Throws NullPointerException with this message if createPresenter returned null, so a
        // subclass must always return a presenter.
        Objects.requireNonNull(mPresenter,"亲,Presenter不能为空哦！");
        mPresenter.bindMvpView(this);
    }
      @Override
    public void onDestroy() {
          super.onDestroy();
          // This check keeps onDestroy from failing when no presenter was ever assigned.
          if (mPresenter!=null){
              mPresenter.unBindMvpView();
          }
      }
    /**
     * Called once from onCreate, and the result is held until onDestroy.
     */
    protected abstract P createPresenter();
    //为了方便与子类使用P
    public P getmPresenter() {
        return mPresenter;
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
    stopLoading();
    }

    @Override
    public void showToast(String toast) {
    ToastUtils.showToast(toast);
    }

    @Override
    public Context getConetext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }
}
