package com.ksyun.media.shortvideo.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Stand-in for the video SDK demo's EditActivity (the demo and its SDK are not available here).
 * A plain screen that shows the video it was given; no editing tools.
 */
public class EditActivity extends Activity {
    public static final String SRC_URL = "srcurl";

    public static void startActivity(Context context, String srcUrl) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SRC_URL, srcUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setVideoPath(getIntent().getStringExtra(SRC_URL));
    }
}
