package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * An announcement or system notice. content is HTML; params is the id the phase points at.
 */
class GaogaoBeanEntity : Serializable {

    var title: String? = null
    var createTime: String? = null
    var content: String? = null
    var cover: String? = null
    var phase: String? = null
    var params: String? = null
}
