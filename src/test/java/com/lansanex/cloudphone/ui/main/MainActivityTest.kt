/*
 * Drives MainActivity in Robolectric to check how its bottom navigation and back key behave. The
 * first test switches through the three tabs and checks that exactly the chosen fragment is
 * visible and the one before it is hidden. It then presses back twice: the first press only shows
 * the exit tip and the second finishes the activity. The second test recreates the activity after
 * one tab switch and checks that the restored fragments are reused and the chosen tab is still the
 * one shown.
 */
package com.lansanex.cloudphone.ui.main

import android.os.Looper
import android.view.KeyEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun tabsShowOneFragmentAndBackTwiceExits() {
        // setup() runs the activity through create, start and resume, so the home fragment already
        // exists under the tag "home" when the first assertion runs.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(fragments.findFragmentByTag("home")!!.isVisible)

        navigation.selectedItemId = R.id.action_message
        // Runs the work queued on the main looper, so the fragment transaction started by the tab
        // switch is done before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragments.findFragmentByTag("message")!!.isVisible)
        assertTrue(fragments.findFragmentByTag("home")!!.isHidden)

        navigation.selectedItemId = R.id.action_mine
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragments.findFragmentByTag("mine")!!.isVisible)
        assertTrue(fragments.findFragmentByTag("message")!!.isHidden)

        navigation.selectedItemId = R.id.action_home
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragments.findFragmentByTag("home")!!.isVisible)
        assertTrue(fragments.findFragmentByTag("mine")!!.isHidden)

        // The same ACTION_DOWN event is sent for both presses. No time passes between them, so the
        // second press falls inside whatever exit window the activity keeps.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // The first press must only show the exit_tip toast and must leave the activity running.
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreationReusesTheRestoredTabsAndShowsTheChosenOne() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_message
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        val fragments = controller.get().supportFragmentManager
        // Only the tabs opened so far exist: home from start-up and message from the switch, which
        // makes 2. If recreation added fresh fragments on top of the restored ones, the count
        // would be 4.
        assertEquals(2, fragments.fragments.size)
        assertTrue(fragments.findFragmentByTag("message")!!.isVisible)
        assertTrue(fragments.findFragmentByTag("home")!!.isHidden)
    }
}
