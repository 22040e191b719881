// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shared look of the popups that build their views in code. */
final class PopupStyle {

    private PopupStyle() {
    }

    static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    /** A vertical white card with rounded corners. */
    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 10));
        card.setBackground(background);
        return card;
    }

    /** A TextView with the given text and size; gone when the text is empty. */
    static TextView text(Context context, CharSequence text, float sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    /** The bold, centred title of a popup. */
    static TextView title(Context context, CharSequence title) {
        TextView view = text(context, title, 18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** A tappable TextView used as a button. */
    static TextView button(Context context, CharSequence text, View.OnClickListener onClick) {
        TextView view = text(context, text, 15);
        int padding = dp(context, 10);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setClickable(true);
        view.setOnClickListener(onClick);
        return view;
    }
}
