// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/** A title, a message and the buttons "取消" (cancel) and "确定" (confirm), built in code. */
public class ConfirmPopupView extends CenterPopupView {

    private static final String CANCEL_TEXT = "取消";
    private static final String CONFIRM_TEXT = "确定";

    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;

    public ConfirmPopupView(@NonNull Context context, CharSequence title, CharSequence content,
                            OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * This stub builds the title, message and buttons in code, with fixed button texts and
     * colours; XPopup's ConfirmPopupView inflates its own layout, and setCancelText and
     * setConfirmText can change the button texts.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        LinearLayout card = PopupStyle.card(context);

        TextView titleView = PopupStyle.title(context, title);
        card.addView(titleView);

        TextView contentView = PopupStyle.text(context, content, 15);
        contentView.setPadding(0, PopupStyle.dp(context, 12), 0, 0);
        card.addView(contentView);

        addExtraViews(card);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, PopupStyle.dp(context, 12), 0, 0);
        buttons.addView(PopupStyle.button(context, CANCEL_TEXT, v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        }));
        TextView confirmButton = PopupStyle.button(context, CONFIRM_TEXT, v -> {
            onConfirmClicked();
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        });
        confirmButton.setTextColor(0xFF1E88E5);
        buttons.addView(confirmButton);
        card.addView(buttons);

        getPopupContentView().addView(card, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds views between the message and the buttons; nothing here. */
    protected void addExtraViews(LinearLayout card) {
    }

    protected void onConfirmClicked() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
