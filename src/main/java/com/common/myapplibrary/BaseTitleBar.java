/*
 * Compound title bar that inflates R.layout.head_title into this LinearLayout. It finds the left
 * image, right image, right text, title text and FrameLayout root by id, then applies the
 * BaseTitleBar XML attributes to them. After construction, the public setters and getters act
 * directly on those child views. The layout must therefore contain views with these ids.
 */
package com.common.myapplibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseTitleBar extends LinearLayout {

    // title布局上下文根
    public FrameLayout layout_title;
    /**
     * 返回按钮
     */
    private ImageView btn_title_left;
    /**
     * 标题章节导航
     */
    private ImageView btn_title_right;
    /**
     * 标题文本
     */
    private TextView title_text;
    // 标题栏右侧文字
    private TextView btn_title_right2;

    /**
     * Delegates to the two-argument constructor, so defStyle is not passed on to the superclass.
     */
    public BaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BaseTitleBar(Context context) {
        // Bars created in code pass null attrs, so setAttrs skips all styling and the layout's own
        // defaults stay.
        this(context, null);
    }

    /**
     * Overrides View.getRootView with a narrower return type, so any caller of getRootView on this
     * bar gets the inner title frame rather than the window's root view.
     */
    public FrameLayout getRootView() {
        return layout_title;
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated layout as a child of the bar, which lets
        // the findViewById calls below find its views.
        LayoutInflater.from(context).inflate(R.layout.head_title, this);
        btn_title_left = findViewById(R.id.btn_title_left);
        btn_title_right = findViewById(R.id.btn_title_right);

        btn_title_right2 = findViewById(R.id.btn_title_right2);
        title_text = findViewById(R.id.title_text);
        layout_title = findViewById(R.id.layout_title);

        // Must run after the lookups, because it writes to the views found above.
        setAttrs(context, attrs);
    }

    private void setAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray is released at the end of this block and must not be read after that.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleBar);
            String title = typedArray.getString(R.styleable.BaseTitleBar_titleBarTitle);
            // The title is set even when the attribute is absent; getString then returns null and
            // the text is cleared.
            title_text.setText(title);

            Drawable left = typedArray.getDrawable(R.styleable.BaseTitleBar_titleBarLeftImage);
            if (left != null)
                btn_title_left.setImageDrawable(left);

            Drawable right = typedArray.getDrawable(R.styleable.BaseTitleBar_titleBarRightImage);
            if (right != null)
                btn_title_right.setImageDrawable(right);

            Drawable bg = typedArray.getDrawable(R.styleable.BaseTitleBar_titleBarBackground);
            // The background goes on the inner title frame, not on the bar itself.
            if (bg != null)
                layout_title.setBackgroundDrawable(bg);

            // 标题栏字体颜色
            int titleColor = typedArray.getColor(R.styleable.BaseTitleBar_titleBarTitleColor, 0);
            // Zero serves as "not set", so a fully transparent color such as 0x00000000 cannot be
            // chosen here and the layout's color stays.
            if (titleColor != 0)
                title_text.setTextColor(titleColor);

            // 标题栏右侧文字颜色
            int rightColor = typedArray.getColor(R.styleable.BaseTitleBar_titleBarRightColor, 0);
            if (rightColor != 0)
                btn_title_right2.setTextColor(rightColor);
            // 标题栏右侧文字
            String rightTxt = typedArray.getString(R.styleable.BaseTitleBar_titleBarRightTxt);
            btn_title_right2.setText(rightTxt);

            // The visibility codes are 0 for visible, 1 for invisible and 2 for gone, and any
            // other value leaves the layout's setting alone. The default of 0 shows the left
            // button.
            int left_visible = typedArray.getInteger(R.styleable.BaseTitleBar_titleBarLeftVisible, 0);
            switch (left_visible) {
                case 0:
                    btn_title_left.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    btn_title_left.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    btn_title_left.setVisibility(View.GONE);
                    break;
            }
            // Defaults to 1, so the right image stays invisible unless XML sets it to 0.
            int right_visible = typedArray.getInteger(R.styleable.BaseTitleBar_titleBarRightVisible, 1);
            switch (right_visible) {
                case 0:
                    btn_title_right.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    btn_title_right.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    btn_title_right.setVisibility(View.GONE);
                    break;
            }
            // Also defaults to 1, so the right text is hidden unless XML sets it to 0, even when
            // titleBarRightTxt gives it text.
            int right_visible2 = typedArray.getInteger(R.styleable.BaseTitleBar_titleBarRightVisible2, 1);
            switch (right_visible2) {
                case 0:
                    btn_title_right2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    btn_title_right2.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    btn_title_right2.setVisibility(View.GONE);
                    break;
            }
            typedArray.recycle();
        }
    }

    public void setLeftImageResource(int resId) {
        btn_title_left.setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        btn_title_right.setImageResource(resId);
    }

    /**
     * 设置左边图片点击事件
     *
     * @param listener
     */
    public void setLeftLayoutClickListener(OnClickListener listener) {
        btn_title_left.setOnClickListener(listener);
    }

    /**
     * 设置右边图片点击事件
     *
     * @param listener
     */
    public void setRightLayoutClickListener(OnClickListener listener) {
        btn_title_right.setOnClickListener(listener);
    }

    /**
     * 设置右边文字点击事件
     *
     * @param listener
     */
    public void setRightLayoutClickListener2(OnClickListener listener) {
        btn_title_right2.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftLayoutVisibility(int visibility) {
        btn_title_left.setVisibility(visibility);
    }

    public void setRightLayoutVisibility(int visibility) {
        btn_title_right.setVisibility(visibility);
    }

    public void setRightLayoutVisibility2(int visibility) {
        btn_title_right2.setVisibility(visibility);
    }

    /**
     * 设置标题内容
     *
     * @return void
     */
    public void setTitle(String title) {
        title_text.setText(title);
    }

    /**
     * 设置标题字号
     *
     * @return void
     */
    public void setTitleSize(float size) {
        // TextView.setTextSize(float) reads the size in scaled pixels (sp).
        title_text.setTextSize(size);
    }

    public void setRightTxt(String rightTxt) {
        btn_title_right2.setText(rightTxt);
    }

    public String getRightTxt() {
        // Appending an empty string turns the displayed CharSequence into a plain String, which
        // drops any styling spans.
        return btn_title_right2.getText() + "";
    }

    /**
     * 设置标题字体颜色
     *
     * @return void
     */
    public void setTitleColor(int color) {
        title_text.setTextColor(color);
    }

    /**
     * 设置标题栏右侧文字颜色
     *
     * @param color
     */
    public void setTitleRigthColor(int color) {
        btn_title_right2.setTextColor(color);
    }

    /**
     * 设置标题背景色
     */
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor so that it colors the inner title frame; the bar's own
        // background is left unchanged.
        layout_title.setBackgroundColor(color);
    }

    /**
     * Despite its name, this returns the right-side text view, not the title.
     */
    public TextView getTextView() {
        return btn_title_right2;
    }

    public TextView getTitleText() {
        return title_text;
    }

    public void setBackgroundDrawable(int resId) {
        // Overloads the inherited setBackgroundDrawable(Drawable) with a resource id and applies
        // it to the title frame.
        this.layout_title.setBackgroundResource(resId);
    }

    public ImageView getRightImageView() {
        return btn_title_right;
    }


}
