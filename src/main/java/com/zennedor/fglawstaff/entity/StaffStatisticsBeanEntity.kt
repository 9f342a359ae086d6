/*
 * Per-staff statistics row keyed by id and nickname; every field, including the abbreviated
 * metrics, is a nullable string that starts null.
 */
package com.zennedor.fglawstaff.entity

class StaffStatisticsBeanEntity {


    var id: String? = null
    var nickname: String? = null
    var zssl: String? = null
    var tssl: String? = null
    var wtcs: String? = null
    var yqgd: String? = null
    var hfxl: String? = null
    var hhsc: String? = null
    var lsth: String? = null
    var gdzs: String? = null
    var fwpf: String? = null
    var fwqs: String? = null
}
