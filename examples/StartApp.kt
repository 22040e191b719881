/*
 * Runs the app end to end in Robolectric. It starts a local BackendServer, points RetrofitHelper
 * at it, opens the package's launch activity, confirms the first dialog and grants what the splash
 * screen asks for. It then follows the activity the splash starts and prints that screen's class
 * and its selected bottom tab. Each step idles the main looper, because Robolectric runs posted
 * work only when the looper is advanced.
 */
package examples

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.main.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendServer
import java.time.Duration

/**
 * The start command (README): runs the app as its users start it, in its host Robolectric, against
 * the backend stand-in; walks the first launch (agree to the privacy dialog, grant the permissions)
 * and prints the screen and tab it lands on.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val backend = BackendServer.start()
        // Set before any activity is built, since getService reads this property on every call and
        // builds its client for it.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, backend.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Moves the paused main looper 1.1 s forward so delayed work of the splash screen runs;
        // the next line needs the dialog to be showing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(splash).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Robolectric does not answer a permission request itself, so the grant is applied to the
        // app and the callback is called by hand.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val navigation = screen.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val tab = navigation.menu.findItem(navigation.selectedItemId).title
        println("Landed on ${screen.javaClass.simpleName}, tab: $tab")
        backend.stop()
    }
}
