/*
 * Builds a confirmation dialog for a phone number and, when the user confirms, hands the number to
 * the system dialer through an ACTION_DIAL intent. Each getInstent call wraps one context, and
 * showDialogPhone uses that context both to build the dialog and to start the dialer.
 */
package com.common.myapplibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Asks before dialing: a dialog shows the number, and "呼叫" opens the dialer with it.
 */
public class CallPhoneUtils {
    private final Context context;

    private CallPhoneUtils(Context context) {
        this.context = context;
    }

    public static CallPhoneUtils getInstent(Context context) {
        return new CallPhoneUtils(context);
    }

    public void showDialogPhone(final String phone) {
        // A null or empty number never opens the dialog; a toast is shown instead and the method
        // returns.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("暂无联系电话");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("拨打电话")
                .setMessage(phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        // An activity started from a context that is not an Activity has no task
                        // to join, so FLAG_ACTIVITY_NEW_TASK is added only in that case.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
