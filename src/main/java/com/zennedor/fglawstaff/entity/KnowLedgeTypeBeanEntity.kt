/*
 * Recursive category node where sonTypeList nests children of the same type, and Serializable lets
 * the whole tree be serialized.
 */
package com.zennedor.fglawstaff.entity

import com.contrarywind.interfaces.IPickerViewData

import java.io.Serializable

class KnowLedgeTypeBeanEntity : Serializable, IPickerViewData {


    var id: String = ""
    var name: String = ""
    var num: String = ""
    var sonTypeList: ArrayList<KnowLedgeTypeBeanEntity>? = null
    /**
     * The picker label is the category name.
     */
    override fun getPickerViewText(): String {

        return name
    }
}
