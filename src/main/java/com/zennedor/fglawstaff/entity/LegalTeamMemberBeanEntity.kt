package com.zennedor.fglawstaff.entity

/**
 * A staff member who can be added to a team; position is set by the picker.
 */
class LegalTeamMemberBeanEntity {

    var id: String? = null
    var position: String? = null
    var headImg: String? = null
    var nickname: String? = null
    var userType: String? = null
}
