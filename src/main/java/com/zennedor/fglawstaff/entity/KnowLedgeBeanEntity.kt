/*
 * Flat record of one knowledge entry: every field except the nullable view count starts as an
 * empty string, so only view needs null checks.
 */
package com.zennedor.fglawstaff.entity

class KnowLedgeBeanEntity {


    var view: Int? = null
    var id: String = ""
    var content: String = ""
    var flowState: String = ""
    var history: String = ""
    var number: String = ""
    var state: String = ""
    var title: String = ""
    var tree1Id: String = ""
    var tree2Id: String = ""
    var createTime: String = ""
    var treeName: String = ""
}
