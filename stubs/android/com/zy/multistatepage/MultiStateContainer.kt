// Stand-in for MultiStatePage's MultiStateContainer: a FrameLayout that shows either its content
// (SuccessState) or the view of another MultiState in its place. Kotlin, for the reified show<T>().
package com.zy.multistatepage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zy.multistatepage.state.SuccessState

class MultiStateContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // the content: the bound view, or the children written in XML
    private val contentViews = ArrayList<View>()
    private var stateView: View? = null

    /** The state shown last; null before the first show. */
    var currentState: MultiState? = null
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) contentViews.add(getChildAt(i))
    }

    /** Adds view as content (used by MultiStatePage.bindMultiState). */
    fun addContentView(view: View) {
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        contentViews.add(view)
    }

    @JvmOverloads
    fun <T : MultiState> show(clazz: Class<T>, enableAnimator: Boolean = true, onNotifyListener: OnNotifyListener<T>? = null) {
        show(clazz.getDeclaredConstructor().newInstance(), enableAnimator, onNotifyListener)
    }

    @JvmOverloads
    fun <T : MultiState> show(multiState: T, enableAnimator: Boolean = true, onNotifyListener: OnNotifyListener<T>? = null) {
        stateView?.let { removeView(it) }
        stateView = null
        if (multiState is SuccessState) {
            for (view in contentViews) view.visibility = View.VISIBLE
        } else {
            for (view in contentViews) view.visibility = View.GONE
            val view = multiState.onCreateMultiStateView(context, LayoutInflater.from(context), this)
            multiState.onMultiStateViewCreate(view)
            if (view.parent == null) {
                addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            stateView = view
        }
        currentState = multiState
        onNotifyListener?.onNotify(multiState)
    }

    inline fun <reified T : MultiState> show(enableAnimator: Boolean = true, noinline notify: (T) -> Unit = {}) {
        show(T::class.java, enableAnimator, OnNotifyListener<T> { notify(it) })
    }
}
