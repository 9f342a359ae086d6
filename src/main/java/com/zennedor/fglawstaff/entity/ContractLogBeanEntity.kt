/*
 * An entry in a contract's log: an id, its text and when it was created.
 */
package com.zennedor.fglawstaff.entity

class ContractLogBeanEntity {

    var id: String? = null
    var content: String? = null
    var createTime: String? = null
}
