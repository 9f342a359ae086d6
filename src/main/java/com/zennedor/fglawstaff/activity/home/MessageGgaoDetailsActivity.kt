/*
 * Shows the details of one GaogaoBeanEntity passed in the launching intent. initData fills the
 * title and time text views from it and gives its content to WebViewUtil along with the page's
 * WebView. initView applies the immersive layout to the title bar, and addListener registers this
 * activity as the title bar's left-layout click listener. onClickView then closes the screen when
 * the left title button is the clicked view.
 */
package com.zennedor.fglawstaff.activity.home

import android.view.View
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.GaogaoBeanEntity
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.utils.WebViewUtil

class MessageGgaoDetailsActivity : BaseActivity(), IClickListener {
    /**
     * Forwards clicks to IClickListener's default onClick rather than handling them here.
     */
    override fun onClick(view: View?) { super<IClickListener>.onClick(view) }

    private val html = "<p>小产权房能出售吗？小产权房能贷款吗？随着城市房价的攀升，小产权房的买卖成为了一个热门话题，而我国<a href=\"https://www.haolvshi.com.cn/flfgk/\">法律</a>明确了小产权买卖是不合法的，不存在法律效力的。但是仍然会有不少人需要购买，因此，关于小产权房能出售吗？且由于小产权房无法办理房产证，因此在很多方面就受到了限制，包括进行买卖。除此之外，有的人想通过小产权房来进行贷款，那么小产权房能贷款吗？接下来小编为大家详细解答。</p><p><br></p><p><strong>小产权房能出售吗</strong><strong>？</strong></p><p><strong><br></strong></p><p>乡镇政府发证的所谓小产权房产，实际上没有真正的产权。这种房没有国家发的土地使用证和预售许可证，购房<a href=\"https://www.haolvshi.com.cn/contract/\">合同</a>国土房管局也不会给予备案。所谓产权证也不是真正合法有效的产权证。</p><p style=\"text-align: center;\"><img src=\"https://www.haolvshi.com.cn//_/boss/3/news_img//201911/14/1573697580951/617116719cdf480f8a7caf6bc652876d.png\" title=\"upfile\" alt=\"4ecc036b-51e2-49d4-83c4-ee80119fc374.jpg\"></p><p>从价格看，乡产权房要比普通商品房便宜，价格只有同样位置商品房价格的40%～60%; 从住房形态看，一样是普通住宅; 从建设手续看，属于旧村改造或者新村建设，没有市区规划、建委管理部门的批复管理，施工过程也没有监督检验。</p><p><br></p><p>小产权房占用的是集体土地，按照我国现行法律，这类土地只能用于农业生产或者作为农民的宅基地，土地使用权不得出让、转让或者出租用于非农业建设，它没有产权，更没有国家的土地使用证和预售许可证，因此小产权就是没产权。</p><p><br></p><p><strong>小产权房能贷款吗</strong><strong>？</strong></p><p><strong><br></strong></p><p>根据国务院《关于继续积极稳妥地进行城镇住宅制度改革的通知》，职工购买公有住房，在国家规定的住房面积内，可以按标准价出售。职工购房后另外拥有部分产权，可以<a href=\"https://www.haolvshi.com.cn/zt/list-619-1169.html\">继承</a>和出售，但出售要在购买5年以后才能进行，原售房的产权单位有优先购买权，售房的收入在扣除相关税费后，按个人与单位或政府各自所占的产权比例进行分配。从这里可以看出部分产权和全部产权的一些区别。部分产权与全部产权的不同之处在于，部分产权是强调永久使用权和继承权，而对收益权和处分权的行使则限定在一定范围之内。</p><p><br></p><p>小产权房屋抵押贷款，是指借款人找正规的贷款公司，抵押小产权房屋，短期贷款周转。但是，实际情况是，银行和一般贷款公司都不会对小产权设立抵押。</string>\n"
    override fun initView() {
        // 沉浸式状态栏
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
    }

    override fun initData() {
        // The caller must put a GaogaoBeanEntity under the "data" key of the intent extras,
        // because the value read here is cast straight to that type.
        val gaogaoBeanEntity = (if(intent != null && intent.extras != null){
            intent.extras!!.getSerializable("data")
        }else{
            null
        }) as GaogaoBeanEntity

        if(gaogaoBeanEntity != null){

            findViewById<TextView>(R.id.tvTitle).text = gaogaoBeanEntity.title

            findViewById<TextView>(R.id.tvTime).text = gaogaoBeanEntity.createTime

            // Passes the WebView and the entity's content together, so the body is rendered by
            // WebViewUtil rather than set as plain text.
            WebViewUtil.InitData(findViewById(R.id.webView),gaogaoBeanEntity.content)
        }

    }

    override fun addListener() {
        // Makes this activity receive clicks from the title bar's left layout, which onClickView
        // handles.
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
    }

    override fun onClickView(view: View?) {
        // Only the left title button's id is acted on; any other id, or a null view, falls through
        // and does nothing.
        when(view?.id){
            R.id.btn_title_left->finish()
        }
    }

    /**
     * Supplies the layout resource id to BaseActivity through this override.
     */
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_msg_ggao_details;
    }

}
