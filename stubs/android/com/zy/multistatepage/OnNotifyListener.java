// Stand-in for MultiStatePage's OnNotifyListener: told the state a container has just shown.
package com.zy.multistatepage;

public interface OnNotifyListener<T extends MultiState> {
    void onNotify(T multiState);
}
