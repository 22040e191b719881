package com.lansanex.cloudphone.utils

import android.os.CountDownTimer
import android.widget.TextView
import com.lansanex.cloudphone.R

/**
 * Counts 60 seconds down on the get-code button, which stays disabled until the end.
 */
class CountDownTimerUtil(private val textView: TextView) : CountDownTimer(60_000, 1_000) {

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        textView.text = textView.context.getString(R.string.login_phone_code_countdown, (millisUntilFinished / 1000).toInt())
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = textView.context.getString(R.string.login_phone_code_get)
    }
}
