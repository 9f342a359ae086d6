package com.common.myapplibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.common.myapplibrary.loading.Wating;
import com.common.myapplibrary.statusbar.StatuBarUtils;

/**
 * Base of the fragments: inflates the layout into rootView, then runs initView, initData and
 * addListener in that order once the view exists.
 */
public abstract class BaseFrament extends Fragment {
    /**
     * The inflated layout.
     */
    protected View rootView;
    private Wating wating;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(findViewByLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        addListener();
    }

    @Override
    public void onDestroyView() {
        stopLoading();
        super.onDestroyView();
    }

    /**
     * 布局id
     */
    protected abstract int findViewByLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void addListener();

    /**
     * Hook for a fragment shown to or hidden from the user (nothing here calls it).
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * Transparent status bar, and the given title view moved down below it.
     */
    protected void setImmerseLayout(View view, boolean darkFont) {
        if (getActivity() != null) {
            StatuBarUtils.setImmerseLayout(getActivity(), view, darkFont);
        }
    }

    public void mystartActivity(Class<?> cls) {
        mystartActivity(cls, null);
    }

    public void mystartActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(requireContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Goes through the fragment, so the result comes back to its own onActivityResult.
     */
    public void mystartActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(requireContext(), cls);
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
        wating.startProgressDialog(getActivity());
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
