/*
 * Switches between the children with ids content_view and empty_view by showing the match and
 * hiding every other child.
 */
package com.lansanex.cloudphone.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lansanex.cloudphone.R

/**
 * Shows either its content_view child or its empty_view child.
 */
class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun showEmpty() = show(R.id.empty_view)

    fun showContent() = show(R.id.content_view)

    private fun show(id: Int) {
        // With no matching child, all children end up GONE.
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (getChildAt(i).id == id) VISIBLE else GONE
        }
    }
}
