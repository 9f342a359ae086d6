/*
 * Shows knowledge categories as swipeable tabs, each backed by a KnowledgeFragment, with a search
 * box and a toggle between the "store" and "recycle" lists. getKnowledgeType loads the categories
 * for the current place. The first non-empty response builds the fragments, the pager and the tab
 * strip; later responses only refresh the subtypes of the existing fragments. Search submissions
 * and toggles are broadcast as EventBus events with Constants.CMD_1000, and getSearchKey and
 * getPlace let other code read the current query and list.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.entity.KnowLedgeTypeBeanEntity
import com.zennedor.fglawstaff.fragment.KnowledgeFragment
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.SoftInputUtils
import com.zennedor.fglawstaff.view.ScaleTransitionPagerTitleView
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonViewPagerAdapter
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_home_knowledge.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.EventBus

class KnowledgeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled once by initCommonNavigator; getKnowledgeType uses whether it is empty to tell a
     * first load from a refresh.
     */
    private var fragments = java.util.ArrayList<Fragment>()
    /**
     * Sent as the query to getKnowledgeType; only "store" and "recycle" are ever assigned, by the
     * two toggle buttons.
     */
    private var place = "store"

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_knowledge
    }

    override fun initView() {
        setImmerseLayout(layoutTile, true)
        // Only the "attorney" and "pm" user types get the bottom bar; any other value, including a
        // missing one, hides it with GONE so it takes no space.
        val userType = SharedPreferencesUtils.getParam("userType", "")
        if (userType == "attorney" || userType == "pm"){
            layoutBottom.visibility = View.VISIBLE
        }else{
            layoutBottom.visibility = View.GONE
        }
    }

    override fun initData() {
        getKnowledgeType()
    }

    override fun addListener() {
        btnBack.setOnClickListener(this)
        btnDel.setOnClickListener(this)
        btnAdd.setOnClickListener(this)
        btnKnowledge.setOnClickListener(this)
        btnRecycle.setOnClickListener(this)

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button shows only while there is text; INVISIBLE keeps its space so
                // the layout does not shift.
                btnDel.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        etInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard search action posts the query; returning true consumes it, and
                // other actions return false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val key = etInput.text.toString()
                    // The event carries the raw text, while getSearchKey returns it trimmed.
                    val bean = EventBusBean(Constants.CMD_1000, key)
                    EventBus.getDefault().post(bean)
                    SoftInputUtils.hideSoftInput(this@KnowledgeActivity, etInput)
                    return true
                }
                return false
            }

        })
    }

    /**
     * Builds one KnowledgeFragment per category, passing its id as "tree1Id" and its subtypes as
     * "type", then binds the pager and a tab strip whose titles come from the same list, so tab
     * index and page index match.
     */
    private fun initCommonNavigator(list: List<KnowLedgeTypeBeanEntity>) {
        for (entity in list) {
            val bundle = Bundle()
            bundle.putString("tree1Id", entity.id)
            bundle.putSerializable("type", entity.sonTypeList)
            val fragment = KnowledgeFragment()
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        viewPager.adapter = CommonViewPagerAdapter(supportFragmentManager, fragments)

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.GRAY
                simplePagerTitleView.selectedColor = Color.BLACK
                // Tapping a title selects the page with the same index.
                simplePagerTitleView.text = list[index].name
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        viewPager.currentItem = index
                    }

                })
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                // An empty list gives no tabs.
                return if (list.isEmpty()) {
                    0
                } else list.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                //设置指示器颜色
                indicator.setColors(ContextCompat.getColor(this@KnowledgeActivity, R.color.theme))
                return indicator
            }

        }
        // Adjust mode spreads the titles across the strip width instead of letting them scroll.
        commonNavigator.isAdjustMode = true
        magicIndicator.navigator = commonNavigator
        // Links the strip to the pager so swipes move the indicator and scale the titles.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.offscreenPageLimit = 4
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnDel -> {
                // Clearing the text fires the TextWatcher, which hides this button again.
                etInput.setText("")
            }
            R.id.btnAdd -> {
                mystartActivity(MyKnowledgeActivity::class.java)
            }
            R.id.btnKnowledge -> {
                // Both toggles repaint the buttons, post a CMD_1000 event with no key and reload
                // categories for the new place; once fragments exist, the reload only refreshes
                // their subtypes.
                place = "store"
                btnKnowledge.setBackgroundColor(Color.parseColor("#2279fe"))
                btnRecycle.setBackgroundColor(Color.parseColor("#252279fe"))
                btnKnowledge.setTextColor(Color.WHITE)
                btnRecycle.setTextColor(Color.parseColor("#2279fe"))
                EventBus.getDefault().post(EventBusBean(Constants.CMD_1000))
                getKnowledgeType()
            }
            R.id.btnRecycle -> {
                place = "recycle"
                btnRecycle.setBackgroundColor(Color.parseColor("#2279fe"))
                btnKnowledge.setBackgroundColor(Color.parseColor("#252279fe"))
                btnRecycle.setTextColor(Color.WHITE)
                btnKnowledge.setTextColor(Color.parseColor("#2279fe"))
                EventBus.getDefault().post(EventBusBean(Constants.CMD_1000))
                getKnowledgeType()
            }
        }
    }


    private fun getKnowledgeType() {
        HttpRequest.send(this, RetrofitUtils.getApiServer().getKnowledgeType(place), object : MyObserver<List<KnowLedgeTypeBeanEntity>>() {
            override fun onSuccess(data: List<KnowLedgeTypeBeanEntity>?) {
                if (data != null) {
                    // On a refresh the i-th fragment gets the i-th category's subtypes; e.g. with
                    // three fragments and two returned categories, the first two are updated and
                    // the third is left unchanged. Extra categories are ignored, so no new tabs
                    // appear after the first load.
                    if (fragments.isNotEmpty()){
                        var index = 0
                        for (fragment in fragments){
                            if (fragment is KnowledgeFragment){
                                val beanEntity = data.getOrNull(index)
                                if (beanEntity != null){
                                    val typeList = beanEntity.sonTypeList
                                    if (typeList != null){
                                        fragment.updataType(typeList)
                                    }
                                }
                            }
                            // The index advances for every fragment, so positions stay aligned
                            // even if one is not a KnowledgeFragment.
                            index += 1
                        }
                    }else{
                        // On a first load with an empty data list no fragments are added, so the
                        // next response also takes this path.
                        initCommonNavigator(data)
                    }
                }
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }

        })
    }

    /**
     * Returns the trimmed query, so code outside the activity can read the search box.
     */
    fun getSearchKey(): String {
        return etInput.text.toString().trim()
    }

    /**
     * Returns the current list, so code outside the activity can query the same place.
     */
    fun getPlace(): String {
        return place
    }
}
