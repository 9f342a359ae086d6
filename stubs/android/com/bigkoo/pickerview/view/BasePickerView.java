// Stand-in for Android-PickerView's BasePickerView: the picker's content (the app's custom layout, or
// a plain bar with cancel/title/confirm over a row of wheels) shown as a Dialog at the bottom.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final Context context;
    protected View contentView;
    protected WheelView[] wheels;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
    }

    /** Builds the content with one wheel per id name; the custom layout's wheels are found by those ids. */
    protected void initViews(String[] wheelIds) {
        wheels = new WheelView[wheelIds.length];
        if (options.layoutRes != 0) {
            contentView = LayoutInflater.from(context).inflate(options.layoutRes, null);
            List<WheelView> found = new ArrayList<>();
            collectWheels(contentView, found);
            for (int i = 0; i < wheelIds.length; i++) {
                int id = context.getResources().getIdentifier(wheelIds[i], "id", context.getPackageName());
                View view = id != 0 ? contentView.findViewById(id) : null;
                if (view instanceof WheelView) {
                    wheels[i] = (WheelView) view;
                } else if (i < found.size()) {
                    wheels[i] = found.get(i);
                } else {
                    wheels[i] = new WheelView(context);
                }
            }
        } else {
            contentView = defaultLayout();
        }
        contentView.setBackgroundColor(options.bgColorWheel);
        for (WheelView wheel : wheels) {
            if (Build.VERSION.SDK_INT >= 29) wheel.setTextColor(options.textColorCenter);
        }
        if (options.customListener != null) options.customListener.customLayout(contentView);
    }

    private View defaultLayout() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.bgColorTitle);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(options.textContentCancel, options.textColorCancel, 16);
        TextView title = barText(options.textContentTitle, options.textColorTitle, options.textSizeTitle);
        TextView confirm = barText(options.textContentConfirm, options.textColorConfirm, 16);
        bar.addView(cancel, new LinearLayout.LayoutParams(-2, -2));
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(-2, -2));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                returnData();
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1f));
        }
        root.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return root;
    }

    private TextView barText(String text, int color, int size) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        return view;
    }

    private static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectWheels(group.getChildAt(i), out);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /** Hands the current selection to the select listener. */
    public abstract void returnData();
}
