package com.rentavo.moment.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog in the given theme whose content is one layout.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Inflates layoutId as the content, sizes the window to width x height (layout params
     * values such as WRAP_CONTENT) and shows the dialog. Returns the content view so the caller
     * can bind its buttons.
     */
    public View createView(int layoutId, int width, int height) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(view);
        getWindow().setLayout(width, height);
        show();
        return view;
    }
}
