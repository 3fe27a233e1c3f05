package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the image editor library's EditImageActivity (the library is not available here).
 * A plain screen that shows the picture it was given; its save button writes the picture to the
 * output path and returns RESULT_OK with both paths. No editing tools.
 */
public class EditImageActivity extends Activity {
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";

    private String filePath;
    private String outputPath;

    /** Opens the editor on editImagePath; the result comes back under requestCode. */
    public static void start(Activity context, String editImagePath, String outputPath, int requestCode) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(FILE_PATH, editImagePath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(FILE_PATH);
        outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(filePath));
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    /**
     * Copies the input file's bytes unchanged to outputPath, so the returned picture is identical
     * to the one given, whereas the library's editor writes out the edited picture.
     */
    private void save() {
        try {
            InputStream in = new FileInputStream(filePath);
            OutputStream out = new FileOutputStream(outputPath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("EditImageActivity", "save failed", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra(FILE_PATH, filePath);
        data.putExtra(EXTRA_OUTPUT, outputPath);
        setResult(RESULT_OK, data);
        finish();
    }
}
