package com.zennedor.fglawstaff.entity

import com.contrarywind.interfaces.IPickerViewData

/**
 * A team member; shown in a picker by nickname.
 */
class StaffBeanEntity : IPickerViewData {

    var id: String? = null
    var nickname: String? = null

    override fun getPickerViewText(): String {
        return nickname ?: ""
    }
}
