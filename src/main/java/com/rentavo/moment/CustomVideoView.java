/*
 * VideoView that takes the size its parent offers, while key presses and prepared listeners go
 * straight through to VideoView.
 */
package com.rentavo.moment;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class CustomVideoView extends VideoView{
	
	
	
	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs	, defStyle);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
	 * AT_MOST 1080×720 measures 1080×720 whatever the video's aspect.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置宽高为默认大小
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(l);
	}
	
}
