/*
 * Tests the order list and the message rows. MineOrderActivity must load the signed-in user's
 * orders twenty at a time, fetching the next page when the end of the list comes into view. A
 * tapped row opens OrderDetailActivity, which shows the order's fields and copies its id to the
 * clipboard. The second test binds MineOrderAdapter and MessageAdapter rows directly to check
 * their text and which message types show the action button.
 */
package com.lansanex.cloudphone.ui.mine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.bean.MessageInfo
import com.lansanex.cloudphone.bean.OrderInfo
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.ui.message.adapter.MessageAdapter
import com.lansanex.cloudphone.ui.mine.activity.MineOrderActivity
import com.lansanex.cloudphone.ui.mine.activity.OrderDetailActivity
import com.lansanex.cloudphone.ui.mine.adapter.MineOrderAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrdersTest : AppTest() {

    /**
     * Measures and lays out the list at 1080 px wide and the given height, so the rows and the
     * scroll position take effect.
     */
    private fun RecyclerView.laidOut(height: Int): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
        return this
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun ordersComeTwentyAPageOnlyTheUsersOwnAndARowOpensItsDetail() {
        // Gives another user 3 orders and this user 25. A list that counts 25 and not 28 shows
        // that only this user's orders load.
        backend.seedOrders("13200009999", 3)
        backend.seedOrders("13200001234", 25)
        // logIn returns the openid, which the test stores as the current user.
        App.userInfo = UserInfo(logIn("13200001234"))
        val app = RuntimeEnvironment.getApplication()
        val orders = Robolectric.buildActivity(MineOrderActivity::class.java, Intent(app, MineOrderActivity::class.java)).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rv_mine_order)
        // The first page holds 20 of the 25 orders.
        waitUntil { list.adapter!!.itemCount == 20 }
        // A short list shows its end at once, and the next page follows.
        list.laidOut(400)
        list.scrollToPosition(19)
        // After scrolling to index 19, the last row of the first page, a second layout brings that
        // row into view. This triggers loading the remaining 5 orders, making 20 + 5 = 25.
        list.laidOut(400)
        waitUntil { list.adapter!!.itemCount == 25 }

        list.getChildAt(0).performClick()
        val detailIntent = shadowOf(orders).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detailIntent.component!!.className)

        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, detailIntent).setup().get()
        // Waits for the detail request to fill in the price, which is shown as the price followed
        // by "元".
        waitUntil { detail.window.decorView.text(R.id.tv_order_detail_order_pay) == "29元" }
        val id = detailIntent.getStringExtra("key_orderid")
        // buydays is a Double, so 30 days are shown as "30.0天".
        assertEquals("30.0天", detail.window.decorView.text(R.id.tv_order_detail_order_package))
        assertEquals("微信支付", detail.window.decorView.text(R.id.tv_order_detail_order_pay_style))
        assertEquals("购买", detail.window.decorView.text(R.id.tv_order_detail_order_type))
        detail.findViewById<View>(R.id.tv_order_detail_order_number_copy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The copy toast puts the copied id in double quotes.
        assertEquals(true, toastShown("\"$id\"复制成功"))
    }

    @Test
    fun rowsShowTheirOrderAndOnlyRenewalRemindersGetAButton() {
        // Builds the adapter without an activity, from a single order with 30.0 days and price
        // "29".
        val orders = MineOrderAdapter(mutableListOf()).apply { setNewData(mutableListOf(OrderInfo(buydays = 30.0, price = "29", ordertypestr = "购买", createdAtStr = "2026-12-17 10:00:00"))) }
        val messages = MessageAdapter(mutableListOf()).apply {
            setNewData((1..4).map { MessageInfo(msgtype = it, title = "t$it", updatedAt = 1_700_000_000) }.toMutableList())
        }
        val parent = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }
        val row = orders.onCreateViewHolder(parent, 0).also { orders.onBindViewHolder(it, 0) }.itemView
        // The amount is shown as buydays, then "天", then the price and "元" inside full-width
        // brackets.
        assertEquals("30.0天（29元）", row.text(R.id.tv_order_amount))
        assertEquals("购买", row.text(R.id.tv_order_type))
        for (position in 0 until 4) {
            val message = messages.onCreateViewHolder(parent, 0).also { messages.onBindViewHolder(it, position) }.itemView
            // Message types run from 1 to 4, one per position. Only the row at position 2, which
            // has msgtype 3, shows the button and the separator; all others hide both.
            val shown = if (position + 1 == 3) View.VISIBLE else View.GONE
            assertEquals(shown, message.findViewById<View>(R.id.btn_message_function).visibility)
            assertEquals(shown, message.findViewById<View>(R.id.view_message_seperator).visibility)
        }
    }
}
