package com.zennedor.fglawstaff.entity

/**
 * A review notice. params has the form "<kind>_<id>".
 */
class AuditMsgBeanEntity {

    var title: String? = null
    var content: String? = null
    var createTime: String? = null
    var params: String? = null
}
