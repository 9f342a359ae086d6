/*
 * Holds a site string alongside a nullable list of ChatRecordBeanEntity items.
 */
package com.zennedor.fglawstaff.entity

class ChatRecord {

    var site: String? = null
    var list: List<ChatRecordBeanEntity>? = null
}
