package com.rentavo.moment.camera.dialog;

import android.content.Context;

/**
 * A plain waiting dialog: createView puts the given layout in it and shows it until dismiss.
 */
public class LoadingDialog extends CustomDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
