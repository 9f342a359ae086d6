/*
 * Three nullable counts, notice, sys and service, each null until assigned.
 */
package com.zennedor.fglawstaff.entity

class MsgUnreadNumBeanEntity {

    var notice: Int? = null
    var sys: Int? = null
    var service: Int? = null
}
