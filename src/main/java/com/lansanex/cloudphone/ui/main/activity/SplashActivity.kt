/*
 * Shows a fading splash screen, then sends the user on by stored state. On first use it shows a
 * consent dialog. Otherwise it requests permissions at most once per 48 hours, or goes straight to
 * MainActivity. The end of the animation is where that choice is made, reading firstAgreePrivacy
 * and lastGetTime, both held through the Preference delegate. The consent dialog's clickable spans
 * open the terms or policy in WebActivity. Its buttons either record consent and request
 * permissions, or clear consent and exit. The forward routes from the animation and from the
 * dialog end in jumpToMain, which finishes this activity.
 */
package com.lansanex.cloudphone.ui.main.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.base.BaseActivity
import com.lansanex.cloudphone.utils.Preference
import com.lansanex.cloudphone.widget.FullScreenDialog

import io.reactivex.functions.Consumer

class SplashActivity : BaseActivity() {

    /**
     * Confirm sets this flag to true, so the consent dialog is shown until the user agrees.
     */
    private var firstAgreePrivacy by Preference("first_launch_agree_privacy", false)
    /**
     * Time in epoch milliseconds of the last permission request started after the splash fade. The
     * default 0 makes the 48-hour check pass on a first run. Only the animation-end branch writes
     * it; the consent confirm path requests permissions without changing it.
     */
    private var lastGetTime by Preference("last_get_permission_time", 0L)

    private var alphaAnimation: AlphaAnimation? = null
    /**
     * Kept as a field because the confirm and cancel listeners are created before the dialog and
     * must dismiss it later.
     */
    private var privacyDialog: Dialog? = null

    private val rxPermissions = RxPermissions(this)

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun enableNetworkTip(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // Fades the splash layout from 30% to full opacity over 1000 ms; nothing moves on until
        // onAnimationEnd fires.
        alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        alphaAnimation?.duration = 1000
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // With no consent stored, only the dialog is shown here; its buttons decide the
                // next step.
                if (!firstAgreePrivacy) {
                    agreePrivacy()
                } else {
                    val now = System.currentTimeMillis()
                    // 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, or 48 hours; it fits in Int and
                    // is widened against the Long difference. Example: on a first run lastGetTime
                    // is 0, so the difference is the whole current time and permissions are
                    // requested; a relaunch one hour later gives 3,600,000, below the limit, so it
                    // goes straight to main.
                    if (now - lastGetTime > 2 * 24 * 60 * 60 * 1000) {
                        // Stamped before the request, so the next 48 hours skip it whatever the
                        // user answers.
                        lastGetTime = now
                        requestPermission()
                    } else {
                        jumpToMain()
                    }
                }
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        findViewById<LinearLayout>(R.id.ll_splash_layout).startAnimation(alphaAnimation)
    }

    override fun start() {

    }

    /**
     * 用户隐私协议
     */
    private fun agreePrivacy() {
        privacyDialog = showPrivateDialog(this, onConfirmListener, onCancelListener)
        privacyDialog?.show()
    }

    private fun showPrivateDialog(ctx: Context,
                                  confirmListener: View.OnClickListener,
                                  cancelListener: View.OnClickListener): Dialog {
        // Inflated with no parent because setContentView below supplies the layout params.
        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_privacy, null)
        val dialog = FullScreenDialog(ctx, R.style.privacy_dialog)
        // Not cancelable, so the back key and outside taps can't close it; only the two buttons
        // leave the dialog.
        dialog.setCancelable(false)

        val tip1 = ctx.getString(R.string.dialog_privacy_content_tip1)
        val tip2 = ctx.getString(R.string.dialog_privacy_content_tip2)
        val tip3 = ctx.getString(R.string.dialog_privacy_content_tip3)
        val tip4 = ctx.getString(R.string.dialog_privacy_content_tip4)
        val tip5 = ctx.getString(R.string.dialog_privacy_content_tip5)
        val tip6 = ctx.getString(R.string.dialog_privacy_content_tip6)
        val tip7 = ctx.getString(R.string.dialog_privacy_content_tip7)
        // The text is the pieces in the order 1, 2, 3, 4, 5, 2, 6, 4, 7, so tip2 and tip4 each
        // appear twice. Every span offset below is a running sum of these lengths, so this order
        // and those offsets must change together.
        val tip = StringBuilder().apply {
            this.append(tip1)
            this.append(tip2)
            this.append(tip3)
            this.append(tip4)
            this.append(tip5)
            this.append(tip2)
            this.append(tip6)
            this.append(tip4)
            this.append(tip7)
        }

        val contentTV = view.findViewById<TextView>(R.id.tv_content)
        val spannableString = SpannableString(tip.toString())
        //用户协议
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.colorAccent)), tip1.length, tip1.length + tip2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val protocolClickable1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                jumpToProtocol()
            }
        }
        // First tip2 occurrence, covering [tip1, tip1 + tip2). Example: with a 10-char tip1 and a
        // 6-char tip2, both the colour and the click cover indices 10 to 16.
        spannableString.setSpan(protocolClickable1, tip1.length, tip1.length + tip2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //隐私协议
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.colorAccent)), tip1.length + tip2.length + tip3.length, tip1.length + tip2.length + tip3.length + tip4.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val privacyClickable1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                jumpToPrivacy()
            }
        }
        // First tip4 occurrence, starting after tip1, tip2 and tip3.
        spannableString.setSpan(privacyClickable1, tip1.length + tip2.length + tip3.length, tip1.length + tip2.length + tip3.length + tip4.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //用户协议
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.colorAccent)), tip1.length + tip2.length + tip3.length + tip4.length + tip5.length, tip1.length + tip2.length + tip3.length + tip4.length + tip5.length + tip2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val protocolClickable2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                jumpToProtocol()
            }
        }
        // Second tip2 occurrence, starting after tip1 through tip5, with the same protocol target
        // as the first.
        spannableString.setSpan(protocolClickable2, tip1.length + tip2.length + tip3.length + tip4.length + tip5.length, tip1.length + tip2.length + tip3.length + tip4.length + tip5.length + tip2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //隐私协议
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.colorAccent)), tip1.length + tip2.length + tip3.length + tip4.length + tip5.length + tip2.length + tip6.length, tip1.length + tip2.length + tip3.length + tip4.length + tip5.length + tip2.length + tip6.length + tip4.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val privacyClickable2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                jumpToPrivacy()
            }
        }
        // Second tip4 occurrence, starting after tip1 through tip5 plus the repeated tip2 and
        // tip6.
        spannableString.setSpan(privacyClickable2, tip1.length + tip2.length + tip3.length + tip4.length + tip5.length + tip2.length + tip6.length, tip1.length + tip2.length + tip3.length + tip4.length + tip5.length + tip2.length + tip6.length + tip4.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        contentTV.text = spannableString
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
        contentTV.movementMethod = LinkMovementMethod.getInstance()

        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Both listeners are activity fields, so the dialog itself carries no flow logic.
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener(confirmListener)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(cancelListener)

        return dialog
    }

    /**
     * 跳转用户协议
     */
    private fun jumpToProtocol() {
        // Reuses the tip2 string, so the page title matches the link text the user tapped.
        val title = this.getString(R.string.dialog_privacy_content_tip2)
        WebActivity.start(this, title, "http://api.vendor.example/aggrement")
    }

    /**
     * 跳转隐私政策
     */
    private fun jumpToPrivacy() {
        // Titled with tip4, the same string as the policy link text.
        val title = this.getString(R.string.dialog_privacy_content_tip4)
        WebActivity.start(this, title, "http://api.vendor.example/policy")
    }

    /**
     * Consent is stored before the dialog is dismissed. The permission request that follows leads
     * to MainActivity whatever the user answers.
     */
    private val onConfirmListener = View.OnClickListener {
        firstAgreePrivacy = true
        privacyDialog?.dismiss()
        requestPermission()
    }

    /**
     * Cancel records no consent before exiting, so the next launch shows the dialog again.
     */
    private val onCancelListener = View.OnClickListener {
        firstAgreePrivacy = false
        privacyDialog?.dismiss()
        AppUtils.exitApp()
    }

    private fun requestPermission() {
        // requestEachCombined emits one Permission for all the listed permissions. Granted, denied
        // once and denied for good all continue to MainActivity, so a denial never blocks launch.
        this.rxPermissions
                .requestEachCombined(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            //同意获取设备信息
                            jumpToMain()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //拒绝一次
                            jumpToMain()
                        } else {
                            //拒绝多次
                            jumpToMain()
                        }
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun openPermissionSettingDialog() {
        // Confirm popup whose content string takes the app name as a format argument. Confirm
        // opens this app's system settings page; cancel continues to MainActivity.
        XPopup.Builder(this)
                .asConfirm(this.getString(R.string.dialog_privacy_set_warm_title),
                        this.getString(R.string.dialog_privacy_set_warm_content, AppUtils.getAppName(this.packageName)),
                        object : OnConfirmListener {
                            override fun onConfirm() {
                                jumpToSetting()
                            }
                        }, object : OnCancelListener {
                    override fun onCancel() {
                        jumpToMain()
                    }
                })
                .show()
    }

    /**
     * 跳转到设置信息界面
     */
    private fun jumpToSetting() {
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens this app's details page.
        // The splash isn't finished, so the user comes back to it.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + this.packageName)
        startActivity(intent)
    }

    private fun jumpToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // finish removes the splash from the back stack, so Back from MainActivity doesn't return
        // here. The fade set on the next line applies to this switch.
        finish()
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

}
