/*
 * Fragment shader that remaps each colour channel through a second texture. The channel value is
 * the lookup's y and the pixel's vertical coordinate is its x, so the curve can change from top to
 * bottom. For example, red 0.25 at y 0.5 becomes the red of the curve texel at (0.5, 0.25); alpha
 * is forced to 1.
 */
package com.meltavex.filter;

public class ToneCurveFilter extends SecondTextureFilter {
    public ToneCurveFilter() {
        super("precision highp float;\n"+
                       " varying vec2 textureCoordinate;\n"+
                       " uniform sampler2D inputImageTexture;\n"+
                       " uniform sampler2D inputImageTexture2;\n"+
                       " \n"+
                       " void main()\n"+
                       " {\n"+
                       "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                       "     highp vec4 textureColor2;\n"+
                       "     textureColor2.r = texture2D(inputImageTexture2, vec2(textureCoordinate.y,textureColor.r)).r;\n"+
                       "     textureColor2.g = texture2D(inputImageTexture2, vec2(textureCoordinate.y,textureColor.g)).g;\n"+
                       "     textureColor2.b = texture2D(inputImageTexture2, vec2(textureCoordinate.y,textureColor.b)).b;\n"+
                       "     \n"+
                       "     gl_FragColor = vec4(textureColor2.rgb,1.0);\n"+
                " }\n");
    }
}
