package com.common.myapplibrary.utils;

public class FastDoubleClick {
    private static final long INTERVAL_MS = 500;
    private static long lastClickNanos;
    private static boolean clicked;

    /**
     * True when called again within 500 ms (wall time) of the last accepted click; the first call
     * is always accepted.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.nanoTime();
        if (clicked && (now - lastClickNanos) / 1000000L < INTERVAL_MS) {
            return true;
        }
        clicked = true;
        lastClickNanos = now;
        return false;
    }
}
