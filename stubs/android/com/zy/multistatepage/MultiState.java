// Stand-in for MultiStatePage's MultiState: one state page (loading, empty, error, ...) that a
// MultiStateContainer shows in place of its content.
package com.zy.multistatepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class MultiState {

    /** Makes the view of this state; it must not be attached to a parent yet. */
    public abstract View onCreateMultiStateView(Context context, LayoutInflater inflater, MultiStateContainer container);

    /** Called with the view from onCreateMultiStateView before it is shown. */
    public abstract void onMultiStateViewCreate(View view);
}
