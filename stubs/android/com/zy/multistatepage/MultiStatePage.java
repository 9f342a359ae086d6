// Stand-in for MultiStatePage's entry point: wraps a view in a MultiStateContainer in its parent.
package com.zy.multistatepage;

import android.view.View;
import android.view.ViewGroup;

public class MultiStatePage {

    /** Puts a MultiStateContainer where view was (same index and layout params), holding view as its content. */
    public static MultiStateContainer bindMultiState(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) throw new IllegalStateException("bindMultiState: the view has no parent");
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewAt(index);
        MultiStateContainer container = new MultiStateContainer(view.getContext());
        container.addContentView(view);
        parent.addView(container, index, params);
        return container;
    }
}
