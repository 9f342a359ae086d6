/*
 * Supplies the loading page for a multi-state container, a progress spinner centred in a
 * FrameLayout that fills the container.
 */
package com.common.myapplibrary.loading;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zy.multistatepage.MultiState;
import com.zy.multistatepage.MultiStateContainer;

/**
 * The "loading" page of a MultiStateContainer: a progress spinner in the middle.
 */
public class LoadingViewState extends MultiState {

    public LoadingViewState() {
    }

    @Override
    public View onCreateMultiStateView(Context context, LayoutInflater inflater, MultiStateContainer container) {
        // Built in code, so no layout resource is needed and inflater and container are not used.
        FrameLayout layout = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onMultiStateViewCreate(View view) {
    }
}
