package com.rentavo.moment.view;

import android.content.Context;

import com.rentavo.moment.R;

/**
 * Spinner shown while the camera connects.
 */
public class ConnectDialog extends LoadingDialog {

    public ConnectDialog(Context context) {
        super(context, R.string.on_connection);
    }
}
