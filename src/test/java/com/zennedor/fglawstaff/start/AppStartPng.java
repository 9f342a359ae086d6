package com.zennedor.fglawstaff.start;

import android.view.View;

import org.robolectric.annotation.GraphicsMode;

/** The start with a picture: Robolectric's native graphics load on x86_64 only. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartPng extends AppStart {

    @Override
    protected void draw(View root) throws Exception {
        writePng(root);
    }
}
