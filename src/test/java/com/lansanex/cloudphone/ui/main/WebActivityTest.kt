/*
 * Tests WebActivity, which receives a title and a URL as intent extras. It checks that the toolbar
 * first shows the title from the extras and then the title reported by the page. It also checks
 * that back first steps through the WebView's history and closes the screen only when there is no
 * history left, and that the toolbar back button closes the screen at once.
 */
package com.lansanex.cloudphone.ui.main

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.ui.main.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest : AppTest() {

    /**
     * Builds the screen with the extra keys it reads: "load_title" and "load_url".
     */
    private fun open(): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("load_title", "用户协议").putExtra("load_url", "http://127.0.0.1/aggrement")
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheTitleThenThePagesAndBackStepsThroughHistoryBeforeClosing() {
        // Calls start with a null context. The test goes on only if this call returns without
        // throwing.
        WebActivity.start(null, "用户协议", "http://127.0.0.1/aggrement")
        val web = open()
        val title = web.findViewById<TextView>(R.id.tv_toolbar_title)
        assertEquals("用户协议", title.text.toString())
        val view = firstView(web.window.decorView, WebView::class.java)!!
        assertEquals("http://127.0.0.1/aggrement", shadowOf(view).lastLoadedUrl)
        // A title reported through the WebChromeClient replaces the title taken from the extras.
        shadowOf(view).webChromeClient.onReceivedTitle(view, "Page title")
        assertEquals("Page title", title.text.toString())

        shadowOf(view).pushEntryToHistory("http://127.0.0.1/aggrement")
        shadowOf(view).pushEntryToHistory("http://127.0.0.1/next")
        // With two history entries the WebView can go back, so the first back press stays on the
        // screen. After it, no earlier entry is left, so the second press finishes the activity.
        web.onBackPressed()
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)

        val other = open()
        // A fresh instance checks that the toolbar back button finishes the screen without looking
        // at the history.
        other.findViewById<android.view.View>(R.id.btn_toolbar_back).performClick()
        assertTrue(other.isFinishing)
    }
}
