/*
 * onCreate takes the current camera session from GlobalInfo and fills an options array that runs
 * parallel to titles. showOptions turns both arrays into two-line rows. A tap opens a dialog of
 * that option's display texts. The chosen index is written with setValueAt, and the whole list is
 * rebuilt so the row shows the new value. The back button hands control back to SettingActivity.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.camera.settings.CameraOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机设置界面: the options the current camera session built, each with its current value. A tap
 * lists the option's values; the chosen one is written to the camera.
 */
public class CamerasettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backButton;
    private ListView optionList;

    /**
     * Indexed in step with options. Each title must sit at the same position as its option, or
     * rows and dialogs get the wrong label.
     */
    private int[] titles = {R.string.camerasetting_white_balance, R.string.camerasetting_burst,
            R.string.camerasetting_capture_delay, R.string.camerasetting_light_frequency,
            R.string.camerasetting_date_stamp, R.string.camerasetting_upside_down,
            R.string.camerasetting_slow_motion};
    /**
     * Filled in onCreate before showOptions or any click can read it.
     */
    private CameraOption[] options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerasetting);
        backButton = (ImageButton) findViewById(R.id.camerasetting_back);
        optionList = (ListView) findViewById(R.id.camerasetting_list);
        // Needs a current session already set in GlobalInfo; each getter below supplies one row.
        CameraSession camera = GlobalInfo.getInstance().getCurrentCamera();
        options = new CameraOption[] {camera.getWhiteBalanceSetting(), camera.getBurstSetting(),
                camera.getCaptureDelaySetting(), camera.getLightFrequencySetting(),
                camera.getDateStampSetting(), camera.getUpsideDownSetting(),
                camera.getSlowMotionSetting()};
        backButton.setOnClickListener(this);
        optionList.setOnItemClickListener(this);
        showOptions();
    }

    private void showOptions() {
        // The keys "title" and "value" match the from-array given to SimpleAdapter, which maps
        // them to text1 and text2.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < options.length; i++) {
            Map<String, String> row = new HashMap<String, String>();
            // titles[i] is a string resource id resolved to text here.
            row.put("title", getString(titles[i]));
            // Text-labelled options (capture delay) carry their label as the entry name; the
            // others name a string resource.
            String current = options[i].getCurrentName();
            row.put("value", current != null ? current : options[i].getCurrentText());
            rows.add(row);
        }
        // A new adapter is built on every call, which is how a changed value reaches the screen.
        optionList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "value"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built in array order with no header, so the list position indexes both options
        // and titles directly.
        final CameraOption option = options[position];
        new AlertDialog.Builder(this)
                .setTitle(titles[position])
                .setItems(option.getDisplayTexts(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        option.setValueAt(which);
                        // Rebuilds the rows so the second line shows the value just set.
                        showOptions();
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        // The view id is checked even though the back button is the only view given this listener.
        if (view.getId() == R.id.camerasetting_back) {
            // SettingActivity finished itself when it opened this screen, so back starts it again
            // and closes this one.
            startActivity(new Intent(this, SettingActivity.class));
            finish();
        }
    }
}
