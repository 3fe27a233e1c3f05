/*
 * Grayscale dilation filter: for each output pixel it reads the red channel of the input at the
 * center and at one to four steps either way along a single offset, then writes the largest of
 * those nine values to R, G and B with alpha 1. The offset is one texel in x and one texel in y,
 * taken from the frame size given at construction, so the nine samples lie on a diagonal line.
 * onInit looks up the two offset uniforms, and onDraw recomputes and sets them on each draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class DilationFilter extends BaseFilter
{
    /**
     * Uniform location for texelWidthOffset, or -1 if the linked program has no such active
     * uniform.
     */
    private int texelWidthLocation;
    private float texelWidth;
    private int texelHeightLocation;
    private float texelHeight;

    /**
     * Frame size is fixed at construction and only read in onDraw, so a different output size
     * needs a new filter.
     */
    private int frameWidth;
    private int frameHeight;

    public DilationFilter(int width, int height)
    {
        // The vertex shader works out all nine sample coordinates, and the outer samples use
        // offset times 2, 3 and 4. The fragment shader only fetches and compares. Coordinates
        // pushed past 0 or 1 near the edges are resolved by the texture's wrap mode.
        super("attribute vec4 position;\n" +
                        " attribute vec2 inputTextureCoordinate;\n" +
                        " \n" +
                        " uniform float texelWidthOffset;\n" +
                        " uniform float texelHeightOffset;\n" +
                        " \n" +
                        " varying vec2 centerTextureCoordinate;\n" +
                        " varying vec2 oneStepPositiveTextureCoordinate;\n" +
                        " varying vec2 oneStepNegativeTextureCoordinate;\n" +
                        " varying vec2 twoStepsPositiveTextureCoordinate;\n" +
                        " varying vec2 twoStepsNegativeTextureCoordinate;\n" +
                        " varying vec2 threeStepsPositiveTextureCoordinate;\n" +
                        " varying vec2 threeStepsNegativeTextureCoordinate;\n" +
                        " varying vec2 fourStepsPositiveTextureCoordinate;\n" +
                        " varying vec2 fourStepsNegativeTextureCoordinate;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     gl_Position = position;\n" +
                        "     \n" +
                        "     vec2 offset = vec2(texelWidthOffset, texelHeightOffset);\n" +
                        "     \n" +
                        "     centerTextureCoordinate = inputTextureCoordinate;\n" +
                        "     oneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;\n" +
                        "     oneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;\n" +
                        "     twoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);\n" +
                        "     twoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);\n" +
                        "     threeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);\n" +
                        "     threeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);\n" +
                        "     fourStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 4.0);\n" +
                        "     fourStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 4.0);\n" +
                        " }\n",

                " precision lowp float;\n" +
                        " \n" +
                        " varying vec2 centerTextureCoordinate;\n" +
                        " varying vec2 oneStepPositiveTextureCoordinate;\n" +
                        " varying vec2 oneStepNegativeTextureCoordinate;\n" +
                        " varying vec2 twoStepsPositiveTextureCoordinate;\n" +
                        " varying vec2 twoStepsNegativeTextureCoordinate;\n" +
                        " varying vec2 threeStepsPositiveTextureCoordinate;\n" +
                        " varying vec2 threeStepsNegativeTextureCoordinate;\n" +
                        " varying vec2 fourStepsPositiveTextureCoordinate;\n" +
                        " varying vec2 fourStepsNegativeTextureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     float centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate).r;\n" +
                        "     float oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate).r;\n" +
                        "     float oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate).r;\n" +
                        "     float twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate).r;\n" +
                        "     float twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate).r;\n" +
                        "     float threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate).r;\n" +
                        "     float threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate).r;\n" +
                        "     float fourStepsPositiveIntensity = texture2D(inputImageTexture, fourStepsPositiveTextureCoordinate).r;\n" +
                        "     float fourStepsNegativeIntensity = texture2D(inputImageTexture, fourStepsNegativeTextureCoordinate).r;\n" +
                        "     \n" +
                        "     lowp float maxValue = max(centerIntensity, oneStepPositiveIntensity);\n" +
                        "     maxValue = max(maxValue, oneStepNegativeIntensity);\n" +
                        "     maxValue = max(maxValue, twoStepsPositiveIntensity);\n" +
                        "     maxValue = max(maxValue, twoStepsNegativeIntensity);\n" +
                        "     maxValue = max(maxValue, threeStepsPositiveIntensity);\n" +
                        "     maxValue = max(maxValue, threeStepsNegativeIntensity);\n" +
                        "     maxValue = max(maxValue, fourStepsPositiveIntensity);\n" +
                        "     maxValue = max(maxValue, fourStepsNegativeIntensity);\n" +
                        "     \n" +
                        "     gl_FragColor = vec4(vec3(maxValue), 1.0);\n" +
                        " }\n"
        );

        // Kept as ints here; onDraw does the division into float texel steps.
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Both names must match the uniforms declared in the vertex shader above. A mismatch
        // leaves the location at -1, and setting a uniform at -1 is silently ignored by GL.
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    }

    @Override
    public final void onDraw() {
        super.onDraw();
        // Example: a 720x1280 frame gives texelWidth 1/720 ≈ 0.00139 and texelHeight 1/1280 ≈
        // 0.00078, so the outermost samples sit about 0.0056 and 0.0031 from the center. A zero
        // dimension yields float Infinity rather than an exception.
        texelWidth = 1.0f / frameWidth;
        texelHeight = 1.0f / frameHeight;

        // Uses the locations found in onInit. If onInit has not run, both fields are still 0,
        // which is a valid location number for some other uniform.
        setFloat(texelWidthLocation, texelWidth);
        setFloat(texelHeightLocation, texelHeight);
    }
}
