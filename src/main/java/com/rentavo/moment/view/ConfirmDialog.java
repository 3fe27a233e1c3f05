/*
 * Builds a modal two-button dialog from a layout and fills its title, icon, message and buttons
 * through chained setters that return this. setup must run first, because every setter and show
 * look views up in the Dialog that setup creates. bindButton wires both buttons the same way.
 */
package com.rentavo.moment.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavo.moment.R;

/**
 * Question dialog with an icon, a title, a message and two buttons, built by chained calls:
 * new ConfirmDialog(context).setup().setTitle(..).setIcon(..).setMessage(..)
 * .setPositiveButton(..).setNegativeButton(..).show(). A tap on either button runs its listener
 * and closes the dialog. Back does not close it, so one of the two listeners always runs.
 */
public class ConfirmDialog {
    private Context context;
    private int layoutId;
    private Dialog dialog;

    public ConfirmDialog(Context context) {
        this(context, R.layout.dialog_confirm);
    }

    /**
     * Lets subclasses supply another layout, which must carry the same view ids the setters look
     * up.
     */
    protected ConfirmDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public ConfirmDialog setup() {
        dialog = new Dialog(context, R.style.MyDialogs);
        dialog.setContentView(layoutId);
        // Turns off cancelling, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.confirm_title)).setText(title);
        return this;
    }

    public ConfirmDialog setIcon(int resId) {
        ((ImageView) dialog.findViewById(R.id.confirm_icon)).setImageResource(resId);
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        ((TextView) dialog.findViewById(R.id.confirm_message)).setText(resId);
        return this;
    }

    public ConfirmDialog setPositiveButton(int textId, View.OnClickListener listener) {
        bindButton(R.id.confirm_ok, textId, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, View.OnClickListener listener) {
        bindButton(R.id.confirm_cancel, textId, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void bindButton(int id, int textId, final View.OnClickListener listener) {
        Button button = (Button) dialog.findViewById(id);
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, the button just closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissal comes after the listener, so the listener runs while the dialog is
                // still showing.
                dialog.dismiss();
            }
        });
    }
}
