package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * A row waiting for review. type is "know" (content holds the article id) or "diy".
 */
class AuditBeanEntity : Serializable {

    var id: String? = null
    var logId: String? = null
    var type: String? = null
    var content: String? = null
    var title: String? = null
    var userId: String? = null
    var userName: String? = null
    var userType: String? = null
    var createTime: String? = null
    /**
     * Comma-separated image URLs.
     */
    var imgs: String? = null
    var nextState: String? = null
}
