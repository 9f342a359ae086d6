package com.zennedor.fglawstaff.entity

/**
 * A work-order type; treeInfoVoList holds its child types.
 */
class TypeBeanEntity {

    var id: String? = null
    var name: String? = null
    var treeInfoVoList: List<TypeBeanEntity>? = null
}
