// Stand-in for MagicIndicator's IPagerTitleView: a tab title told when its page is selected or left.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** leavePercent 1 means the page is fully left. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** enterPercent 1 means the page is fully entered. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
