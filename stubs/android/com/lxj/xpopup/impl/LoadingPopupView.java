// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

/** A spinner with an optional title underneath. */
public class LoadingPopupView extends CenterPopupView {

    private CharSequence title;
    private TextView titleView;

    public LoadingPopupView(@NonNull Context context) {
        super(context);
    }

    /** Sets the text under the spinner, also while the popup is showing. */
    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
        return this;
    }

    @Override
    protected int getMaxWidth() {
        // Wraps its content rather than taking the usual share of the screen.
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        LinearLayout card = PopupStyle.card(context);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setMinimumWidth(PopupStyle.dp(context, 100));
        card.addView(new ProgressBar(context));
        titleView = PopupStyle.text(context, title, 14);
        titleView.setPadding(0, PopupStyle.dp(context, 10), 0, 0);
        card.addView(titleView);
        getPopupContentView().addView(card);
    }

    private void applyTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }
}
