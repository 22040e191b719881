/*
 * Checks start-up when fetching the app key fails. MainActivity is expected to show a dialog with
 * a retry button, found by its text. Each click on that button fetches the key again, and the
 * dialog keeps coming back until a fetch succeeds. Once a fetch succeeds, the SDK becomes ready
 * and the dialog goes away.
 */
package com.lansanex.cloudphone.ui.main

import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainStartupTest : AppTest() {

    @Test
    fun failedKeyFetchShowsRetryDialogWhoseConfirmFetchesAgain() {
        // Makes the backend fail the key fetch before the activity starts, so the very first fetch
        // at start-up fails.
        backend.setApiKeyFailing(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val decor = main.window.decorView
        waitUntil { viewWithText(decor, "确定") != null }
        // A failed fetch must leave the SDK without a key.
        assertFalse(sdkReady())

        // Still failing: the dialog comes back.
        viewWithText(decor, "确定")!!.performClick()
        waitUntil { viewWithText(decor, "确定") != null }

        // Makes the next fetch succeed; the click below then starts that fetch.
        backend.setApiKeyFailing(false)
        viewWithText(decor, "确定")!!.performClick()
        waitUntil { sdkReady() }
        // After a successful retry, no view with the button's text may be left in the window.
        assertNull(viewWithText(decor, "确定"))
    }
}
