package com.rentavo.moment.view;

import android.content.Context;

/**
 * The loading dialog of the start-up screen's Connect step.
 */
public class LoadingDialog2 extends LoadingDialog {

    protected LoadingDialog2(Context context, int msgResId) {
        super(context, msgResId);
    }

    public static LoadingDialog2 show(Context context, int msgResId, boolean cancelable,
                                      OnCancelListener cancelListener) {
        return open(new LoadingDialog2(context, msgResId), cancelable, cancelListener);
    }
}
