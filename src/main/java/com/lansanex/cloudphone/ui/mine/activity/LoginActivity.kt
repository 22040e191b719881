/*
 * Runs a two-step phone login: the user requests a verification code, then submits phone and code,
 * and on success the activity logs into an SDK before closing. The login button is enabled only
 * while the phone field has 11 characters and the code field has 6. The presenter's getUserInfo
 * result arrives in showUserInfo, which stores the user in App and calls loginSDK; loginSDKSuccess
 * or loginSDKFailure then ends the flow. The identifier given to start travels unchanged into the
 * LoginEvent posted on success.
 */
package com.lansanex.cloudphone.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.textChangeEvents
import com.jakewharton.rxbinding4.widget.TextViewTextChangeEvent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpActivity
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.bean.ValidationResult
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.mine.contract.LoginContract
import com.lansanex.cloudphone.ui.mine.presenter.LoginPresenter
import com.lansanex.cloudphone.utils.CountDownTimerUtil

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * <pre>
 *      @desc    : 登录页面
 * </pre>
 */
class LoginActivity : BaseMvpActivity<LoginContract.View, LoginContract.Presenter>(), LoginContract.View {

    override fun enableNetworkTip(): Boolean {
        return false
    }

    /**
     * Filled from the launching intent in initData and echoed in the LoginEvent; it is empty by
     * default.
     */
    private var identifier = ""

    /*********************************************************************************
     * 创建Presenter
     ********************************************************************************/

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter()
    }

    /*********************************************************************************
     * Base
     ********************************************************************************/

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
        identifier = intent.getStringExtra(KEY_IDENTIFIER)
    }

    override fun start() {
    }

    override fun initView() {
        super.initView()
        //返回关闭页面
        val btnToolbarBack = findViewById<ImageButton>(R.id.btn_toolbar_back)
        btnToolbarBack.clicks().subscribe {
            finish()
        }
        //获取验证码,TextChangeEvent
        findViewById<TextView>(R.id.tv_login_phone_code).setOnClickListener(onClickListener)
        //进行按钮状态监听
        val edtLoginPhoneByObservable = findViewById<EditText>(R.id.et_login_phone_num).textChangeEvents().skipInitialValue()
        val edtLoginPhoneCodeByObservable = findViewById<EditText>(R.id.et_login_phone_code).textChangeEvents().skipInitialValue()
        // Emits only after both fields have changed at least once, because each stream skips its
        // initial value, so the button keeps its earlier enabled state until then.
        Observable.combineLatest(edtLoginPhoneByObservable, edtLoginPhoneCodeByObservable, object : BiFunction<TextViewTextChangeEvent, TextViewTextChangeEvent, ValidationResult> {
            //当前Observable处理的对象来自于不同的地方
            @Throws(Exception::class)
            override fun apply(phone: TextViewTextChangeEvent, code: TextViewTextChangeEvent): ValidationResult {
                val result = ValidationResult()
                result.flag = false
                if (!StringUtils.isEmpty(phone.text) && !StringUtils.isEmpty(code.text))
                    // Checks length only, not digits: an 11-character phone with a 6-character
                    // code gives true, while 10 and 6 give false.
                    if (phone.text.length == 11 && code.text.length == 6)
                        result.flag = true
                return result
            }
        })
                .subscribe {
                    findViewById<TextView>(R.id.tv_login_phone_login).isEnabled = it.flag
                }
        //登录
        val tvLogin = findViewById<TextView>(R.id.tv_login_phone_login)
        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a quick
        // double tap sends one login request.
        tvLogin.clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // Reads the fields at tap time rather than from the validated events.
            mPresenter?.getUserInfo(findViewById<EditText>(R.id.et_login_phone_num).text.toString(), findViewById<EditText>(R.id.et_login_phone_code).text.toString())
        }
    }

    /*********************************************************************************
     * 点击事件
     ********************************************************************************/

    private var onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.tv_login_phone_code -> getPhoneCode()
            else -> {
            }
        }
    }

    /*********************************************************************************
     * 网络请求
     ********************************************************************************/

    private var countDownTimer: CountDownTimerUtil? = null

    /**
     * 通过手机号获取验证码
     */
    private fun getPhoneCode() {
        // Applies the same phone rule as the button: an empty or non-11-length number stops here
        // with a toast, before any timer or request starts.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_login_phone_num).text)) {
            showToast(this@LoginActivity, getString(R.string.login_phone_phone_empty))
            return
        }
        if (findViewById<EditText>(R.id.et_login_phone_num).text.length != 11) {
            showToast(this@LoginActivity, getString(R.string.login_phone_phone_not_right))
            return
        }
        // A new timer is built on each accepted tap, bound to the code TextView, and the field
        // keeps the most recent one so onDestroy can cancel it.
        countDownTimer = CountDownTimerUtil(findViewById(R.id.tv_login_phone_code))
        countDownTimer?.start()
        mPresenter?.getRandcode(findViewById<EditText>(R.id.et_login_phone_num).text.toString())

    }

    /**
     * 获取用户信息成功
     */
    override fun showUserInfo(data: UserInfo) {
        // Stored before the SDK login so that loginSDKSuccess can set ucid on it.
        App.userInfo = data
        // If openid is null, nothing further happens and the loading dialog is not shown.
        data.openid?.let {
            loadingDialog.show()
            // toInt().toString() normalises the openid as a decimal Int, e.g. "0042" becomes "42";
            // a non-numeric or out-of-range openid throws NumberFormatException.
            mPresenter?.loginSDK(it.toInt().toString())
        }
    }

    /**
     * 登陆SDK
     */
    override fun loginSDKSuccess(ucid: String) {
        // Completes the flow: records the SDK ucid, marks the session logged in, notifies
        // subscribers with the caller's identifier, then closes.
        App.userInfo?.ucid = ucid
        setLoginState(true)
        EventBus.getDefault().post(LoginEvent(true, identifier))
        finish()
    }

    override fun loginSDKFailure(msg: String) {
        // On failure the activity stays open, so the user can retry.
        loadingDialog.dismiss()
        showToast(this@LoginActivity, msg)
    }

    override fun showRandcodeSuccess() {
        showToast(this@LoginActivity, getString(R.string.login_randcode_success))
    }

    /*********************************************************************************
     * 页面加载提示
     ********************************************************************************/
    private val loadingDialog: LoadingPopupView by lazy {
        // Created on first use and shared by showLoading, hideLoading and the SDK-login steps.
        XPopup.Builder(this@LoginActivity).asLoading()
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it is not left running after the activity is destroyed.
        countDownTimer?.cancel()
    }

    companion object {
        private const val KEY_IDENTIFIER = "key_identifier"
        /**
         * identifier defaults to empty, and bundle is passed to startActivity as launch options.
         */
        fun start(ctx: Context, identifier: String = "", bundle: Bundle? = null) {
            val intent = Intent(ctx, LoginActivity::class.java)
            intent.putExtra(KEY_IDENTIFIER, identifier)
            ctx.startActivity(intent, bundle)
        }
    }
}
