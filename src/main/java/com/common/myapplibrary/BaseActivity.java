package com.common.myapplibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.common.myapplibrary.loading.Wating;
import com.common.myapplibrary.permissions.PermissionsUtil;
import com.common.myapplibrary.statusbar.StatuBarUtils;
import com.common.myapplibrary.utils.ActivityCollector;

/**
 * Base of every screen: sets the layout, then runs initView, initData and addListener in that
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Wating wating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(findViewByLayout());
        initView();
        initData();
        addListener();
    }

    @Override
    protected void onDestroy() {
        stopLoading();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtil.onRequestPermissionsResult(this, requestCode);
    }

    /**
     * 布局id
     */
    protected abstract int findViewByLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void addListener();

    /**
     * 沉浸式状态栏: transparent status bar over the content. darkFont gives dark status icons.
     */
    protected void setImmerseLayout(boolean darkFont) {
        StatuBarUtils.setImmerseLayout(this, darkFont);
    }

    /**
     * Transparent status bar, and the given title view moved down below it.
     */
    protected void setImmerseLayout(View view, boolean darkFont) {
        StatuBarUtils.setImmerseLayout(this, view, darkFont);
    }

    /**
     * A status bar of the given color above the content.
     */
    protected void setImmerseLayout(boolean darkFont, int color) {
        StatuBarUtils.setImmerseLayout(this, darkFont, color);
    }

    public void mystartActivity(Class<?> cls) {
        mystartActivity(cls, null);
    }

    public void mystartActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void mystartActivityForResult(Class<?> cls, int requestCode) {
        mystartActivityForResult(cls, null, requestCode);
    }

    public void mystartActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the blocking progress dialog.
     */
    public void startLoading() {
        if (wating == null) {
            wating = new Wating();
        }
        wating.startProgressDialog(this);
    }

    /**
     * Hides it; harmless when nothing is shown.
     */
    public void stopLoading() {
        if (wating != null) {
            wating.stopProgressDialog();
        }
    }
}
