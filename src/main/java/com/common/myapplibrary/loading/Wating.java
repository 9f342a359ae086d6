/*
 * Shows one uncancellable dialog holding a centred spinner on an activity and dismisses it on
 * request. The dialog field links the two calls and keeps repeated starts from stacking dialogs.
 */
package com.common.myapplibrary.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A blocking progress dialog. Stopping it when nothing was started does nothing.
 */
public class Wating {
    private Dialog dialog;

    public Wating() {
    }

    public void startProgressDialog(Context context) {
        // A dialog needs a live activity window.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A dialog that exists but is no longer showing is replaced by a new one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        FrameLayout layout = new FrameLayout(activity);
        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // Neither the back key nor an outside touch closes it; only stopProgressDialog does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // Transparent, so only the spinner is seen over the dimmed screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void stopProgressDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // The window may already be gone with its activity.
            }
            // Cleared even when dismiss failed, so the next start builds a fresh dialog.
            dialog = null;
        }
    }
}
