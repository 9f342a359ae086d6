// Stand-in for SimpleDropMenu's TabMenuBean: one tab of the menu row.
package com.sss.simpleDropMenu.bean;

public class TabMenuBean {
    private final String menuName;
    private final boolean canClick;

    /** canClick: whether a tap on the tab opens its drop-down. */
    public TabMenuBean(String menuName, boolean canClick) {
        this.menuName = menuName;
        this.canClick = canClick;
    }

    public String getMenuName() {
        return menuName;
    }

    public boolean isCanClick() {
        return canClick;
    }
}
