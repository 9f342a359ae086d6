/*
 * Shows a grid of twelve service categories, each with an icon, a name and a usage label. initData
 * reads a ContractInfoBeanEntity from the "data" extra and attaches an AuthorityAdapter. The
 * adapter pairs cateNames and cateImgs by position, so both lists must keep the same length and
 * order. The last three rows show counts from the entity, every other row shows "免费", and the
 * title bar's left button closes the screen.
 */
package com.zennedor.fglawstaff.activity

import android.content.Context
import android.view.View
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import kotlinx.android.synthetic.main.activity_contract_authorit.*

class AuthorityActivity : BaseActivity() {
    // Stays null when the intent carries no "data" extra. In that case rows 9 to 11 show "0次".
    private var bean: ContractInfoBeanEntity? = null

    /**图标*/
    private var cateImgs: ArrayList<Int> = arrayListOf(
            R.drawable.icon_zxzx,
            R.drawable.icon_wtzx,
            R.drawable.icon_fxpg,
            R.drawable.icon_fljz,
            R.drawable.icon_htsh,
            R.drawable.icon_htdz,
            R.drawable.icon_lsh,
            R.drawable.icon_ssws,
            R.drawable.icon_htxz,
            R.drawable.icon_smfw,
            R.drawable.icon_fxjz,
            R.drawable.icon_ss
    )

    /**名称*/
    private var cateNames: ArrayList<String> = arrayListOf(
            "法律在线咨询",
            "案件委托咨询",
            "企业风险评估",
            "企业法律讲座",
            "企业合同审核",
            "企业合同定制",
            "律师函",
            "代写诉讼文书",
            "文库合同下载",
            "律师上门服务",
            "企业风险讲座",
            "10万内诉讼"
    )

    override fun findViewByLayout(): Int {
        return R.layout.activity_contract_authorit
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        intent?.apply {
            extras?.apply {
                getSerializable("data")?.apply {
                    // Throws ClassCastException if "data" holds some other Serializable type.
                    bean = this as ContractInfoBeanEntity
                }
            }
        }
        // convert reads bean each time a row binds, so rows always reflect the value assigned
        // above.
        val adapter = AuthorityAdapter(this)
        rcList.adapter = adapter
    }


    override fun addListener() {
        titleBar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    // Declared inner so convert can read the activity's cateImgs and bean. The row data itself is
    // cateNames.
    inner class AuthorityAdapter(context: Context) : CommonRecyclerAdapter<String>(context, cateNames, R.layout.view_server_cate_intro_list) {
        override fun convert(holder: CommonRecyclerHolder?, t: String?) {
            // The icon is looked up by the same index as the name. A shorter cateImgs would throw
            // IndexOutOfBoundsException.
            holder?.setImageResource(R.id.imgCate, cateImgs[holder.listPosition])
            holder?.setText(R.id.tvCateType, t)

            val tvCount = holder?.getView<TextView>(R.id.tvCount)
            val pos = holder?.listPosition
            // Positions 9, 10 and 11 are the last three names. For example, if riskServ is 2, row
            // 10 shows "2次".
            when (pos) {
                9 -> {
                    tvCount?.text = String.format("%s次", bean?.callServ ?: 0)
                }
                10 -> {
                    tvCount?.text = String.format("%s次", bean?.riskServ ?: 0)
                }
                11 -> {
                    tvCount?.text = String.format("%s次", bean?.lawsuitServ ?: 0)
                }
                else -> {
                    tvCount?.text = String.format("%s", "免费")
                }
            }
        }
    }
}
