/*
 * Shows activity_error_404 in immersive mode and closes when tvTips is tapped; it loads no data.
 */
package com.common.myapplibrary;

import android.view.View;
import android.widget.TextView;

public class ErrorActivity extends BaseActivity {

    private TextView tvTips;
    @Override
    protected int findViewByLayout() {
        return R.layout.activity_error_404;
    }

    @Override
    protected void initView() {
        setImmerseLayout(true);
        tvTips=findViewById(R.id.tvTips);
    }

    @Override
    protected void addListener() {
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing returns the user to the previous screen in the task.
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
