/*
 * A member of a contract's team: user, avatar, name and position.
 */
package com.zennedor.fglawstaff.entity

class TeamMemberBeanEntity {

    var userId: String? = null
    var contractId: String? = null
    var headImg: String? = null
    var nickname: String? = null
    var position: String? = null
}
