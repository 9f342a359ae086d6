/*
 * Bundles an integer id with a message and an untyped payload.
 */
package com.zennedor.fglawstaff.entity

class EventBusBean {

    var id: Int = 0
    var msg = ""
    var data: Any? = null

    /**
     * Generated overloads let Java callers omit msg (empty) and data (null).
     */
    @JvmOverloads
    constructor(id: Int, msg: String = "", data: Any? = null) {
        this.id = id
        this.msg = msg
        this.data = data
    }


}
