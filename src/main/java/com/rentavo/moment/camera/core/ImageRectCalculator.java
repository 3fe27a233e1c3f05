package com.rentavo.moment.camera.core;

import android.graphics.Rect;

public class ImageRectCalculator {

    /**
     * Fits a dw x dh image into a ww x wh window and centers it. For example, a 200x100 image in a
     * 400x400 window gives Rect(0,100,400,300).
     */
    public static Rect fitRect(int dw, int dh, int ww, int wh) {
        int left = 0;
        int top = 0;
        int right = ww;
        int bot = wh;
        new Rect();

        // choose a suitable dimension
        if ((ww * dh) < (dw * wh))//窗口比图像长，就用宽度
        {
            // decrease height to make aspect ratio correctly.
            bot = wh - (ww * dh / dw);
            bot /= 2;
            top += bot;
            bot = wh - bot;
        } else if ((ww * dh) > (dw * wh))//窗口比图像宽，就用高度
        {
            // decrease width to make aspect ratio correctly.
            right = ww - (wh * dw / dh);
            right /= 2;
            left += right;
            right = ww - right;
        }
        return new Rect(left, top, right, bot);

    }
}
