package com.rentavo.moment.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rentavo.moment.R;

/**
 * Spinner with a message, shown while something runs. show() builds and shows it; the caller
 * keeps the result to dismiss() it.
 */
public class LoadingDialog extends Dialog {

    protected LoadingDialog(Context context, int msgResId) {
        super(context, R.style.MyDialogs);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_message)).setText(msgResId);
    }

    public static LoadingDialog show(Context context, int msgResId, boolean cancelable,
                                     OnCancelListener cancelListener) {
        return open(new LoadingDialog(context, msgResId), cancelable, cancelListener);
    }

    protected static <T extends LoadingDialog> T open(T dialog, boolean cancelable,
                                                      OnCancelListener cancelListener) {
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
