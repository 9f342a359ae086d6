package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * A staff member who can be chosen to handle the next step; account is a phone number.
 */
class ExecutorBeanEntity : Serializable {

    var id: String? = null
    var nickname: String? = null
    var account: String? = null
    var headImg: String? = null
}
