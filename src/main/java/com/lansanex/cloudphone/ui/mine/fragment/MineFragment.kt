/*
 * Shows the user header, entry rows for devices and orders, a logout button and a tappable
 * terms-and-privacy line. initView draws everything through refreshView, which switches the header
 * on isLogin and App.userInfo and binds click handlers that open a screen or send the user to
 * login. Logging out clears App.userInfo and isLogin, redraws, opens LoginActivity and posts
 * LoginEvent(false). A LoginEvent with isLogin true redraws the header on the main thread.
 */
package com.lansanex.cloudphone.ui.mine.fragment

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding4.view.clicks
import com.lxj.xpopup.XPopup
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpFragment
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.ui.main.activity.WebActivity
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import com.lansanex.cloudphone.ui.mine.activity.LoginActivity
import com.lansanex.cloudphone.ui.mine.activity.MineOrderActivity
import com.lansanex.cloudphone.ui.mine.contract.MineContract
import com.lansanex.cloudphone.ui.mine.presenter.MinePresenter
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的导航Fragment
 */
class MineFragment : BaseMvpFragment<MineContract.View, MineContract.Presenter>(), MineContract.View {

    /**
     * MinePresenter implements an empty contract, so this fragment makes no presenter calls.
     */
    override fun createPresenter(): MineContract.Presenter {
        return MinePresenter()
    }


    override fun attachLayoutRes(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Left empty because all setup runs eagerly in initView.
     */
    override fun lazyLoad() {
    }

    /**
     * Both helpers find views through requireView(), so they must run only once the fragment's
     * view exists.
     */
    override fun initView(view: View) {
        super.initView(view)
        refreshView()
        protocolAndPrivacy()

    }

    /**
     * Redraws the header from isLogin and App.userInfo and binds click handlers again. It runs at
     * start, after logout and on a login event.
     */
    private fun refreshView(){
        if(isLogin){
            // If App.userInfo is null here, the name is blank and the ID line reads "ID：null".
            requireView().findViewById<TextView>(R.id.tv_user_name).text = App.userInfo?.username
            requireView().findViewById<TextView>(R.id.tv_user_id).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_user_id).text = "ID："+App.userInfo?.openid
            val layoutParams = requireView().findViewById<TextView>(R.id.tv_user_name).layoutParams as RelativeLayout.LayoutParams
            // Removing CENTER_IN_PARENT lets the name share the header with the ID line.
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            requireView().findViewById<Button>(R.id.btn_mine_exit_login).visibility = View.VISIBLE

        }else{
            // When logged out, the name slot shows the login prompt, centered, and the ID and
            // logout button are hidden.
            requireView().findViewById<TextView>(R.id.tv_user_name).text = resources.getString(R.string.mine_to_login)
            requireView().findViewById<TextView>(R.id.tv_user_id).visibility = View.GONE
            val layoutParams = requireView().findViewById<TextView>(R.id.tv_user_name).layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            requireView().findViewById<Button>(R.id.btn_mine_exit_login).visibility = View.GONE
        }
        // throttleFirst keeps only the first click in each two-second window, so a double tap
        // opens one dialog or screen. isLogin is read at click time, not at bind time.
        requireView().findViewById<Button>(R.id.btn_mine_exit_login).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe{
            if(isLogin){
                exitAlert()
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_user_info).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if(!isLogin){
                login()
            }
        }
        // Logged-out users are sent to login instead of the device screen, and the order row below
        // works the same way.
        requireView().findViewById<RelativeLayout>(R.id.ll_mine_phone_container).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if(!isLogin){
                login()
            }else{
                jumpToAddDevice()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_mine_order_container).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if(!isLogin){
                login()
            }else{
                jumpToOrder()
            }
        }
    }

    private fun protocolAndPrivacy(){
        // Builds one string with two separate links. For example, if tip1 has 4 characters, the
        // protocol link covers 0 to 4, and " & " (3 characters) stays plain from 4 to 7. The
        // privacy link then runs from 7 to 7 plus tip3.length.
        val builder = StringBuilder()
        val tip1 = resources.getString(R.string.mine_protocol)
        val tip2 = " & "
        val tip3 = resources.getString(R.string.mine_privacy)
        builder.append(tip1).append(tip2).append(tip3)
        val spanStr = SpannableString(builder)
        spanStr.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                jumpToProtocol()
            }
        },0,tip1.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ProtocolSpan is added after the ClickableSpan on the same range, so its color and
        // no-underline styling is drawn over the link style.
        spanStr.setSpan(ProtocolSpan(),0,tip1.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                jumpToPrivacy()
            }
        },(tip2.length+tip1.length),(tip2.length+tip1.length+tip3.length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(PrivacySpan(),(tip2.length+tip1.length),(tip2.length+tip1.length+tip3.length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_mine_privacy).text = spanStr
        // Without LinkMovementMethod, the ClickableSpan onClick handlers never fire when the text
        // is tapped.
        requireView().findViewById<TextView>(R.id.tv_mine_privacy).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun login() {
        // Does nothing when the fragment has no activity; otherwise it opens LoginActivity with a
        // fixed string argument.
        LoginActivity.start(activity?:return, "login_device_mine_update")
    }

    private fun exitAlert(){
        // exit runs only when the user confirms the dialog.
        XPopup.Builder(activity).asConfirm(
            resources.getString(R.string.mine_confirm_logout_title),
            resources.getString(R.string.mine_confirm_logout_content)
        ) {
            exit()
        }.show()
    }

    private fun exit() {
        // State is cleared before refreshView so the header redraws as logged out. This fragment
        // ignores the LoginEvent(false) it posts, because it has already redrawn.
        App.userInfo = null
        isLogin = false
        refreshView()
        login()
        EventBus.getDefault().post(LoginEvent(false))
    }

    private fun jumpToProtocol(){
        // Opens a fixed web page, titled from a string resource; jumpToPrivacy below does the
        // same.
        WebActivity.start(activity,getString(R.string.dialog_privacy_content_tip2),"http://api.example/aggrement")
    }

    private fun jumpToPrivacy(){
        WebActivity.start(activity,getString(R.string.dialog_privacy_content_tip4),"http://api.example/policy")
    }

    private fun jumpToAddDevice(){
        AddDeviceActivity.start(activity?:return)
    }

    private fun jumpToOrder(){
        MineOrderActivity.start(activity?:return)
    }

    /**
     * Delivered on the main thread because refreshView touches views. Only login events redraw
     * here, since logout redraws directly in exit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginState(event: LoginEvent) {
        if(event.isLogin){
            refreshView()
        }
    }

    companion object {
        /**
         * Returns a new fragment on every call.
         */
        fun getInstance(): MineFragment {
            return MineFragment()
        }
    }
}
