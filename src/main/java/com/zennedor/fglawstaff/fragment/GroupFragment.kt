/*
 * Hosts a two-page pager, recent contacts first and ContractFragment second, with two radio
 * buttons kept in step with it in both directions. Clicking a button moves the pager, and a page
 * change checks the matching button. Tapping the search field opens the group search screen
 * instead of taking input here. The immersive title layout is applied in initView and again
 * whenever the fragment is un-hidden.
 */
package com.zennedor.fglawstaff.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.group.GroupSearchActivity
import com.zennedor.fglawstaff.nim.fragment.MyRecentContactsFragment
import com.common.myapplibrary.BaseFrament
import com.common.myapplibrary.adapter.CommonViewPagerAdapter
import kotlinx.android.synthetic.main.fragment_group.*

class GroupFragment : BaseFrament(),View.OnClickListener {


    override fun findViewByLayout(): Int {
        return R.layout.fragment_group
    }

    override fun initView() {
        setImmerseLayout(titleLayout,true)

    }

    override fun initData() {
        // The order of this list fixes page 0 and page 1, which onPageSelected and onClick rely
        // on.
        val fragments = ArrayList<Fragment?>()
        fragments.add(MyRecentContactsFragment())
        fragments.add(ContractFragment())
        viewPager.adapter = CommonViewPagerAdapter(childFragmentManager, fragments)
    }

    override fun addListener() {
        rbConversation.setOnClickListener(this)
        rbManagement.setOnClickListener(this)
        etInput.setOnClickListener(this)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Only positions 0 and 1 exist, so checking one radio button is enough to keep the
            // pair in step.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> rbConversation.isChecked = true
                    1 ->{ rbManagement.isChecked = true}
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    // Applies the title layout again when the fragment is shown after being hidden.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            setImmerseLayout(titleLayout,true)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rbConversation->{
                viewPager.setCurrentItem(0)
            }R.id.rbManagement->{
            viewPager.setCurrentItem(1)
        }R.id.etInput->{
            // etInput works as a button that launches the search activity.
            mystartActivity(GroupSearchActivity::class.java)
            }
        }
    }

}
