/*
 * Popup with three actions that reports the tapped one to onSelectCallback. Buttons are wired in
 * onViewCreated, once the content view exists. The popup slides down from above when shown and
 * back up when dismissed.
 */
package com.zennedor.fglawstaff.view

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.zennedor.fglawstaff.R
import razerdp.basepopup.BasePopupWindow

class PopupImMore : BasePopupWindow {

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setAlignBackground(true)
        setContentView(R.layout.pop_layout_im_more)
    }

    /**
     * Unlike the first constructor, this one passes w and h to the base class.
     */
    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        setBackPressEnable(false)
        setAlignBackground(true)
        setContentView(R.layout.pop_layout_im_more)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        initView()
    }

    override fun onCreateShowAnimation(): Animation {
        // Y runs from -1.0 to 0.0 of the popup's own height, so it starts one full height above
        // its place and slides down over 450 ms.
        var animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            -1.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f
        )
        animation.duration = 450
        return animation
    }

    override fun onCreateDismissAnimation(): Animation {
        // The reverse of the show animation: from its place up to one full height above it.
        var dismissAnimation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            -1.0f
        )
        dismissAnimation.duration = 450
        return dismissAnimation
    }

    /**
     * Public and nullable; while it is null, taps only dismiss the popup.
     */
    var onSelectCallback: OnSelectCallback? = null

    private fun initView() {
        val btnContractInfo = findViewById<TextView>(R.id.btnContractInfo)
        val btnCall = findViewById<TextView>(R.id.btnCall)
        val btnJuBao = findViewById<TextView>(R.id.btnJuBao)

        btnContractInfo.setOnClickListener {
            dismiss()
            if (onSelectCallback != null) {
                // The value passed is the button's displayed text from the layout, so receivers
                // compare against that label, and a changed or translated label changes what they
                // get.
                onSelectCallback!!.onClick(btnContractInfo.text.toString())
            }
        }
        btnCall.setOnClickListener {
            dismiss()
            if (onSelectCallback != null) {
                onSelectCallback!!.onClick(btnCall.text.toString())
            }
        }
        btnJuBao.setOnClickListener {
            dismiss()
            if (onSelectCallback != null) {
                onSelectCallback!!.onClick(btnJuBao.text.toString())
            }
        }
    }

    interface OnSelectCallback {
        fun onClick(str: String)
    }
}
