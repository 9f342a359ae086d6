/*
 * Checks and requests runtime permissions, and keeps each open request in a static table keyed by
 * its request code until something closes it. requestPermission stores a Pending entry, registers
 * lifecycle callbacks on the application and only then asks the system. finish removes the entry
 * before it reports, so the listener hears once even when both the forwarded result and the resume
 * arrive. The outcome is judged by checking the permissions again, not by the grant results.
 */
package com.common.myapplibrary.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions. requestPermission asks through the given activity; the answer is read by
 * checking the permissions again once the activity gets the result (BaseActivity forwards
 * onRequestPermissionsResult) or, for other activities, once it is resumed after the system
 * dialog.
 */
public class PermissionsUtil {
    /**
     * Request codes run from this base up to base plus 0xff, which gives 256 codes.
     */
    private static final int BASE_REQUEST_CODE = 0x5100;
    private static final SparseArray<Pending> pending = new SparseArray<>();
    /**
     * Next code to hand out; every request shares it.
     */
    private static int nextCode = BASE_REQUEST_CODE;

    public static boolean hasPermission(Context context, String... permissions) {
        // A null context or a null array counts as not held. An empty array skips the loop and
        // counts as held.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls permissionGranted at once when all are held; otherwise asks for them and reports
     * later. Without an activity to ask through, permissionDenied is called at once.
     */
    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        if (listener == null) {
            return;
        }
        // When everything is already held, the system is not asked and no entry is stored. An
        // empty permission list also ends here.
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        // A null or non-activity context reaches this point and is reported denied without asking.
        if (!(context instanceof Activity)) {
            listener.permissionDenied(permissions);
            return;
        }
        final Activity activity = (Activity) context;
        // The post-increment hands out the current value. Once the counter passes the top of the
        // range it goes back to the base: handing out 0x51ff leaves 0x5200, which resets to
        // 0x5100.
        final int requestCode = nextCode++;
        if (nextCode > BASE_REQUEST_CODE + 0xff) {
            nextCode = BASE_REQUEST_CODE;
        }
        // The entry is stored and watched before asking, so neither the forwarded result nor the
        // resume after the dialog can arrive before there is an entry to find.
        Pending request = new Pending(activity, listener, permissions);
        pending.put(requestCode, request);
        request.watch(requestCode);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Reports the request of that code, if it is one of ours.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode) {
        Pending request = pending.get(requestCode);
        // The activity must match too, so a code from another activity that happens to equal one
        // of these is ignored.
        if (request != null && request.activity == activity) {
            finish(requestCode, request);
        }
    }

    private static void finish(int requestCode, Pending request) {
        // Removing the entry and the callbacks first makes this the only report, because the later
        // of the result and the resume finds no entry.
        pending.remove(requestCode);
        request.activity.getApplication().unregisterActivityLifecycleCallbacks(request.callbacks);
        // The answer is the state at this moment. A single refusal among several permissions gives
        // permissionDenied.
        if (hasPermission(request.activity, request.permissions)) {
            request.listener.permissionGranted(request.permissions);
        } else {
            request.listener.permissionDenied(request.permissions);
        }
    }

    private static class Pending {
        final Activity activity;
        final PermissionListener listener;
        final String[] permissions;
        /**
         * Set by watch and unregistered by finish.
         */
        Application.ActivityLifecycleCallbacks callbacks;

        Pending(Activity activity, PermissionListener listener, String[] permissions) {
            this.activity = activity;
            this.listener = listener;
            this.permissions = permissions;
        }

        /**
         * The system dialog pauses the activity; its next resume ends the request. A destroyed
         * activity drops it.
         */
        void watch(final int requestCode) {
            callbacks = new Application.ActivityLifecycleCallbacks() {
                // Only a resume that follows a pause of this activity counts, so the request ends
                // only after the activity has left the foreground at least once.
                private boolean paused;

                @Override
                public void onActivityPaused(Activity a) {
                    if (a == activity) {
                        paused = true;
                    }
                }

                @Override
                public void onActivityResumed(Activity a) {
                    // The identity check skips a request that the forwarded result has already
                    // finished.
                    if (a == activity && paused && pending.get(requestCode) == Pending.this) {
                        finish(requestCode, Pending.this);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    // The entry and the callbacks are dropped without calling the listener.
                    if (a == activity) {
                        pending.remove(requestCode);
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
