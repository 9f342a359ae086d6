// Stand-in for MagicIndicator's LinePagerIndicator: a line under the selected tab title, as wide as
// its text (MODE_WRAP_CONTENT, the only mode the app sets).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int mode = MODE_WRAP_CONTENT;
    private View titleView;

    public LinePagerIndicator(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.BLACK);
    }

    // Kept for Kotlin: `mode = ...` needs the getter as well as the setter.
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** The line takes the first colour. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPageSelected(int position, View titleView) {
        this.titleView = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titleView == null) return;
        float left = titleView.getLeft();
        float right = titleView.getRight();
        float center = (left + right) / 2;
        if (titleView instanceof TextView) {
            TextView text = (TextView) titleView;
            float half = text.getPaint().measureText(text.getText().toString()) / 2;
            left = center - half;
            right = center + half;
        }
        float lineHeight = 3 * density;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
