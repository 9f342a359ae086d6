/*
 * Draws a badge, which is a dot or a rounded pill holding short text. The setters change paints,
 * gravity or offsets and then call refresh. One geometry routine, drawBadge, serves two modes.
 * With no target, onDraw paints the badge inside this view's own bounds. Bound to a target, the
 * badge is drawn by a drawable in the target's overlay, sized to the target and resized on each of
 * its layout changes. A null text draws nothing, so the badge stays hidden.
 */
package com.common.myapplibrary.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * Badge view. Bound to a target it draws through the target's overlay, so the layout around the
 * target is left as it is. Hidden until a text is set.
 */
public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drawable added to the target's overlay; its draw delegates to drawBadge.
     */
    private final BadgeDrawable drawable = new BadgeDrawable();
    private View target;
    private String text;
    /**
     * END rather than RIGHT, so in a right-to-left layout the default corner becomes top-left.
     */
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(11));
        // Default inset of 1dp from the gravity edges; at density 3 that is 3px.
        offsetX = dp(1);
        offsetY = dp(1);
    }

    @Override
    public Badge bindTarget(final View target) {
        // Taken out of the old target's overlay first, so the badge is never drawn on two views.
        if (this.target != null) {
            this.target.getOverlay().remove(drawable);
        }
        this.target = target;
        if (target != null) {
            // Bounds start from the target's current size, which is 0×0 before its first layout;
            // the listener below fixes them once it is laid out.
            drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(drawable);
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    drawable.setBounds(0, 0, right - left, bottom - top);
                }
            });
        }
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        refresh();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        refresh();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            // A soft shadow 1dp below the shape, black at alpha 0x33.
            backgroundPaint.setShadowLayer(dp(1), 0, dp(1), 0x33000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? sp(size) : size);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        refresh();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // Clearing the text hides the badge until a text is set again.
        setBadgeText(null);
    }

    /**
     * The text shown, "" for a dot, null when hidden.
     */
    public String getBadgeText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only when placed in a layout itself rather than bound to a target.
        if (target == null) {
            drawBadge(canvas, getWidth(), getHeight());
        }
    }

    /**
     * The target is invalidated too, since a bound badge is drawn as part of the target.
     */
    private void refresh() {
        invalidate();
        if (target != null) {
            target.invalidate();
        }
    }

    private void drawBadge(Canvas canvas, int width, int height) {
        if (text == null) {
            return;
        }
        float radius;
        float halfWidth;
        // An empty text gives a dot of radius 4dp, so it is 8dp wide at any density.
        if (text.isEmpty()) {
            radius = dp(4);
            halfWidth = radius;
        } else {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Half the font's height plus 2dp of padding. The pill is never narrower than it is
            // tall, so a one-digit text gives a circle and longer text gives a wider pill.
            radius = (fm.descent - fm.ascent) / 2f + dp(2);
            halfWidth = Math.max(radius, textPaint.measureText(text) / 2f + dp(4));
        }
        float cx;
        float cy;
        // END or START is resolved to LEFT or RIGHT using this view's layout direction. Any
        // horizontal value other than LEFT or CENTER_HORIZONTAL, RIGHT included, falls to the
        // right-edge branch.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            cx = offsetX + halfWidth;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            cx = width / 2f;
        } else {
            // Example: width 100, offsetX 3, halfWidth 12 gives cx 85, so the pill spans 73 to 97.
            cx = width - offsetX - halfWidth;
        }
        // Vertical gravity has no direction to resolve. TOP, or no vertical bit at all, places the
        // badge at the top.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            cy = height - offsetY - radius;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            cy = height / 2f;
        } else {
            cy = offsetY + radius;
        }
        canvas.drawRoundRect(new RectF(cx - halfWidth, cy - radius, cx + halfWidth, cy + radius),
                radius, radius, backgroundPaint);
        if (!text.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so subtracting the mean of ascent and descent puts the baseline
            // where the glyphs are centred on cy.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Drawn in the target's overlay, over the target's own content.
     */
    private class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.save();
            // Bounds start at 0,0 as set in bindTarget; the translate keeps drawBadge right if
            // they ever don't.
            canvas.translate(bounds.left, bounds.top);
            drawBadge(canvas, bounds.width(), bounds.height());
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the badge covers only part of its bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
