/*
 * Registers a receiver for Xiaomi push through NetEase NIM's MiPushMessageReceiver. Every
 * callback, whether registration result, pass-through message, notification click, arrival,
 * permission request or command result, is overridden with an empty body, so none of these events
 * reaches the app.
 */
package com.zennedor.fglawstaff.jpush

import android.content.Context

import com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage

class XiaomiPushMessageReceiver : MiPushMessageReceiver() {
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {

    }

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {

    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {

    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {

    }

    override fun onRequirePermissions(context: Context?, strings: Array<out String>?) {

    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {

    }
}
