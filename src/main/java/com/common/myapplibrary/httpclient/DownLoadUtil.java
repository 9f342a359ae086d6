/*
 * Streams one HTTP GET response into a file and reports to an OnDownloadListener. download checks
 * its input and enqueues an OkHttp call. onResponse runs on OkHttp's worker thread and writes the
 * body in 8 KB chunks. It posts progress, success or failure through a main-thread Handler. Each
 * posted event checks the call's cancel state first, so a cancelled download stays silent. The
 * singleton shares one client and keeps the latest call in a field guarded by its own monitor, and
 * cancelDownLoad uses that field.
 */
package com.common.myapplibrary.httpclient;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to dir/name with OkHttp on a background thread. The listener is called on the
 * main thread; a cancelled download reports nothing.
 */
public class DownLoadUtil {
    private static DownLoadUtil instance;
    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the most recently started call is held; a second download replaces it, so
     * cancelDownLoad reaches just that one.
     */
    private Call call;

    private DownLoadUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized DownLoadUtil getInstance() {
        if (instance == null) {
            instance = new DownLoadUtil();
        }
        return instance;
    }

    /**
     * Saves url as dir/name. Progress is a 0-1 fraction of total bytes.
     */
    public void download(String url, String dir, String name, final OnDownloadListener listener) {
        // onBefore runs on the caller's thread before any check. The early onError calls below are
        // also made directly, not posted.
        listener.onBefore();
        if (url == null || url.isEmpty() || dir == null || name == null || name.isEmpty()) {
            listener.onError(new IOException("no url, folder or file name"));
            return;
        }
        final File folder = new File(dir);
        final File file = new File(folder, name);
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse, such
            // as one without an http or https scheme.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onError(e);
            return;
        }
        final Call current = client.newCall(request);
        // Guarded because cancelDownLoad may read and clear the field from another thread.
        synchronized (this) {
            call = current;
        }
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                error(c, file, e, listener);
            }

            @Override
            public void onResponse(Call c, Response response) {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful() || body == null) {
                        // A status such as 404 becomes the IOException "HTTP 404". It goes through
                        // the same catch as stream failures, so any written file is deleted.
                        throw new IOException("HTTP " + response.code());
                    }
                    if (!folder.exists() && !folder.mkdirs()) {
                        throw new IOException("cannot create " + folder);
                    }
                    // OkHttp gives -1 when the server sends no length.
                    final long total = body.contentLength();
                    long read = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            // Reported once per whole percent.
                            int percent = total > 0 ? (int) (read * 100 / total) : -1;
                            // Example: total 200000. After the first 8192 bytes the percent is 4,
                            // above -1, so progress 0.041 is posted. Chunks that stay within the
                            // same percent post nothing.
                            if (percent > lastPercent) {
                                lastPercent = percent;
                                progress(c, read * 1f / total, total, listener);
                            }
                        }
                    }
                    // With no length the percent stayed -1, so the loop posted nothing. One final
                    // report gives 1 and the byte count as total.
                    if (total <= 0) {
                        progress(c, 1f, read, listener);
                    }
                    // Posted only after try-with-resources has closed the output stream, so the
                    // file is complete.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!c.isCanceled()) {
                                listener.onResponse(file);
                            }
                        }
                    });
                } catch (IOException e) {
                    error(c, file, e, listener);
                } finally {
                    // Closed on every path so the connection is released.
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels the download in progress, if any; its partial file is removed.
     */
    public void cancelDownLoad() {
        synchronized (this) {
            if (call != null) {
                // Cancelling makes OkHttp fail the pending call or the read in progress, and
                // either way the failure lands in error. Events already posted check isCanceled
                // when they run.
                call.cancel();
                call = null;
            }
        }
    }

    private void progress(final Call c, final float progress, final long total, final OnDownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!c.isCanceled()) {
                    listener.onProgress(progress, total);
                }
            }
        });
    }

    private void error(final Call c, File file, final Exception e, final OnDownloadListener listener) {
        // Deleted before the cancel check, so a cancelled download leaves no partial file either.
        // File.delete just returns false when nothing was written.
        file.delete();
        if (c.isCanceled()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }

    public interface OnDownloadListener {
        void onBefore();

        void onResponse(File file);

        void onProgress(float progress, long total);

        void onError(Exception e);
    }
}
