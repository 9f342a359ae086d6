/*
 * Popup with two add actions that reports the chosen one to a callback set through
 * setOnSelectCallback. Unlike the three-action popup, it passes fixed strings rather than button
 * labels. Buttons are wired in onViewCreated, and the popup slides down from above when shown and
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

class PopupMemberMore : BasePopupWindow {

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setAlignBackground(true)
        setContentView(R.layout.pop_layout_member_more)
    }

    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        setBackPressEnable(false)
        setAlignBackground(true)
        setContentView(R.layout.pop_layout_member_more)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        initView()
    }

    override fun onCreateShowAnimation(): Animation {
        // Starts one full own height above its place and slides down in 450 ms; the dismiss
        // animation reverses it.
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
     * Private and set only through the setter; while it is null, taps just dismiss.
     */
    private var onSelectCallback: OnSelectCallback? = null
    fun setOnSelectCallback(callback: OnSelectCallback?) { onSelectCallback = callback }

    private fun initView() {
        val btnAddTeam = findViewById<TextView>(R.id.btnAddTeam)
        val btnAddClient = findViewById<TextView>(R.id.btnAddClient)

        // Dismiss runs before the callback, so the popup is already closing when the receiver
        // acts.
        btnAddTeam.setOnClickListener {
            dismiss()
            if (onSelectCallback != null) {
                // A fixed string is sent whatever the button shows, so receivers must match "添加队员"
                // or "添加客户" exactly.
                onSelectCallback!!.onClick("添加队员")
            }
        }
        btnAddClient.setOnClickListener {
            dismiss()
            if (onSelectCallback != null) {
                onSelectCallback!!.onClick("添加客户")
            }
        }
    }

    interface OnSelectCallback {
        fun onClick(str: String)
    }
}
