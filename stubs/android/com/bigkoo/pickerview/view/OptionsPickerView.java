// Stand-in for Android-PickerView's OptionsPickerView: one or two linked wheels of options.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items1;
    private List<List<T>> items2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        initViews(new String[]{"options1", "options2", "options3"});
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showSecond(newVal);
            }
        });
        wheels[1].setVisibility(View.GONE);
        wheels[2].setVisibility(View.GONE);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    /** options2Items.get(i) holds the second wheel's items for item i of the first wheel. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        wheels[0].setItems(items1, null);
        wheels[1].setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        showSecond(wheels[0].getCurrentItem());
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        wheels[0].setCurrentItem(option1);
        showSecond(wheels[0].getCurrentItem());
        wheels[1].setCurrentItem(option2);
    }

    private void showSecond(int index) {
        if (items2 == null) return;
        List<T> second = index >= 0 && index < items2.size() ? items2.get(index) : null;
        wheels[1].setItems(second, null);
    }

    @Override
    public void returnData() {
        if (options.optionsSelectListener == null || items1 == null || items1.isEmpty()) return;
        int option2 = items2 == null ? 0 : wheels[1].getCurrentItem();
        // This passes 0 for the third option and null for the view; Android-PickerView supports a
        // third linked wheel and passes the clicked view.
        options.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(), option2, 0, null);
    }
}
