package com.lansanex.cloudphone.base

import android.view.MotionEvent

/**
 * A swipe to the right that starts at the left edge and crosses a third of the screen closes the
 * screen.
 */
abstract class BaseMvpSwipeBackActivity<V : IView, P : IPresenter<V>> : BaseMvpActivity<V, P>() {

    private var swipeStartX = -1f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val width = window.decorView.width
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> swipeStartX = if (ev.x < EDGE_DP * resources.displayMetrics.density) ev.x else -1f
            MotionEvent.ACTION_UP -> {
                if (swipeStartX >= 0 && width > 0 && ev.x - swipeStartX > width / 3f) {
                    swipeStartX = -1f
                    finish()
                    return true
                }
                swipeStartX = -1f
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        private const val EDGE_DP = 24
    }
}
