/*
 * Hosts three tab fragments in one container and switches them by hiding and showing, so each
 * fragment keeps its views and state. initView collects the tab views in the same order as
 * fragments, and initData adds every fragment and selects index 0. A click maps a tab to a
 * fragment by its position in tabs.
 */
package com.zennedor.fglawstaff.activity

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.fragment.GroupFragment
import com.zennedor.fglawstaff.fragment.HomeFragment
import com.zennedor.fglawstaff.fragment.OrderFragment
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity

/**
 * 主页：首页、工单、群组三个标签，底部标签栏切换（隐藏/显示 Fragment）
 */
class MainActivity : BaseActivity(), IClickListener {

    private val fragments = arrayListOf<Fragment>(HomeFragment(), OrderFragment(), GroupFragment())
    private val tabs = ArrayList<TextView>()
    /**
     * -1 until initData shows the first tab; after that, the index of the visible fragment.
     */
    private var current = -1

    override fun findViewByLayout(): Int = R.layout.activity_main

    override fun initView() {
        setImmerseLayout(true)
        tabs.add(findViewById(R.id.tabHome))
        tabs.add(findViewById(R.id.tabOrder))
        tabs.add(findViewById(R.id.tabGroup))
    }

    override fun initData() {
        // The first tab shows; the others are added hidden in the same transaction.
        val transaction = supportFragmentManager.beginTransaction()
        for (i in fragments.indices) {
            transaction.add(R.id.mainContent, fragments[i])
            if (i != 0) transaction.hide(fragments[i])
        }
        // commitNow applies the transaction at once, so the fragments exist before any tab click
        // reaches showTab.
        transaction.commitNow()
        current = 0
        tabs[0].isSelected = true
    }

    override fun addListener() {
        for (tab in tabs) {
            tab.setOnClickListener(this)
        }
    }

    override fun onClickView(view: View?) {
        showTab(tabs.indexOf(view))
    }

    private fun showTab(index: Int) {
        // indexOf gives -1 for a view that is not a tab; that case and a click on the tab already
        // shown change nothing.
        if (index < 0 || index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        if (current in fragments.indices) transaction.hide(fragments[current])
        if (index in fragments.indices) transaction.show(fragments[index])
        transaction.commitNow()
        current = index
        for (i in tabs.indices) {
            tabs[i].isSelected = i == index
        }
    }
}
