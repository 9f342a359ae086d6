// Stand-in for Android-PickerView's BasePickerView: the picker's content (the app's custom layout,
// its wheels found by id) shown as a Dialog at the bottom.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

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

    /** Inflates the app's layout; its wheels are found by these id names. */
    protected void initViews(String[] wheelIds) {
        wheels = new WheelView[wheelIds.length];
        contentView = LayoutInflater.from(context).inflate(options.layoutRes, null);
        for (int i = 0; i < wheelIds.length; i++) {
            int id = context.getResources().getIdentifier(wheelIds[i], "id", context.getPackageName());
            wheels[i] = (WheelView) contentView.findViewById(id);
        }
        contentView.setBackgroundColor(options.bgColorWheel);
        for (WheelView wheel : wheels) {
            // Colour is set only from API 29, where NumberPicker has setTextColor;
            // Android-PickerView colours its wheels on any version.
            if (Build.VERSION.SDK_INT >= 29) wheel.setTextColor(options.textColorCenter);
        }
        if (options.customListener != null) options.customListener.customLayout(contentView);
    }

    /**
     * This always shows a bottom Dialog; by default Android-PickerView adds the picker to the
     * decor view unless it is set as a dialog.
     */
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

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /** Hands the current selection to the select listener. */
    public abstract void returnData();
}
