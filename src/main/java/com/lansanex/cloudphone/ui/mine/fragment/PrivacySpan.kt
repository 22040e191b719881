/*
 * Draws the privacy link in a fixed color with no underline, overriding the link style set beneath
 * it.
 */
package com.lansanex.cloudphone.ui.mine.fragment

import android.graphics.Color
import android.text.TextPaint
import android.text.style.UnderlineSpan

internal class PrivacySpan : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#576B95")
        ds.isUnderlineText = false
    }

}
