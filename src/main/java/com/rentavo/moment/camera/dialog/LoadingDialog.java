package com.rentavo.moment.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A plain waiting dialog: createView puts the given layout in it and shows it until dismiss.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public View createView(int layoutId, int width, int height) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(view);
        getWindow().setLayout(width, height);
        show();
        return view;
    }
}
