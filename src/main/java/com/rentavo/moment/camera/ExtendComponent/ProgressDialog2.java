/*
 * A themed Dialog whose constructor sets its layout and looks up the message line, list and cancel
 * button. The setters pass straight through to those views.
 */
package com.rentavo.moment.camera.ExtendComponent;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavo.moment.R;

/**
 * A dialog with a message line, a list and a cancel button.
 */
public class ProgressDialog2 extends Dialog {
    private TextView messageText;
    private ListView listView;
    private View cancelButton;

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress2);
        messageText = (TextView) findViewById(R.id.progress2_message);
        listView = (ListView) findViewById(R.id.progress2_list);
        cancelButton = findViewById(R.id.progress2_cancel);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * The dialog sets no listener on this button, so callers attach their own click handling.
     */
    public View getCancelButton() {
        return cancelButton;
    }
}
