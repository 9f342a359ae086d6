/*
 * Shows bottom pickers from the pickerview library with one shared look: a one- or two-level
 * options picker, and a date picker limited to year-month-day or year-month. A single shared
 * instance keeps the Activity from the latest getInstance call in a static field. Each show method
 * builds a new picker into a field, shows it at once and swaps in a custom layout whose cancel and
 * confirm views drive the picker. Callers get the chosen values only through the listener they
 * pass in, which fires when confirm calls returnData.
 */
package com.zennedor.fglawstaff.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zennedor.fglawstaff.R;

import java.util.Calendar;
import java.util.List;

/**
 *@describe 选择器工具类
 */
public class SelectPickeUtils<T> {
    /**
     * Static, so the last Activity handed to getInstance is the one every later picker is built in
     * and looked up against.
     */
    private static Activity context;
    private static SelectPickeUtils picker;
    /**
     * The click handlers read these fields at click time rather than capturing the built view, so
     * they act on the picker most recently created by this instance.
     */
    private OptionsPickerView pvOptions = null;
    private TimePickerView pvTime = null;

    private SelectPickeUtils() {

    }

    /**
     * Each call replaces the stored Activity even when the instance already exists. The instance
     * itself is created only once and returned as a raw type, so T is not checked.
     */
    public static SelectPickeUtils getInstance(Activity activity) {
        context = activity;
        if (picker == null) {
            picker = new SelectPickeUtils();
        }
        return picker;
    }

    public OptionsPickerView showPickerView(final String title, List<T> list, OnOptionsSelectListener listener) {
        // The listener passed here receives the picked index when returnData is invoked. The
        // Activity's layout must contain R.id.rootLayout, which becomes the picker's parent view.
        pvOptions = new OptionsPickerBuilder(context, listener)
                .setTitleText(title)
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.parseColor("#2279FE"))//设置选中项文字颜色
                .setCancelColor(Color.parseColor("#999999"))
                .setSubmitColor(Color.parseColor("#2279FE"))
                .setContentTextSize(20)
                .setTitleSize(22)
                .setTitleBgColor(Color.WHITE)
                .setDecorView(context.findViewById(R.id.rootLayout))//设置悬浮布局的父类
                //重新加载布局，重新给相关控件设置id和对应的功能
                .setLayoutRes(R.layout.selcet_opition_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout replaces the library's own button bar, so cancel and
                        // confirm are wired by hand here, and the title text is shown in
                        // select_show.
                        final TextView selcet_quxiao = v.findViewById(R.id.cancel);
                        final TextView selcet_queding = v.findViewById(R.id.select);
                        final TextView selcet_content = v.findViewById(R.id.select_show);
                        selcet_content.setText(title);
                        selcet_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                        selcet_queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses first; returnData then passes the current wheel
                                // positions to the OnOptionsSelectListener.
                                pvOptions.dismiss();
                                pvOptions.returnData();//手动回调选中结果
                            }
                        });
                    }
                }).setLineSpacingMultiplier(2.2f)
                .build();
        pvOptions.setPicker(list);//一级选择器
        // The picker is shown straight away and also returned, so the caller can adjust or dismiss
        // it.
        pvOptions.show();
        return pvOptions;
    }

    /**
     * Two-level variant. list2 must hold one sub-list for each entry of list, because the second
     * wheel shows list2.get(i) for the item i chosen in the first. The listener then receives both
     * indices.
     */
    public OptionsPickerView showPickerView(final String title, List<T> list, List<List<T>> list2, OnOptionsSelectListener listener) {
        pvOptions = new OptionsPickerBuilder(context, listener)
                .setTitleText(title)
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.parseColor("#2279FE"))//设置选中项文字颜色
                .setCancelColor(Color.parseColor("#999999"))
                .setSubmitColor(Color.parseColor("#2279FE"))
                .setContentTextSize(20)
                .setTitleSize(22)
                .setTitleBgColor(Color.WHITE)
                .setDecorView(context.findViewById(R.id.rootLayout))//设置悬浮布局的父类
                //重新加载布局，重新给相关控件设置id和对应的功能
                .setLayoutRes(R.layout.selcet_opition_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView selcet_quxiao = v.findViewById(R.id.cancel);
                        final TextView selcet_queding = v.findViewById(R.id.select);
                        final TextView selcet_content = v.findViewById(R.id.select_show);
                        selcet_content.setText(title);
                        selcet_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                        selcet_queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                                pvOptions.returnData();//手动回调选中结果
                            }
                        });
                    }
                }).setLineSpacingMultiplier(2.2f)
                .build();
        pvOptions.setPicker(list,list2);//二级选择器
        pvOptions.show();
        return pvOptions;
    }


    /**
     * Year-month-day picker preset to the current date, with no date bounds. It is the only
     * builder here that sets no decor view, so it does not depend on R.id.rootLayout.
     */
    public void showTimePickerView(OnTimeSelectListener listener) {

        // The setType flags map to year, month, day, hour, minute and second, and here only the
        // first three are shown. Labels are given for all six, though only the visible wheels use
        // them.
        pvTime = new TimePickerBuilder(context, listener)
                .setTitleText("日期")
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.parseColor("#2279FE"))//设置选中项文字颜色
                .setCancelColor(Color.parseColor("#999999"))
                .setSubmitColor(Color.parseColor("#2279FE"))
                .setContentTextSize(20)
                .setTitleSize(22)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setType(new boolean[]{true, true, true, false, false, false})// 显示年月日
                .setLabel("年","月","日","时","分","秒")
                //重新加载布局，重新给相关控件设置id和对应的功能
                .setLayoutRes(R.layout.selcet_opition_layout_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView selcet_quxiao = v.findViewById(R.id.cancel);
                        final TextView selcet_queding = v.findViewById(R.id.select);
                        final TextView selcet_content = v.findViewById(R.id.select_show);
                        selcet_content.setText("日期");
                        selcet_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.dismiss();
                            }
                        });
                        selcet_queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData reports the selected date to the OnTimeSelectListener
                                // after the dialog is closed.
                                pvTime.dismiss();
                                pvTime.returnData();
                            }
                        });
                    }
                }).setLineSpacingMultiplier(2.2f)
                .setDate(Calendar.getInstance()).build();
        pvTime.show();
    }


    /**
     * Year-month picker. Its wheels are bounded by startCalendar and endCalendar and start at
     * selectCalendar.
     */
    public void showTimePickerView(OnTimeSelectListener listener, Calendar startCalendar, Calendar endCalendar,Calendar selectCalendar) {

        // Shares the styling and custom layout of the date picker above, but attaches to
        // R.id.rootLayout of the current Activity.
        pvTime = new TimePickerBuilder(context, listener)
                .setTitleText("日期")
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.parseColor("#2279FE"))//设置选中项文字颜色
                .setCancelColor(Color.parseColor("#999999"))
                .setSubmitColor(Color.parseColor("#2279FE"))
                .setContentTextSize(20)
                .setTitleSize(22)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setDecorView(context.findViewById(R.id.rootLayout))//设置悬浮布局的父类
                .setType(new boolean[]{true, true, false, false, false, false})// 显示年月
                .setLabel("年","月","日","时","分","秒")
                //重新加载布局，重新给相关控件设置id和对应的功能
                .setLayoutRes(R.layout.selcet_opition_layout_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView selcet_quxiao = v.findViewById(R.id.cancel);
                        final TextView selcet_queding = v.findViewById(R.id.select);
                        final TextView selcet_content = v.findViewById(R.id.select_show);
                        selcet_content.setText("日期");
                        selcet_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.dismiss();
                            }
                        });
                        selcet_queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm closes the dialog and then hands the chosen year and
                                // month to the listener.
                                pvTime.dismiss();
                                pvTime.returnData();
                            }
                        });
                    }
                }).setRangDate(startCalendar,endCalendar).setLineSpacingMultiplier(2.2f)
                .setDate(selectCalendar).build();
        // Unlike the options pickers, the time pickers return nothing; pvTime holds the view for
        // the button handlers.
        pvTime.show();
    }
}
