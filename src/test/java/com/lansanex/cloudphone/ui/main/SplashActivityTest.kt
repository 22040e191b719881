/*
 * Tests SplashActivity's launch paths: the privacy dialog on first launch, the permission request,
 * and when the app moves on to MainActivity. Each test sets the two stored preferences and then
 * starts the app through the manifest's launch intent with launch(). Depending on what was stored,
 * the splash screen shows the consent dialog, asks for permissions again, or goes straight to
 * MainActivity. The tests read the results back from the same preferences, from the last dialog
 * shown and from the activities started.
 */
package com.lansanex.cloudphone.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.main.activity.SplashActivity
import com.lansanex.cloudphone.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {

    /**
     * Reads and writes the same stored keys as the splash screen, so the tests can set them up
     * before a launch and check them afterwards.
     */
    private var agreedPrivacy by Preference("first_launch_agree_privacy", false)
    private var lastPermissionTime by Preference("last_get_permission_time", 0L)

    /**
     * Starts the launcher activity of the manifest and lets its fade-in end.
     */
    private fun launch(): ActivityController<SplashActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails if the manifest's launcher entry is anything other than SplashActivity.
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // Moving the main looper clock forward 1100 ms runs every task posted with a delay inside
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return controller
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call returns the next started
     * activity, or null when none are left.
     */
    private fun startedActivity(activity: SplashActivity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun firstLaunchConfirmWithPermissionsGrantedGoesToMain() {
        val activity = launch().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(agreedPrivacy)

        val request = shadowOf(activity).lastRequestedPermission
        val permissions = request.requestedPermissions
        shadowOf(activity.application).grantPermissions(*permissions)
        // Robolectric does not call the result callback by itself. The test grants the permissions
        // in the shadow app and then delivers a result that marks every one of them granted.
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(MainActivity::class.java.name, startedActivity(activity))
        // A second read returns null, which shows that exactly one activity was started.
        assertNull(startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLaunchCancelExitsWithoutConsent() {
        val activity = launch().get()
        val cancel = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel)
        // Clicking cancel must make the app try to exit the process. Consent stays false and the
        // activity finishes.
        assertTrue(exitsProcess { cancel.performClick() })
        assertFalse(agreedPrivacy)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterLaunchWithinTwoDaysGoesStraightToMain() {
        agreedPrivacy = true
        // One day ago is 86,400,000 ms, which is inside the two-day window, so no dialog appears
        // and no permissions are requested.
        lastPermissionTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        val activity = launch().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(MainActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun laterLaunchAfterTwoDaysAsksPermissionsAgain() {
        agreedPrivacy = true
        // Three days ago is 259,200,000 ms, which is past the two-day window, so the permissions
        // are requested again.
        lastPermissionTime = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L
        val activity = launch().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.isNotEmpty())
        assertFalse(activity.isFinishing)
        // Asking again stores a fresh time, which must fall within the last minute.
        assertTrue(lastPermissionTime > System.currentTimeMillis() - 60_000)
    }
}
