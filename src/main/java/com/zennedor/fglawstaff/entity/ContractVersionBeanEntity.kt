/*
 * Holds contract version data as two nullable strings and a nullable list of nested VersionsBean
 * entries, each usable as a picker option.
 */
package com.zennedor.fglawstaff.entity

import com.contrarywind.interfaces.IPickerViewData

class ContractVersionBeanEntity {


    var valid: String? = null
    var past: String? = null
    var contractVersionsList: List<VersionsBean>? = null



    /**
     * Because this is an inner class, constructing one directly needs an outer instance.
     */
    inner class VersionsBean : IPickerViewData {


        var id: String? = null
        var city: String? = null
        var nickname: String? = null
        var cover: String? = null
        var price: String? = null
        var callServ: String? = null
        var riskServ: String? = null
        var lawsuitServ: String? = null
        var fakeSales: String? = null
        var realSales: String? = null
        override fun getPickerViewText(): String {


            // A null nickname becomes an empty string, so the picker always gets a label.
            return nickname?:""
        }



    }
}
