/*
 * Shows a monthly statistics grid for one staff member: nine labelled cells whose values come from
 * the first record of a getStaffStatistics response. initData sets the month to the current one
 * and then picks the member. A user whose stored userType is "pm" loads the team list and starts
 * with its first entry; anyone else uses their own stored id and nickname. Choosing a month from
 * btnDate or a member from the title reruns getStaffStatistics, which replaces bean and refreshes
 * the adapter. The adapter's convert then reads bean for every cell.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.StaffBeanEntity
import com.zennedor.fglawstaff.entity.StaffStatisticsBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.SelectPickeUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.TimeChange
import com.common.myapplibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_home_statistics.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class StatisticsActivity : BaseActivity(), IClickListener {
    /**
     * Month in yyyy-MM form, e.g. "2024-05". getStaffStatistics appends "-01" to it, and
     * dataDialog reads the month back from btnDate's text.
     */
    private var time: String=""
    /**
     * Empty until initData or a team pick sets it. The statistics request is sent with whatever
     * value it holds at that moment.
     */
    private var staffId: String=""
    /**
     * Null until the first successful response. While it is null, convert fills in only the
     * labels.
     */
    private var bean: StaffStatisticsBeanEntity? = null
    /**
     * The order fixes each cell's position, and convert maps position 0 to 8 onto one bean field
     * each.
     */
    private var titles: ArrayList<String> = arrayListOf("服务评价", "回复效率", "平均总时长", "知识贡献", "法务部数", "解决问题", "工单/逾期", "被投诉数", "律师拒收")
    /**
     * Filled only for "pm" users and stays empty otherwise. An empty list is what makes the title
     * click show a toast instead of the picker.
     */
    private var staffs: ArrayList<StaffBeanEntity> = arrayListOf()
    private lateinit var adapter: StatistcsAdapter
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_statistics
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, false)

    }

    override fun initData() {
        time = TimeChange.formatTime(System.currentTimeMillis(), "yyyy-MM");
        btnDate.text = "$time ↓"
        adapter = StatistcsAdapter(this)
        rcData.adapter = adapter
        adapter.setData(titles)
        val userType = SharedPreferencesUtils.getParam("userType", "") as String
        if ("pm"==userType){
            getTeamStaffList()
        }else{
            staffId=SharedPreferencesUtils.getParam("id", "") as String
            var name= SharedPreferencesUtils.getParam("nickname", "") as String
            titleBar.setTitle(name)
            getStaffStatistics()
        }
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnDate.setOnClickListener(this)
        // The title text is clickable for every user; onClickView guards against the empty staff
        // list.
        titleBar.titleText.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnDate -> {
                dataDialog()
            }
            R.id.title_text -> {
                if (staffs.isEmpty()) {
                    ToastUtils.showToast("暂无相关人员")
                    return
                }
                staffDialog()
            }
        }
    }

    /**
     * Index of the last chosen member, passed to setSelectOptions so the picker reopens on it. It
     * starts at 0, matching getTeamStaffList's choice of the first entry.
     */
    var option = 0;

    /**
     * 人员选择list
     */
    private fun staffDialog() {
        SelectPickeUtils.getInstance(this).showPickerView("选择", staffs, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                option = options1
                titleBar.setTitle("${staffs[options1].nickname}↓")
                // A null id becomes an empty string, and the request is still sent.
                staffId = staffs[options1].id?:""
                getStaffStatistics()
            }
        }).setSelectOptions(option)
    }

    /**
     * 日期选择
     */
    private fun dataDialog() {
        // startCalendar defaults to now and is moved to the month shown on btnDate. endCalendar is
        // set to a fixed year and month in code. Both are passed, together with selectedDate, to
        // showTimePickerView in the order written.
        var startCalendar = Calendar.getInstance()
        var endCalendar = Calendar.getInstance()
        endCalendar.set(2021, 0, 1)
        val selectedDate = Calendar.getInstance()
        val date = btnDate.text.toString().replace("↓", "").trim().toString()
        // For example, "2024-05 ↓" becomes "2024-05", giving year 2024 and month index 4, since
        // Calendar months count from 0. The day is set to 1 first so that a current day of 31
        // cannot roll a shorter target month into the next one when the fields are resolved.
        if (!TextUtils.isEmpty(date) && date.indexOf("-") >= 0) {
            val split = date.split("-")
            startCalendar.set(Calendar.DAY_OF_MONTH, 1)
            startCalendar.set(Calendar.YEAR, split[0].toInt())
            startCalendar.set(Calendar.MONTH, split[1].toInt() - 1)
        }
        SelectPickeUtils.getInstance(this).showTimePickerView(object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The picked date is cut down to its month, and the grid reloads for the current
                // staffId.
                time = TimeChange.getFormatTime(date, "yyyy-MM")
                btnDate.text = "$time ↓"
                getStaffStatistics()
            }
        }, endCalendar, selectedDate, startCalendar)
    }

    /**
     * 我的下属
     */
    private fun getTeamStaffList() {
        HttpRequest.send(this, RetrofitUtils.getApiServer().getTeamStaffList(),
                object : MyObserver<List<StaffBeanEntity>>(this) {
                    override fun onSuccess(data: List<StaffBeanEntity>?) {
                        // A null or empty list returns early. In that case staffs keeps its old
                        // contents, no member is chosen, and no statistics request is sent.
                        if (data.isNullOrEmpty()){
                            return
                        }

                        // Clearing first keeps a repeated call from duplicating entries.
                        staffs.clear()
                        staffs.addAll(data)

                        titleBar.setTitle("${data[0].nickname}↓")
                        staffId = data[0].id?:""
                        getStaffStatistics()
                    }

                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        ToastUtils.showToast(errorMsg)
                    }
                })

    }
    /**
     * 人员数据
     */
    private fun getStaffStatistics() {
        var map = HashMap<String, String>()
        map["staffId"] = staffId
        // The server receives the first day of the chosen month, e.g. "2024-05-01".
        map["time"] = "$time-01"

        HttpRequest.send(this, RetrofitUtils.getApiServer().getStaffStatistics(map),
                object : MyObserver<List<StaffStatisticsBeanEntity>>(this) {
                    override fun onSuccess(data: List<StaffStatisticsBeanEntity>?) {

                        // Only the first element of the response is used. An empty response
                        // clears the bean, so the grid shows zeros rather than the last member's
                        // or month's values.
                        bean = data?.firstOrNull() ?: StaffStatisticsBeanEntity()
                        // Redraws every cell, because all nine read the shared bean.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onFailure(e: Throwable?, errorMsg: String?) {

                        ToastUtils.showToast(errorMsg)
                    }
                })

    }

    /**
     * Binds one title string per cell. Values come from the outer bean rather than from the list
     * items, so a new response only needs a notify.
     */
    private inner class StatistcsAdapter(context: Context) : CommonRecyclerAdapter<String>(context,
            R.layout.item_layout_statistics_data) {
        override fun convert(holder: CommonRecyclerHolder?, t: String?) {
            var tvData: TextView? = holder?.getView(R.id.tvData) as TextView?
            var tvTitle: TextView? = holder?.getView(com.common.myapplibrary.R.id.tvTitle) as TextView?
            tvTitle?.text = t
            // 每三项一行，按行设置数值颜色
            Math.ceil(((holder?.layoutPosition?.plus(1))?.toFloat() ?: 0f) / 3.0).let {
                // Cells are coloured in rows of three. ceil((layoutPosition + 1) / 3) gives 1 for
                // positions 0–2, 2 for 3–5 and 3 for 6–8; position 4, for instance, gives ceil(5 /
                // 3) = 2.
                if (1.0 == it) {
                    tvData?.setTextColor(Color.parseColor("#2279FE"))
                }
                if (2.0 == it) {
                    tvData?.setTextColor(Color.parseColor("#1BB78D"))
                }
                if (3.0 == it) {
                    tvData?.setTextColor(Color.parseColor("#FB5844"))
                }
            }
            // Without a bean the value text is left as it is. With one, each null field is shown
            // as "0".
            bean?.let { bean ->
                when (holder?.listPosition) {
                    0 -> {
                        tvData?.text = "${bean.fwpf ?: "0"}"
                    }
                    1 -> {
                        tvData?.text = "${bean.hfxl ?: "0"}"
                    }
                    2 -> {
                        tvData?.text = "${bean.hhsc ?: "0"}"
                    }
                    3 -> {
                        tvData?.text = "${bean.zssl ?: "0"}"
                    }
                    4 -> {
                        tvData?.text = "${bean.fwqs ?: "0"}"
                    }
                    5 -> {
                        tvData?.text = "${bean.wtcs ?: "0"}"
                    }
                    6 -> {
                        // The only cell with two values, joined by a slash: gdzs 12 with yqgd null
                        // shows "12/0".
                        tvData?.text = "${bean.gdzs ?: "0"}/${bean.yqgd ?: "0"}"
                    }
                    7 -> {
                        tvData?.text = "${bean.tssl ?: "0"}"
                    }
                    8 -> {
                        tvData?.text = "${bean.lsth ?: "0"}"
                    }
                }
            }

        }

    }
}
