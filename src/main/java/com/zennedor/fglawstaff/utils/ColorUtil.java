package com.zennedor.fglawstaff.utils;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * Returns baseColor with its alpha replaced. alpha is a fraction from 0 to 1; values above 1
     * (callers pass 255f for opaque) count as 1, values below 0 as 0.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        float fraction = Math.max(0f, Math.min(1f, alpha));
        int a = Math.round(fraction * 255);
        return (a << 24) | (baseColor & 0x00FFFFFF);
    }
}
