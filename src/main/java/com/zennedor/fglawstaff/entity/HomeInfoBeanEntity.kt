/*
 * Groups five counters; pending starts at 0 while the other four start null.
 */
package com.zennedor.fglawstaff.entity

class HomeInfoBeanEntity {


    var auditDiy: Int? = null
    var notice: Int? = null
    var pending = 0
    var service: Int? = null
    var sys: Int? = null
}
