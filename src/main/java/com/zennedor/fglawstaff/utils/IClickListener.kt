package com.zennedor.fglawstaff.utils

import android.view.View
import com.common.myapplibrary.utils.FastDoubleClick

interface IClickListener:View.OnClickListener {

    /**
     * Clicks that FastDoubleClick reports as too quick are dropped.
     */
    override fun onClick(v: View?) {
        if (!FastDoubleClick.isFastDoubleClick()){
            onClickView(v)
        }
    }


    fun onClickView(view:View?)

    companion object {
        var flag = false
    }

}
