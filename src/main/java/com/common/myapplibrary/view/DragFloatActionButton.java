/*
 * Lets an ImageView follow the finger. A touch that moves further than the system touch slop
 * becomes a drag that moves the view with setX/setY; a shorter touch goes to ImageView's own
 * handling, which produces the click. The down position in raw screen coordinates and the view's
 * position at that moment are kept between events, and dragging carries the decision from MOVE to
 * UP.
 */
package com.common.myapplibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A floating image button the user can drag within its parent; a tap without a drag is a click.
 */
public class DragFloatActionButton extends ImageView {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    /**
     * The view's position at ACTION_DOWN. Each move offsets from it rather than from the last
     * event, so the view keeps the same distance to the finger.
     */
    private float startX;
    private float startY;
    private boolean dragging;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the event's own x/y are relative to this view,
                // which itself moves during the drag.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Math.hypot gives the straight distance from the down point; for example, dx 6
                // and dy 8 is 10px, which starts a drag only if touchSlop is below 10.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // A drag is not a press: drop the pressed state so no click follows.
                    cancelLongPress();
                    setPressed(false);
                }
                if (dragging) {
                    moveTo(startX + dx, startY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Returning true without calling super keeps ImageView from turning this
                    // release into a click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the button inside its parent.
     */
    private void moveTo(float x, float y) {
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            // Clamped to the range 0 to parent width minus own width; for example, with parent
            // 1080, button 150 and x 1000, x becomes 930. When the parent is narrower than the
            // button, max puts it at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
