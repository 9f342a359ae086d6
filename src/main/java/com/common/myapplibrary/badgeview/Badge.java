package com.common.myapplibrary.badgeview;

import android.view.View;

/**
 * A red dot or short text drawn over a target view. Setters return the badge for chaining.
 */
public interface Badge {
    Badge bindTarget(View target);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeGravity(int gravity);

    /**
     * Offsets from the gravity edge, in dp when isDpValue, else in px.
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    /**
     * "" shows a plain dot; null hides the badge.
     */
    Badge setBadgeText(String text);

    void hide(boolean animate);
}
