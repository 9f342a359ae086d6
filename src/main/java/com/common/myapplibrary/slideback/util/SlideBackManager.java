/*
 * Puts a dynamic proxy in front of the activity's window callback, so every callback method still
 * reaches the old callback while touch events are watched on the way. The down point decides
 * whether a gesture is tracked, and the up point decides whether it was a back swipe. unregister
 * puts the saved callback back. One manager wraps one activity at a time, because register undoes
 * any earlier registration first.
 */
package com.common.myapplibrary.slideback.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Swipe-back for one activity: a swipe to the right over a third of the screen width (from the
 * left edge only, when isOnlyTrackingEdges) calls the callback, or goes back when there is none.
 * Touches still reach the screen as before.
 */
public class SlideBackManager {
    private Activity activity;
    private Window.Callback original;

    public SlideBackManager register(final Activity activity, final boolean isOnlyTrackingEdges, final SlideBackCallBack callBack) {
        // Without this, a second register would wrap the proxy again and lose the first saved
        // callback.
        unregister();
        this.activity = activity;
        final Window.Callback windowCallback = activity.getWindow().getCallback();
        this.original = windowCallback;
        // Edge zone of 24 dp in pixels, so 72 px at density 3.
        final float edge = 24 * activity.getResources().getDisplayMetrics().density;
        // Wraps the window callback to watch touches on their way to the views.
        InvocationHandler handler = new InvocationHandler() {
            private float downX;
            private float downY;
            private boolean tracking;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("dispatchTouchEvent".equals(method.getName()) && args != null && args[0] instanceof MotionEvent) {
                    MotionEvent event = (MotionEvent) args[0];
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            downY = event.getRawY();
                            // With isOnlyTrackingEdges and an edge of 72 px, a down at raw x 100
                            // is not tracked.
                            tracking = !isOnlyTrackingEdges || downX <= edge;
                            break;
                        case MotionEvent.ACTION_UP:
                            float dx = event.getRawX() - downX;
                            float dy = event.getRawY() - downY;
                            int width = activity.getWindow().getDecorView().getWidth();
                            // Raw screen coordinates are compared. With a window 1080 px wide the
                            // swipe must pass 360 px: dx 400 with dy 100 fires, while dx 400 with
                            // dy 500 does not, since it is more vertical than horizontal.
                            if (tracking && dx > width / 3f && dx > Math.abs(dy)) {
                                // Cleared so that nothing more fires until the next down.
                                tracking = false;
                                if (callBack != null) {
                                    callBack.onSlideBack();
                                } else {
                                    activity.onBackPressed();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            tracking = false;
                            break;
                    }
                }
                try {
                    // Every method, touch or not, is passed on to the saved callback with the same
                    // arguments, so the activity keeps its own handling.
                    return method.invoke(windowCallback, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so the caller sees the exception that the
                    // callback threw.
                    throw e.getCause();
                }
            }
        };
        Window.Callback proxy = (Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[]{Window.Callback.class}, handler);
        activity.getWindow().setCallback(proxy);
        return this;
    }

    /**
     * Gives the window its own touch handling back.
     */
    public void unregister() {
        // Restores only when something was registered, so calling it twice is harmless.
        if (activity != null && original != null) {
            activity.getWindow().setCallback(original);
        }
        activity = null;
        original = null;
    }
}
