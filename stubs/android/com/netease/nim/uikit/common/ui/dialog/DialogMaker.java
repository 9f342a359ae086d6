// Stand-in for the NetEase IM UI kit's DialogMaker: one progress message dialog at a time.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogMaker {

    private static AlertDialog dialog;

    private DialogMaker() {
    }

    public static AlertDialog showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(true).create();
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // its screen is already gone
            }
        }
        dialog = null;
    }
}
