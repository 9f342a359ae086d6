/*
 * Holds a login result: a top-level token plus two nullable UserInfoBean profiles stored under
 * account and entity.
 */
package com.zennedor.fglawstaff.entity

class LoginBeanEntity {


    var token: String = ""
    var account: UserInfoBean? = null
    var entity: UserInfoBean? = null

    /**
     * Because this is an inner class, constructing one directly needs an outer LoginBeanEntity
     * instance; every field here starts as an empty string.
     */
    inner class UserInfoBean {

        var id: String = ""
        var userType: String = ""
        var account: String = ""
        var token: String = ""
        var state: String = ""
        var adept: String = ""
        var awards: String = ""
        var fakeView: String = ""
        var headImg: String = ""
        var intro: String = ""
        var nickname: String = ""
        var pmId: String = ""
        var practice: String = ""
        var realView: String = ""
        var year: String = ""

    }
}
