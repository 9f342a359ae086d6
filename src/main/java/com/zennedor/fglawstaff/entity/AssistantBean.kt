package com.zennedor.fglawstaff.entity

import com.contrarywind.interfaces.IPickerViewData

/**
 * A staff member who can take a work order; shown in a picker by nickname.
 */
class AssistantBean : IPickerViewData {

    var id: String? = null
    var nickname: String? = null

    override fun getPickerViewText(): String {
        return nickname ?: ""
    }
}
