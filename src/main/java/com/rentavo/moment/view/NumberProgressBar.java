/*
 * Draws a progress line split into a reached part and an unreached part, with the percent text
 * between them. setProgress clamps the value and requests a redraw. onDraw derives every position
 * from the current size, padding and text width.
 */
package com.rentavo.moment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private int progress = 0;
    private Paint reachedPaint;
    private Paint unreachedPaint;
    private Paint textPaint;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        // Lines are 2dp thick and the text is 10sp, both scaled by the display metrics.
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.5 times the text size plus vertical padding, leaving room around the
        // label.
        int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The track leaves out the label's width so the label always fits. Example: with 200 px
        // inside the padding and a 30 px label, the track is 170 px. At 50% the reached line ends
        // 85 px in, the text spans 85 to 115, and the grey line runs 115 to 200.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float centerY = getHeight() / 2f;
        float reachedEnd = left + width * progress / MAX;
        // There is no reached line at 0%, and no unreached line at 100% (below), where either
        // would have zero length.
        if (progress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
        // centerY.
        canvas.drawText(text, reachedEnd, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        if (progress < MAX) {
            canvas.drawLine(reachedEnd + textWidth, centerY, left + width + textWidth, centerY, unreachedPaint);
        }
    }
}
