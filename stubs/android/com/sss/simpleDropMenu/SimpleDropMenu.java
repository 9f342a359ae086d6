// Stand-in for SimpleDropMenu: a row of tabs over the content view; a tap on a tab drops its list
// view down over the content (with a dimmed mask), a second tap or closeAllMenu closes it.
package com.sss.simpleDropMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sss.simpleDropMenu.bean.TabMenuBean;

import java.util.ArrayList;
import java.util.List;

public class SimpleDropMenu extends LinearLayout {
    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int SELECTED_COLOR = Color.parseColor("#2279FE");

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private View maskView;
    private FrameLayout popupMenuViews;
    private final List<TabMenuBean> tabs = new ArrayList<>();
    private int currentTab = -1;
    private OnDropDownMenuCallBack callBack;

    public interface OnDropDownMenuCallBack {
        /** A tab's drop-down was opened (isMenuOpen true) or closed. */
        void onTabMenuStatusChanged(int position, boolean isMenuOpen);

        void onTabClick(int position, String title);
    }

    public SimpleDropMenu(Context context) {
        this(context, null);
    }

    public SimpleDropMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = (int) (44 * context.getResources().getDisplayMetrics().density);
        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(Color.WHITE);
        addView(tabMenuView, new LayoutParams(-1, height));
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(line, new LayoutParams(-1, 1));
        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(-1, 0, 1f));
    }

    /** tabs and popupViews pair up by index; contentView is shown under the tab row. */
    public void setDropDownMenu(List<TabMenuBean> tabTexts, List<View> popupViews, View contentView) {
        tabs.clear();
        tabs.addAll(tabTexts);
        currentTab = -1;
        tabMenuView.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setTextColor(TEXT_COLOR);
            tab.setSingleLine(true);
            tab.setText(tabs.get(i).getMenuName());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(position);
                }
            });
            tabMenuView.addView(tab, new LayoutParams(0, -1, 1f));
        }

        containerView.removeAllViews();
        containerView.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        maskView = new View(getContext());
        maskView.setBackgroundColor(0x88000000);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllMenu();
            }
        });
        containerView.addView(maskView, new FrameLayout.LayoutParams(-1, -1));
        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setBackgroundColor(Color.WHITE);
        popupMenuViews.setVisibility(GONE);
        for (View view : popupViews) {
            view.setVisibility(GONE);
            popupMenuViews.addView(view, new FrameLayout.LayoutParams(-1, -2));
        }
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(-1, -2));
    }

    public void setOnDropDownMenuCallBack(OnDropDownMenuCallBack callBack) {
        this.callBack = callBack;
    }

    public void setMenuTabText(int position, String text) {
        if (position < 0 || position >= tabMenuView.getChildCount()) return;
        ((TextView) tabMenuView.getChildAt(position)).setText(text);
    }

    public String getMenuTabText(int position) {
        return ((TextView) tabMenuView.getChildAt(position)).getText().toString();
    }

    public void closeAllMenu() {
        if (currentTab == -1) return;
        int closed = currentTab;
        currentTab = -1;
        ((TextView) tabMenuView.getChildAt(closed)).setTextColor(TEXT_COLOR);
        popupMenuViews.getChildAt(closed).setVisibility(GONE);
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
        if (callBack != null) callBack.onTabMenuStatusChanged(closed, false);
    }

    private void switchMenu(int position) {
        if (callBack != null) callBack.onTabClick(position, getMenuTabText(position));
        if (!tabs.get(position).isCanClick() || position >= popupMenuViews.getChildCount()) return;
        if (currentTab == position) {
            closeAllMenu();
            return;
        }
        closeAllMenu();
        currentTab = position;
        ((TextView) tabMenuView.getChildAt(position)).setTextColor(SELECTED_COLOR);
        popupMenuViews.getChildAt(position).setVisibility(VISIBLE);
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        if (callBack != null) callBack.onTabMenuStatusChanged(position, true);
    }
}
