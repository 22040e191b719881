/*
 * Shows a payment-success screen that other screens open through the companion start function; its
 * back button returns the user to MainActivity.
 */
package com.lansanex.cloudphone.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.jakewharton.rxbinding4.view.clicks
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.base.BaseActivity
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import java.util.concurrent.TimeUnit

class PaySuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initView() {
        // throttleFirst passes the first click and drops any further clicks for two seconds, so a
        // double tap triggers the navigation only once.
        findViewById<Button>(R.id.btn_pay_success_back).clicks().throttleFirst(2L, TimeUnit.SECONDS).subscribe{
            // The false argument finishes every activity above MainActivity but keeps MainActivity
            // itself open.
            ActivityUtils.finishToActivity(MainActivity::class.java, false)
        }
    }

    override fun initData() {
    }

    override fun start() {
    }

    companion object {
        fun start(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, PaySuccessActivity::class.java)
            context.startActivity(intent)
        }
    }
}
