package com.zennedor.fglawstaff.entity

import com.contrarywind.interfaces.IPickerViewData

/**
 * The work-order type tree of a contract, with the contract's remaining service counts.
 */
class TypeTreeBeanEntity {

    var treeInfoList: List<TypeBeanEntity?>? = null
    var callServ: Int? = null
    var riskServ: Int? = null
    var lawsuitServ: Int? = null

    /**
     * A type of either level; authority is "call", "risk" or "lawsuit" where a fee applies.
     */
    class TypeBeanEntity : IPickerViewData {

        var id: String? = null
        var name: String? = null
        var estimate: String? = null
        var authority: String? = null
        var sonTreeList: List<TypeBeanEntity>? = null

        override fun getPickerViewText(): String {
            return name ?: ""
        }
    }
}
