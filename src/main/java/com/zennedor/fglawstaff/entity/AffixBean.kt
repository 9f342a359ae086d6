package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * An attachment of a work order or an article. Only attachments from the server carry an id.
 */
class AffixBean : Serializable {

    var id: String? = null
    var nickname: String? = null
    /**
     * Formatted size text, not a byte count.
     */
    var size: String? = null
    /**
     * A URL or a local path.
     */
    var address: String? = null
    var template: String? = null
}
