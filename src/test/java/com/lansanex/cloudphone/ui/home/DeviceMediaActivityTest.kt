/*
 * Exercises the device control screen end to end. mediaIntent seeds a running device, logs in,
 * adds that device's card to MainActivity and keeps the intent the card's toControlPage starts.
 * The test opens the screen and checks the video container, latency label, stream quality and
 * hardware keys. It then checks shake, screenshot, the remote camera with its permission request,
 * the ping display and both exit paths. The screen's media helper is read by reflection from its
 * hwyManager field.
 */
package com.lansanex.cloudphone.ui.home

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyjh.ddy.media.media.listener.IHwySDKListener
import com.cyjh.ddysdk.device.camera.DdyDeviceCameraHelper
import com.cyjh.ddysdk.device.media.DdyDeviceMediaHelper
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.ui.home.activity.DeviceMediaActivity
import com.lansanex.cloudphone.ui.home.fragment.DeviceOverviewFragment
import com.lansanex.cloudphone.utils.Preference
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
class DeviceMediaActivityTest : AppTest() {

    /**
     * Read after the exit dialog to check that "don't ask again" turned it off; it defaults to
     * true.
     */
    private var exitDialogWanted by Preference("media_first_exit_dialog", true)

    /**
     * The control screen of a running device, as its card's enter button opens it.
     */
    private fun mediaIntent(): Intent {
        val orderid = backend.seedDevice("13600004444", "", System.currentTimeMillis() / 1000 + 86400, "vip")
        logIn("13600004444")
        val main = Robolectric.buildActivity(com.lansanex.cloudphone.ui.main.activity.MainActivity::class.java).setup().get()
        waitUntil { App.userInfo?.ucid != null }
        // The card is built straight from a JSON order with the seeded orderid and an end time one
        // day ahead, so the device is running.
        val card = DeviceOverviewFragment.getInstance("""{"orderid":"$orderid","endtime":${System.currentTimeMillis() / 1000 + 86400}}""") as DeviceOverviewFragment
        main.supportFragmentManager.beginTransaction().add(card, "card").commitNow()
        card.toControlPage()
        // This intent is reused to open the control screen a second time later on.
        return shadowOf(main).nextStartedActivity
    }

    private fun DeviceMediaActivity.media() = DeviceMediaActivity::class.java.getDeclaredField("hwyManager")
        .apply { isAccessible = true }.get(this) as DdyDeviceMediaHelper

    @Test
    fun controlScreenStreamsAndDrivesTheDevice() {
        val intent = mediaIntent()
        val screen = Robolectric.buildActivity(DeviceMediaActivity::class.java, intent).setup().get()
        assertEquals(1, screen.findViewById<ViewGroup>(R.id.ll_media_device_video_container).childCount)
        // The latency label is filled in asynchronously, so the test waits for it.
        waitUntil { screen.findViewById<TextView>(R.id.tv_device_media_device_fps).text.startsWith("延迟") }
        val decor = screen.window.decorView

        screen.findViewById<View>(R.id.tv_device_media_device_rate).performClick()
        viewWithText(decor, "720P（高清）")!!.performClick()
        assertEquals("720P", screen.findViewById<TextView>(R.id.tv_device_media_device_rate).text.toString())
        // Choosing 720P sets the helper's pull stream rate to "1500".
        assertEquals("1500", screen.media().pullStreamRate)

        screen.findViewById<View>(R.id.tv_media_device_key_home).performClick()
        assertEquals(KeyEvent.KEYCODE_HOME, screen.media().lastKeyCode)
        screen.findViewById<View>(R.id.tv_media_device_key_menu).performClick()
        // The menu button is sent as KEYCODE_APP_SWITCH, not KEYCODE_MENU.
        assertEquals(KeyEvent.KEYCODE_APP_SWITCH, screen.media().lastKeyCode)

        screen.findViewById<View>(R.id.tv_media_device_shake).performClick()
        waitUntil { toastShown("摇一摇成功") }
        screen.findViewById<View>(R.id.tv_media_device_snapshot).performClick()
        waitUntil { toastShown("截图保存成功") }
        // The snapshot stores exactly one image in MediaStore.
        assertEquals(1, screen.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.count)

        // Acts as the device asking to open the camera. The screen then requests runtime
        // permissions, which are granted and passed back by hand, because Robolectric does not
        // call onRequestPermissionsResult itself.
        screen.media().dispatchProcessRequest("openCamera", "{}")
        val request = shadowOf(screen).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(DdyDeviceCameraHelper.getInstance().isRunning)
        // A ping whose average has no decimal point, or that is not four parts, is shown as it is.
        val listener = DdyDeviceMediaHelper::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(screen.media()) as IHwySDKListener
        // Four parts with an average of "13" display 13. A one-part string such as "timeout"
        // displays "?".
        listener.upPing("12/13/14/1")
        assertEquals(screen.getString(R.string.media_device_fps, "13"), screen.findViewById<TextView>(R.id.tv_device_media_device_fps).text.toString())
        listener.upPing("timeout")
        assertEquals(screen.getString(R.string.media_device_fps, "?"), screen.findViewById<TextView>(R.id.tv_device_media_device_fps).text.toString())
        screen.media().dispatchProcessRequest("closeCamera", "{}")
        assertFalse(DdyDeviceCameraHelper.getInstance().isRunning)

        // Exit asks until "don't ask again" is chosen.
        screen.findViewById<View>(R.id.btn_media_device_default_exit).performClick()
        // "Don't ask next time" both exits and turns the preference off.
        screen.findViewById<View>(R.id.tv_exit_dialog_confirm_no_next).performClick()
        assertTrue(screen.isFinishing)
        assertFalse(exitDialogWanted)

        // This second screen comes from the same intent. Its professional button finishes it and
        // starts a new control screen with key_cloud_phone_state set to false.
        val again = Robolectric.buildActivity(DeviceMediaActivity::class.java, intent).setup().get()
        again.findViewById<View>(R.id.btn_media_device_default_professional).performClick()
        assertTrue(again.isFinishing)
        val professional = shadowOf(again).nextStartedActivity
        assertFalse(professional.getBooleanExtra("key_cloud_phone_state", true))
        val third = Robolectric.buildActivity(DeviceMediaActivity::class.java, professional).setup().get()
        // Opened with that flag false, the screen shows its control container, and its quit button
        // finishes it.
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.ll_media_device_control_container).visibility)
        third.findViewById<View>(R.id.tv_media_device_quit).performClick()
        assertTrue(third.isFinishing)
    }
}
