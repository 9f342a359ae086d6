package com.zennedor.fglawstaff.entity

import java.io.Serializable

/**
 * Details of a knowledge article. treeName is comma-separated; flowState "0" means under review.
 */
class KnowLedgeInfoBeanEntity : Serializable {

    var id: String? = null
    var number: String? = null
    var title: String? = null
    var createTime: String? = null
    /**
     * The view count as text.
     */
    var view: String? = null
    var content: String? = null
    var flowState: String? = null
    var tree1Id: String? = null
    var tree2Id: String? = null
    var treeName: String? = null
    var affixList: List<AffixBean>? = null
    var historyList: List<HistoryBean>? = null

    /**
     * One earlier version of the article.
     */
    class HistoryBean : Serializable {

        var id: String? = null
        var editTime: String? = null
        var editMan: String? = null
    }
}
