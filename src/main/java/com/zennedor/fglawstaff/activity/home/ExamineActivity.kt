/*
 * Hosts a two-page pager with two radio buttons that stay in sync in both directions: a button tap
 * sets the page, and a swipe checks the matching button. A back button closes the screen, and the
 * submit button opens ApplyActivity to file a new request.
 */
package com.zennedor.fglawstaff.activity.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.fragment.ExamineNoticeFragment
import com.zennedor.fglawstaff.fragment.ExamineWattingFragment
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonViewPagerAdapter
import kotlinx.android.synthetic.main.activity_home_examine.*

class ExamineActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        setImmerseLayout(layoutTitle, true)
    }

    override fun initData() {
        val fragments = ArrayList<Fragment>()
        fragments.add(ExamineWattingFragment())
        fragments.add(ExamineNoticeFragment())

        // The add order fixes the page indices: 0 is ExamineWattingFragment and 1 is
        // ExamineNoticeFragment. onPageSelected and onClick both rely on this.
        viewPager.setAdapter(CommonViewPagerAdapter(supportFragmentManager, fragments))

    }

    override fun addListener() {
        //顶部
        rbDsh.setOnClickListener(this)
        rbShtz.setOnClickListener(this)
        //返回
        btnBack.setOnClickListener(this)
        //申请
        btnSubmit.setOnClickListener(this)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position 0 checks rbDsh; any other position checks rbShtz. Setting isChecked
                // does not fire the click listeners, so this cannot loop back into onClick.
                if (position == 0) {
                    rbDsh.isChecked=true
                } else {
                    rbShtz.isChecked=true
                }
            }

        })
    }

    override fun findViewByLayout(): Int = R.layout.activity_home_examine

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.rbDsh -> {
                // Changing currentItem triggers onPageSelected, which re-checks the button that
                // was just tapped.
                viewPager.currentItem = 0
            }
            R.id.rbShtz -> {
                viewPager.currentItem = 1
            }
            R.id.btnSubmit -> {
                //提交申请
                mystartActivity(ApplyActivity::class.java)
            }
        }
    }
}
