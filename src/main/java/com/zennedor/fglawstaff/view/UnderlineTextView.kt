/*
 * Sets the underline bit once at construction, OR-ing it into the current paint flags so any flags
 * the style or attributes already set are kept.
 */
package com.zennedor.fglawstaff.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose text is always underlined.
 */
class UnderlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    init {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
