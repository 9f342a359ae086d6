package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * A contract and its team. state and surplus are numbers; the service counts may be null.
 */
class ContractInfoBeanEntity : Serializable {

    var id: String? = null
    var contractId: String? = null
    /**
     * The IM team id.
     */
    var code: String? = null
    var cover: String? = null
    var teamName: String? = null
    var serName: String? = null
    var linkPhone: String? = null
    var number: String? = null
    var conName: String? = null
    var type: String? = null
    var price: String? = null
    var payMoney: String? = null
    var year: String? = null
    var surplus: Int? = null
    var state: Int? = null
    /**
     * "0", "1" or "2".
     */
    var refundState: String? = null
    var finalityTime: String? = null
    var createTime: String? = null
    var callServ: Int? = null
    var riskServ: Int? = null
    var lawsuitServ: Int? = null
    var typeArray: List<String>? = null
    var workOrderList: List<OrderBeanEntity>? = null
}
