package com.zennedor.fglawstaff.entity

/**
 * One stored chat message. type is TEXT, PICTURE, AUDIO, FILE or CUSTOM; attach is a JSON string.
 */
class ChatRecordBeanEntity {

    var id: String? = null
    var sendHead: String? = null
    var sendName: String? = null
    var createTime: String? = null
    var type: String? = null
    var bodyJson: String? = null
    var attach: String? = null
    /**
     * The team id.
     */
    var receiveId: String? = null
}
