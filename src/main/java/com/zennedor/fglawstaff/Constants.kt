/*
 * Holds the staff role strings and two integer command codes as compile-time constants shared
 * across the app.
 */
package com.zennedor.fglawstaff

object Constants {
    const val ZLI: String = "assistant"    //助理
    const val DLI: String = "agency"   //代理
    const val LSHI: String = "attorney"    //律师
    const val ZGUAN: String = "pm"  //主管
    const val FWU: String = "legal"  //法务

    const val CMD_1000: Int = 1000
    const val CMD_1001: Int = 1001
}
