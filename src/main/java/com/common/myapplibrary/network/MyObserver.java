/*
 * Adds UI handling to the base observer. On subscribe it cancels at once when there is no network;
 * otherwise it shows a loading dialog if a Context was given. Completion or cancellation hides
 * that dialog. Network I/O failures and HTTP 404, 502 or 504 close all tracked activities and open
 * an error screen from the application context.
 */
package com.common.myapplibrary.network;

import android.content.Context;
import android.content.Intent;

import com.common.myapplibrary.BaseApplication;
import com.common.myapplibrary.ErrorActivity;
import com.common.myapplibrary.loading.Wating;
import com.common.myapplibrary.utils.ActivityCollector;
import com.common.myapplibrary.utils.ToolNetwork;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class MyObserver<T> extends BaseObserver<T> {
    private Context context;
    private Disposable disposable;
    private Wating wating = null;

    public MyObserver(Context context) {
        this.context = context;
        wating = new Wating();
    }

    /**
     * Without a Context, no dialog is ever shown or stopped.
     */
    public MyObserver() {
        this(null);
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        this.disposable = d;
        if (!ToolNetwork.getInstance().isConnected()) {
            // Disposing inside onSubscribe stops the request before it runs; nothing here calls
            // onFailure for the missing network.
            cancleRequest();
            return;
        }
        if (context != null)
            if (wating != null) {
                wating.startProgressDialog(context);
            }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (context != null)
            if (wating != null) {
                wating.stopProgressDialog();
            }
    }

    @Override
    public void onError(Throwable e) {
        // Cancelling first hides the dialog, because onComplete does not follow an error; it also
        // runs before super passes the message to onFailure.
        cancleRequest();
        super.onError(e);
        if (e instanceof IOException || e instanceof UnknownHostException) {
            try {
                ActivityCollector.finishAll();
                Intent intent = new Intent(BaseApplication.getContext(), ErrorActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getContext().startActivity(intent);
            } catch (Exception e1) {
            }
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            if (502 == httpException.code() || 504 == httpException.code() || 404 == httpException
                    .code()) {
                try {
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(BaseApplication.getContext(), ErrorActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.getContext().startActivity(intent);
                } catch (Exception e1) {
                }
            }
        }
    }

    public void cancleRequest() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        if (context != null)
            if (wating != null) {
                wating.stopProgressDialog();
            }
    }

}
