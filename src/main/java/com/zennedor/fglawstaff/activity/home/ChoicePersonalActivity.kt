/*
 * Lets the user pick people from tabs, one ExamineChoiceFragment per title in titleArray. Each
 * fragment gets its title as "type" and the caller's "form" extra. When form is "处理工单", the "法务"
 * tab is dropped before any fragment is built. titleArray and fragments are index-aligned, so the
 * pager's current item identifies both the fragment and its title. The title-bar back button
 * returns that tab's selection and title as result code 102.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.fragment.ExamineChoiceFragment
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.view.ScaleTransitionPagerTitleView
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonViewPagerAdapter
import kotlinx.android.synthetic.main.activity_home_examine_choice_personal.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 选择个人
 */
class ChoicePersonalActivity : BaseActivity(), IClickListener {

    /**
     * Mutable because initData may remove an entry. That removal must happen before
     * initCommonNavigator reads the list.
     */
    private val titleArray: ArrayList<String> = arrayListOf("法务", "主管", "律师")
    private val fragments = ArrayList<Fragment>()
    /**
     * Stays empty when the intent has no extras or no "form" key. The fragments then receive an
     * empty form.
     */
    private var form: String = ""

    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        intent?.apply {
            this.extras?.apply {
                form = getString("form", "")
                //处理工单 没有法务
                if ("处理工单" == form) {
                    titleArray.remove("法务")
                }
            }
        }
        // Passes titleArray itself, so list inside the navigator and titleArray are the same
        // object, and their indices match fragments.
        initCommonNavigator(titleArray)
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
    }

    private fun initCommonNavigator(list: List<String>) {
        // Creates one fragment per title in list order, which gives fragments[i] the title
        // list[i].
        list.forEach {
            val bundle = Bundle()
            bundle.putString("type", it)
            bundle.putString("form", form)

            val fragment = ExamineChoiceFragment()
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        viewPager.setAdapter(CommonViewPagerAdapter(supportFragmentManager, fragments))

        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Both branches yield list.size; an empty list gives zero tabs.
                return if (list.isEmpty()) 0 else list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.GRAY
                simplePagerTitleView.selectedColor = Color.BLACK
                simplePagerTitleView.text = list[index]
                simplePagerTitleView.textSize = 16f
                // Tapping a title switches the pager to that tab's index.
                simplePagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val indicator = LinePagerIndicator(context)
                // The line indicator sizes itself to the title content rather than the full tab
                // width.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT

                //颜色
                val fillColor = ContextCompat.getColor(this@ChoicePersonalActivity, R.color.theme)
                indicator.setColors(fillColor)

                return indicator
            }
        })
        // Adjust mode spreads the titles across the available width instead of scrolling.
        commonNavigator.isAdjustMode = true
        magicIndicator.navigator = commonNavigator
        // Keeps the indicator in step with pager swipes as well as title taps.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btn_title_left -> {
                // Only the current tab's selection is returned; choices made on other tabs are
                // not. The cast holds because every fragment added above is an
                // ExamineChoiceFragment.
                val choiceData = (fragments[viewPager.currentItem] as ExamineChoiceFragment).getChoiceData()
                val bundle = Bundle()
                bundle.putSerializable("data", choiceData)
                // For example, with form "处理工单" the tabs are 主管 and 律师, so current item 1 returns
                // type "律师".
                bundle.putString("type", titleArray[viewPager.currentItem])

                val intent = Intent()
                intent.putExtras(bundle)
                // The caller receives result code 102 rather than RESULT_OK, and the Intent
                // carries "data" and "type".
                setResult(102, intent)

                finish()
            }
        }
    }

    override fun findViewByLayout(): Int = R.layout.activity_home_examine_choice_personal
}
