/*
 * Shows a centered popup with three buttons, built on the XPopup CenterPopupView. The base class
 * inflates the layout named by getImplLayoutId, and onCreate then wires the buttons. Two of them
 * call the matching ExitDialogListener method and then dismiss; the third only dismisses. Showing
 * and hiding use a scale-and-fade animation from the center.
 */
package com.lansanex.cloudphone.ui.home.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.ScaleAlphaAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lansanex.cloudphone.R;

public class ExitDialog extends CenterPopupView {

    /**
     * May be null, since each click handler checks it before calling, so the dialog still closes
     * without a listener.
     */
    private ExitDialogListener listener;

    public ExitDialog(@NonNull Context context, ExitDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_exit_dialog;
    }

    // Binds the dialog's buttons once its layout is in place.
    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_exit_dialog_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.confirmListener();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_exit_dialog_confirm_no_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.confirmNoNextListener();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_exit_dialog_confirm_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup without notifying the listener.
                dismiss();
            }
        });
    }

    /**
     * Returns the base class limit unchanged, as getMaxHeight does.
     */
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        // Scales and fades the content view from its center on show and dismiss.
        return new ScaleAlphaAnimator(getPopupContentView(), PopupAnimation.ScaleAlphaFromCenter);
    }

    public interface ExitDialogListener {
        void confirmListener();

        void confirmNoNextListener();
    }
}
