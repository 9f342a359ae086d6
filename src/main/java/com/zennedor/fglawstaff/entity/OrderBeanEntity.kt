/*
 * Holds a work order as the server returns it, with the staff member handling it, its attachments
 * and its step history. The order, both nested classes and AffixBean are all Serializable, so a
 * whole order with its nested lists can be serialized in one piece.
 */
package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * A work order. state is "0" to "3"; estimateTime is yyyy-MM-dd HH:mm:ss.
 */
class OrderBeanEntity : Serializable {

    var id: String? = null
    var contractId: String? = null
    var tree1Id: String? = null
    var tree2Id: String? = null
    /**
     * Type names as text, beside the two type ids above.
     */
    var treeName: String? = null
    var remark: String? = null
    var estimate: String? = null
    var state: String? = null
    var estimateTime: String? = null
    var finishTime: String? = null
    var urgentMoneyId: String? = null
    var urgentMoney: String? = null
    var serName: String? = null
    var createTime: String? = null
    /**
     * Every field here defaults to null, so readers must null-check staffInfo and each list before
     * use.
     */
    var staffInfo: StaffInfoBean? = null
    var affixList: List<AffixBean>? = null
    /**
     * Steps in the order's history, each with its own attachment list.
     */
    var flowLogList: List<FlowLogBean>? = null

    /**
     * The staff member handling the order.
     */
    class StaffInfoBean : Serializable {

        var id: String? = null
        var nickname: String? = null
        var account: String? = null
        var userType: String? = null
    }

    /**
     * One step of the order's history. payState is "-1", "0" or "1".
     */
    class FlowLogBean : Serializable {

        var id: String? = null
        var title: String? = null
        var remark: String? = null
        var createTime: String? = null
        var payMoney: String? = null
        var payWay: String? = null
        var payState: String? = null
        var affixList: List<AffixBean>? = null
    }
}
