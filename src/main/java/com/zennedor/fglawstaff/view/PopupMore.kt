/*
 * Shows a three-button popup menu that slides down into place and slides back up when closed.
 * Either constructor sets the content layout, and once the view exists, initView wires each button
 * to dismiss the popup and pass a fixed label to the optional callback. The visibility setters
 * work only after the view is created, because initView fills those fields.
 */
package com.zennedor.fglawstaff.view

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.zennedor.fglawstaff.R
import razerdp.basepopup.BasePopupWindow

class PopupMore : BasePopupWindow {

    constructor(context: Context) : super(context){
        setBackPressEnable(false)
        setAlignBackground(true)
        setContentView(R.layout.pop_layout_more)
    }

    constructor(context: Context, w:Int, h:Int) : super(context, w,h){
        setBackPressEnable(false)
        setAlignBackground(true)
        setContentView(R.layout.pop_layout_more)


    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        initView()
    }

    /**
     * The Y value runs from -1 to 0 in units of the popup's own height, so it starts one full
     * height above and slides down over 450 ms.
     */
    override fun onCreateShowAnimation(): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = 450 }
    }


    /**
     * This reverses the show animation and ends one full height above.
     */
    override fun onCreateDismissAnimation(): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        ).apply { duration = 450 }
    }




    private lateinit var btnDel:TextView
    private lateinit var btnHistory:TextView

    private fun initView() {
        val btnEdit = findViewById<TextView>(R.id.btnEdit)
        btnDel = findViewById<TextView>(R.id.btnDel)
        btnHistory = findViewById<TextView>(R.id.btnHistory)
        // The popup closes even when no callback is set.
        btnEdit.setOnClickListener {
            dismiss()
            onSelectCallback?.onClick("编辑")
        }
        btnDel.setOnClickListener {
            dismiss()
            onSelectCallback?.onClick("删除")
        }
        btnHistory.setOnClickListener {
            dismiss()
            onSelectCallback?.onClick("历史版本")
        }
        if (btnEdit.visibility==View.VISIBLE){

        }

    }

    /**
     * Accepts View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setDelVisibility(visibility:Int){
        btnDel.visibility = visibility
    }
    fun setHistoryVisibility(visibility:Int){
        btnHistory.visibility = visibility
    }

    /**
     * When this is null, a click only dismisses the popup.
     */
    private var onSelectCallback:OnSelectCallback? = null
    fun setOnSelectCallback(callback: OnSelectCallback?) { onSelectCallback = callback }

    interface OnSelectCallback{
        fun onClick(value:String)
    }

}
