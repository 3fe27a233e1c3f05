package com.rentavo.moment.SimToo_MAVLink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A class to display a scatter plot of values.
 */
public class ScatterPlot extends View {

    private final RectF ovalRect = new RectF();

    private Paint axisPaint;
    private Paint pointPaint;
    private Paint centerPaint;
    private Paint ovalPaint;
    private Paint textPaint;

    /**
     * Flat x,y pairs, so the list must hold an even count or the loop reads past the end.
     */
    private ArrayList<Float> values = new ArrayList<Float>();    // x,y coordinants

    /**
     * The first two values are the centre, and the bias values become the oval's half-width and
     * half-height.
     */
    private int[] highlight;    // x,y,bias-x,bias-y
    private String title = "";

    private float centerX;
    private float centerY;
    private float scaleFactor;

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ScatterPlot(Context context, AttributeSet attrs) {
        super(context, attrs);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.GRAY);

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(3L);

        centerPaint = new Paint(pointPaint);
        centerPaint.setColor(Color.RED);

        ovalPaint = new Paint(pointPaint);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setColor(Color.BLUE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(20);
        textPaint.setColor(Color.WHITE);
	}

	/**
	 * Example: a 400x300 view gives centre (200,150) and scaleFactor 150, so x=1000 maps to 350px.
	 */
	private int scaleX(float x) {
        return (int) (scaleValue(x) + centerX);
	}

    /**
     * Screen y grows downward, so the value is subtracted. y=500 in that view maps to 150-75=75px.
     */
    private int scaleY(float y) {
        return (int) (centerY - scaleValue(y));
    }

    /**
     * Maps -1000..1000 onto ±scaleFactor, which is half the shorter side, so the plot stays
     * square.
     */
    private float scaleValue(float v) {
        // Assuming the largest range we're measuring is -1000 ... 1000;
        return scaleFactor * 0.001F * v;
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = this.centerX;
        float centerY = this.centerY;
        float endX = 0;
        float endY = 0;

        canvas.drawText(title, 0, textPaint.getTextSize(), textPaint);

        // Y axis
        canvas.drawLine(centerX, 0, centerX, 2F * centerY, axisPaint);

        // X axis
        canvas.drawLine(0, centerY, 2F * centerX, centerY, axisPaint);

        final int size = values.size();

        for (int i = 0; i < size; i += 2) {
            float x = values.get(i + 0);
            float y = values.get(i + 1);

            endX = scaleX(x);
            endY = scaleY(y);

            canvas.drawPoint(endX, endY, pointPaint);
        }

        // Marks the last plotted point. With no points it sits at (0,0).
        canvas.drawCircle(endX, endY, 10, centerPaint);

        if (highlight != null) {
            float x = scaleX(highlight[0]);
            float y = scaleY(highlight[1]);
            int bx = (int) scaleValue(highlight[2]);
            int by = (int) scaleValue(highlight[3]);
            ovalRect.set(x - bx, y - by, x + bx, y + by);
            canvas.drawOval(ovalRect, ovalPaint);
        }
    }

    /**
     * This is called during layout when the size of this view has changed. If
     * you were just added to the view hierarchy, you're called with the old
     * values of 0.
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;

        // Take the smaller half-dimension so both axes share one scale.
        scaleFactor = (centerY > centerX) ? centerX : centerY;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }
}
