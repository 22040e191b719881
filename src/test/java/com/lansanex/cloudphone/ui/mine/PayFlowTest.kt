/*
 * Tests buying and renewing a device end to end. A logged-in user picks an option on
 * AddDeviceActivity and pays. The pay parameters go to WXPayEntryActivity, and a WxPayResultEvent
 * reports the outcome. A reported success only counts once the backend has the order marked paid,
 * and then PaySuccessActivity opens and the home tab's device card gains the bought days. Other
 * tests cover the WeChat entry's answer codes, the pay-success button and single selection.
 */
package com.lansanex.cloudphone.ui.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.bean.WeChatPayParameter
import com.lansanex.cloudphone.event.WxPayResultEvent
import com.lansanex.cloudphone.event.WxPayStatus
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.home.fragment.DeviceOverviewFragment
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import com.lansanex.cloudphone.ui.mine.activity.PaySuccessActivity
import com.lansanex.cloudphone.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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

@RunWith(RobolectricTestRunner::class)
class PayFlowTest : AppTest() {

    private val phone = "13500005555"
    /**
     * Set by startLoggedIn. deviceCard reads it, so startLoggedIn must run before any test that
     * uses the card.
     */
    private lateinit var main: MainActivity

    private fun startLoggedIn() {
        logIn(phone)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { App.userInfo?.ucid != null }
    }

    private fun open(intent: Intent): AddDeviceActivity {
        val screen = Robolectric.buildActivity(AddDeviceActivity::class.java, intent).setup().get()
        // The screen counts as ready once all 7 option rows have loaded.
        waitUntil { screen.findViewById<RecyclerView>(R.id.rv_add_device).adapter!!.itemCount == 7 }
        return screen
    }

    private fun AddDeviceActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.rv_add_device)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Rows: title, vip 30, vip 90, gvip 30, gvip 90, title, WeChat. */
    private fun AddDeviceActivity.choose(position: Int) {
        row(position).findViewById<View>(R.id.rl_add_device_device_container).performClick()
    }

    /** Pays on the screen and returns the pay parameters handed to the WeChat entry. */
    private fun AddDeviceActivity.pay(): WeChatPayParameter {
        findViewById<View>(R.id.btn_add_device_pay).performClick()
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still take
        // it.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        val entry = shadowOf(this).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, entry.component!!.className)
        return Gson().fromJson(entry.getStringExtra(WXPayEntryActivity.WX_PAY_PARAMETER), WeChatPayParameter::class.java)
    }

    /** The test's own payment: marks the order paid in the stand-in and answers as WeChat would. */
    private fun AddDeviceActivity.payInWeChat(orderid: String) {
        assertTrue(backend.markPaid(orderid))
        EventBus.getDefault().post(WxPayResultEvent(WxPayStatus.PAY_SUCCESS, orderid))
        // After the paid order is confirmed, the only activity started must be PaySuccessActivity.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        assertEquals(PaySuccessActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
    }

    /** The card of the one device on the home tab, once the list has been reloaded. */
    private fun deviceCard(): View {
        val pager = main.findViewById<ViewPager>(R.id.home_viewpager)
        waitUntil { pager.adapter?.count == 2 }
        // instantiateItem adds the fragment in a pending transaction, and finishUpdate commits it.
        // Without that commit, requireView would find no view.
        val card = pager.adapter!!.instantiateItem(pager, 1) as DeviceOverviewFragment
        pager.adapter!!.finishUpdate(pager)
        return card.requireView()
    }

    private fun View.remainTime() = findViewById<TextView>(R.id.tv_device_overview_remain_time).text.toString()

    @Test
    fun buyThirtyDaysThenRenewMovesTheEnd() {
        startLoggedIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_mine
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.ll_mine_phone_container).performClick()
        val buy = open(shadowOf(main).nextStartedActivity)
        // Row 1 is the first priced option in the row order documented above.
        buy.choose(1)
        val order = buy.pay()

        // WeChat answers a success that the backend has no payment for: nothing is added.
        EventBus.getDefault().post(WxPayResultEvent(WxPayStatus.PAY_SUCCESS, order.orderid))
        waitUntil { toastShown("订单未支付") }
        // An unpaid order must not open PaySuccessActivity.
        assertNull(shadowOf(buy).nextStartedActivity)

        buy.payInWeChat(order.orderid!!)
        val card = deviceCard()
        // Some time passes between paying and reading the card, so at minute precision the
        // remaining time may be just under 30 days.
        assertTrue(card.remainTime() in setOf("30天", "29天23时59分"))

        card.findViewById<View>(R.id.btn_device_overview_renew).performClick()
        val renew = open(shadowOf(main).nextStartedActivity)
        // Opened from the card's renew button, the same screen shows the renew title.
        assertEquals(main.getString(R.string.renew_device_title), renew.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        renew.choose(1)
        renew.payInWeChat(renew.pay().orderid!!)
        // A second 30 days extends the same end time, so the card shows 60 days or just under.
        waitUntil { deviceCard().remainTime() in setOf("60天", "59天23时59分") }
    }

    class PayEvents {
        val seen = mutableListOf<WxPayStatus>()

        @Subscribe
        fun onPay(event: WxPayResultEvent) {
            seen += event.status
        }
    }

    @Test
    fun weChatEntryWithoutWeChatToastsAndFinishesAndPostsEachAnswer() {
        val app = RuntimeEnvironment.getApplication()
        // Only the fields set here are serialized, which is enough to start the entry screen.
        val parameter = Gson().toJson(WeChatPayParameter(appid = "wx", prepayid = "p", orderid = "7"))
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            Intent(app, WXPayEntryActivity::class.java).putExtra(WXPayEntryActivity.WX_PAY_PARAMETER, parameter)).setup().get()
        // Started with these parameters, the entry screen shows login_no_wx_tip and then finishes.
        assertTrue(toastShown(app.getString(R.string.login_no_wx_tip)))
        waitUntil { entry.isFinishing }

        val events = PayEvents().also { EventBus.getDefault().register(it) }
        // Each row maps a WeChat error code to the status to post and the toast to show. ERR_COMM
        // maps to PAY_KNOWN.
        for ((code, status, text) in listOf(Triple(BaseResp.ErrCode.ERR_USER_CANCEL, WxPayStatus.PAY_CANCEL, R.string.errcode_pay_cancel),
                Triple(BaseResp.ErrCode.ERR_AUTH_DENIED, WxPayStatus.PAY_DENY, R.string.errcode_pay_deny),
                Triple(BaseResp.ErrCode.ERR_COMM, WxPayStatus.PAY_KNOWN, R.string.errcode_pay_unknown))) {
            // onResp is called on the finishing entry directly; each answer must still show its
            // toast and post its status.
            entry.onResp(PayResp().apply { errCode = code })
            assertTrue(toastShown(app.getString(text)))
            assertEquals(status, events.seen.last())
        }
    }

    @Test
    fun paySuccessButtonFinishesEveryScreenAboveMain() {
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val buy = Robolectric.buildActivity(AddDeviceActivity::class.java, Intent(app, AddDeviceActivity::class.java)).setup().get()
        val success = Robolectric.buildActivity(PaySuccessActivity::class.java).setup().get()
        success.findViewById<View>(R.id.btn_pay_success_back).performClick()
        assertTrue(success.isFinishing)
        // The back button on the success screen must finish the buy screen as well but leave
        // MainActivity running.
        assertTrue(buy.isFinishing)
        assertFalse(home.isFinishing)
    }

    @Test
    fun oneOptionIsChosenAtATimeAndPaidWithItsListsCardType() {
        startLoggedIn()
        open(Intent(main, AddDeviceActivity::class.java)).findViewById<View>(R.id.btn_add_device_pay).performClick()
        // Paying with nothing chosen shows the add_device_no_select toast.
        assertTrue(toastShown(main.getString(R.string.add_device_no_select)))

        val buy = open(Intent(main, AddDeviceActivity::class.java))
        buy.choose(1)
        buy.choose(4)
        val selected = (1..4).filter { buy.row(it).findViewById<ImageView>(R.id.iv_add_device_device_select).let { icon ->
            shadowOf(icon.drawable).createdFromResId == R.mipmap.select_selected } }
        // Choosing row 4 after row 1 leaves only row 4 marked, which shows that the choice is
        // single.
        assertEquals(listOf(4), selected)

        // Reads the created order back from the service. Row 4 must have been charged "129" for
        // 90.0 days.
        val order = RetrofitHelper.getService().getOrderDetail(App.userInfo!!.openid!!, buy.pay().orderid!!).blockingFirst().data
        assertEquals("129", order.price)
        assertEquals(90.0, order.buydays)
    }
}
