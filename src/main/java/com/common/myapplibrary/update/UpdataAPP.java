/*
 * Checks a remote endpoint for a newer build and, when one is found, offers it in a dialog that
 * downloads and installs the APK. checkUpdata sends one GET request and parses the JSON answer on
 * OkHttp's callback thread. It then moves to the UI thread to compare versionCode with the
 * installed app's and to show the dialog. showDialog builds its layout in code, hands the download
 * to DownLoadUtil and feeds its progress into a NumberProgressBar; a finished file goes to
 * install. Any dismissal of the dialog cancels the download.
 */
package com.common.myapplibrary.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.common.myapplibrary.httpclient.DownLoadUtil;
import com.common.myapplibrary.update.update_app.view.NumberProgressBar;
import com.common.myapplibrary.utils.DisplayUtil;
import com.common.myapplibrary.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App update check. The URL answers {state, msg, data: {versionCode, versionName, url, content}};
 * a newer versionCode than the app's opens a dialog that downloads and installs the APK. Nothing is
 * shown otherwise, nor on any failure of the check.
 */
public class UpdataAPP {

    public static void checkUpdata(final Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not an http
            // or https URL, so a malformed address ends the check silently.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        // A fresh client per check, with 15 second connect and read timeouts; a timeout ends in
        // onFailure, which does nothing.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        // enqueue runs these callbacks off the main thread, which is why the dialog is reached
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    // body.string() can throw IOException and the JSONObject constructor
                    // JSONException; both fall into the catch below.
                    JSONObject json = new JSONObject(body.string());
                    // optString turns a numeric state into text, so both 200 and "200" pass.
                    if (!"200".equals(json.optString("state"))) {
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // A missing versionCode reads as 0, which never exceeds an installed version
                    // code of 0 or more, so no dialog appears.
                    final long versionCode = data.optLong("versionCode", 0);
                    final String versionName = data.optString("versionName", "");
                    final String apkUrl = data.optString("url", "");
                    final String content = data.optString("content", "");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread because the activity may have finished
                            // while the request ran, and a dialog cannot be shown on a finished
                            // activity.
                            if (versionCode > appVersionCode(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                                showDialog(activity, versionName, content, apkUrl);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    // A bad answer is treated as "no update".
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns above.
                    response.close();
                }
            }
        });
    }

    private static long appVersionCode(Activity activity) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // Long.MAX_VALUE makes the versionCode comparison fail, so an unreadable package
            // version never shows the dialog.
            return Long.MAX_VALUE;
        }
    }

    private static void showDialog(final Activity activity, String versionName, String content, final String apkUrl) {
        int padding = DisplayUtil.dip2px(activity, 20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // With dip2px(20) on a 3x screen, padding is 60px, so the sides get 60px and the top 30px.
        layout.setPadding(padding, padding / 2, padding, 0);
        TextView tvContent = new TextView(activity);
        tvContent.setText(content);
        layout.addView(tvContent);
        final NumberProgressBar progressBar = new NumberProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding / 2;
        layout.addView(progressBar, barParams);

        // Not cancelable, so back and outside taps leave it open; the null listeners still let the
        // negative button dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .setNegativeButton("以后再说", null)
                .create();
        // Fires on every dismissal, including the one after a finished download at onResponse.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                DownLoadUtil.getInstance().cancelDownLoad();
            }
        });
        dialog.show();
        // getButton returns null until the dialog is shown.
        final Button btnUpdate = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Set after show, so a tap starts the download instead of closing the dialog.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps do not start a second download; onError enables it
                // again.
                btnUpdate.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // getExternalFilesDir returns null when shared storage is unavailable, hence the
                // cache directory.
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = activity.getCacheDir();
                }
                DownLoadUtil.getInstance().download(apkUrl, dir.getAbsolutePath(), "update.apk", new DownLoadUtil.OnDownloadListener() {
                    @Override
                    public void onBefore() {
                        progressBar.setProgress(0);
                    }

                    @Override
                    public void onResponse(File file) {
                        dialog.dismiss();
                        install(activity, file);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        // progress is treated as a fraction: 0.456 with max 100 gives 46.
                        // setProgress clamps to 0..max, so values above 1 show a full bar.
                        progressBar.setProgress(Math.round(progress * progressBar.getMax()));
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtils.showToast("下载失败");
                        btnUpdate.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Opens the system installer through the app's FileProvider (authority
     * packageName + ".myfileprovider").
     */
    private static void install(Activity activity, File apk) {
        try {
            // getUriForFile throws if the file lies outside the provider's configured paths, and
            // startActivity throws if no installer handles the intent; the catch turns either into
            // a toast.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".myfileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI; NEW_TASK starts it in its
            // own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast("无法安装更新");
        }
    }
}
