package com.rentavo.moment.view;

import android.content.Context;

import com.rentavo.moment.R;

/**
 * ConfirmDialog for a long explanation: the message scrolls between the title and the buttons.
 */
public class GenConfirmDialog extends ConfirmDialog {

    public GenConfirmDialog(Context context) {
        super(context, R.layout.dialog_gen_confirm);
    }
}
