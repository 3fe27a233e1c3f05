/*
 * Warms or cools the image on the GPU. The shader converts each pixel to a luma/chroma triple and
 * adds a fixed chroma vector scaled by the temperature and by a hump over luma, then converts
 * back. An int flag picks an axis: one half of the frame gets the shift with one sign and the
 * other half with the opposite sign, blended across a band in the middle. onInit looks up the two
 * uniform locations and onDraw uploads them, so onInit must run first.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class TemperatureFilter extends BaseFilter {

  private int temperatureLocation;
  /**
   * Signed strength. The shader skips all adjustment when |temperature| is 0.01 or less, and the
   * sign picks which of two fixed chroma vectors is added.
   */
  private float temperature = 0;
  private int flagLocation;
  /**
   * Flag 0 splits the frame by y and flag 1 by x; flags 2 and 3 do the same with the sign
   * reversed. Any other value leaves colours unadjusted before the final clamp.
   */
  private int flag = 0;
  /**
   * adjustTemperature scales its shift by sin(luma*pi), which is 0 at black and white and 1 at
   * luma 0.5, so midtones move most. In the band from 0.45 to 0.55, mix weights the two opposite
   * shifts by (coord-0.45)*10; at 0.5 that is 0.5, an even blend. The result is clamped to [0,1].
   */
  public TemperatureFilter() {
    super(
        "precision mediump float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform int flag;\n"
            + " uniform float temperature;\n"
            + " float getLuma(vec3 rgbP) {\n"
            + "     return  (0.299 * rgbP.r) +\n"
            + "     (0.587 * rgbP.g) +\n"
            + "     (0.114 * rgbP.b);\n"
            + " }\n"
            + " vec3 rgbToYuv(vec3 inP) {\n"
            + "     vec3 outP;\n"
            + "     outP.r = getLuma(inP);\n"
            + "     outP.g = (1.0/1.772)*(inP.b - outP.r);\n"
            + "     outP.b = (1.0/1.402)*(inP.r - outP.r);\n"
            + "     return outP;\n"
            + " }\n"
            + "\n"
            + " vec3 yuvToRgb(vec3 inP) {\n"
            + "     float y = inP.r;\n"
            + "     float u = inP.g;\n"
            + "     float v = inP.b;\n"
            + "     vec3 outP;\n"
            + "     outP.r = 1.402 * v + y;\n"
            + "     outP.g = (y - (0.299 * 1.402 / 0.587) * v -\n"
            + "               (0.114 * 1.772 / 0.587) * u);\n"
            + "     outP.b = 1.772 * u + y;\n"
            + "     return outP;\n"
            + " }\n"
            + " vec3 adjustTemperature(float tempDelta, vec3 inRgb) {\n"
            + "     vec3 yuvVec;\n"
            + "\n"
            + "     if (tempDelta > 0.0 ) {\n"
            + "         yuvVec =  vec3(0.1765, -0.1255, 0.0902);\n"
            + "     } else {\n"
            + "         yuvVec = -vec3(0.0588,  0.1569, -0.1255);\n"
            + "     }\n"
            + "     vec3 yuvColor = rgbToYuv(inRgb);\n"
            + "\n"
            + "     float luma = yuvColor.r;\n"
            + "\n"
            + "     float curveScale = sin(luma * 3.14159); // a hump\n"
            + "\n"
            + "     yuvColor += 0.375 * tempDelta * curveScale * yuvVec;\n"
            + "     inRgb = yuvToRgb(yuvColor);\n"
            + "     return inRgb;\n"
            + " }\n"
            + " void main() {\n"
            + "     highp vec2 vectmp;\n"
            + "     \tvectmp.x = textureCoordinate.x;\n"
            + "     \tvectmp.y = textureCoordinate.y;\n"
            + "     vec4 texel = texture2D(inputImageTexture, vectmp);\n"
            + "     const float TOOL_ON_EPSILON = 0.01;     vec3 rgb1,rgb2,alphaTmp;\n"
            + "     \n"
            + "     if (abs(temperature)>TOOL_ON_EPSILON)\n"
            + "     {\n"
            + "\t  \tif(flag == 0)\n"
            + "    \t{\n"
            + "         if(vectmp.y<0.45)\n"
            + "           texel.rgb=adjustTemperature(temperature,texel.rgb);\n"
            + "         else if(vectmp.y>0.55)\n"
            + "           texel.rgb=adjustTemperature(-temperature,texel.rgb);\n"
            + "         else\n"
            + "          {\n"
            + "           rgb1 = adjustTemperature(temperature,texel.rgb);\n"
            + "           rgb2 = adjustTemperature(-temperature,texel.rgb);\n"
            + "\t\t\talphaTmp = vec3((vectmp.y-0.45)*10.0);\n"
            + ";           texel.rgb = mix(rgb1,rgb2,alphaTmp);\n"
            + "         }\n"
            + "       }\n"
            + "\t  \telse if(flag == 1)\n"
            + "    \t{\n"
            + "         if(vectmp.x<0.45)\n"
            + "           texel.rgb=adjustTemperature(temperature,texel.rgb);\n"
            + "         else if(vectmp.x>0.55)\n"
            + "           texel.rgb=adjustTemperature(-temperature,texel.rgb);\n"
            + "         else\n"
            + "          {\n"
            + "           rgb1 = adjustTemperature(temperature,texel.rgb);\n"
            + "           rgb2 = adjustTemperature(-temperature,texel.rgb);\n"
            + "\t\t\talphaTmp = vec3((vectmp.x-0.45)*10.0);\n"
            + ";           texel.rgb = mix(rgb1,rgb2,alphaTmp);\n"
            + "         }\n"
            + "       }\n"
            + "\t\telse if(flag == 2)\n"
            + "    \t{\n"
            + "\t\t  float temperature1 = (-temperature);\n"
            + "         if(vectmp.y<0.45)\n"
            + "           texel.rgb=adjustTemperature(temperature1,texel.rgb);\n"
            + "         else if(vectmp.y>0.55)\n"
            + "           texel.rgb=adjustTemperature(-temperature1,texel.rgb);\n"
            + "         else\n"
            + "          {\n"
            + "           rgb1 = adjustTemperature(temperature1,texel.rgb);\n"
            + "           rgb2 = adjustTemperature(-temperature1,texel.rgb);\n"
            + "\t\t\talphaTmp = vec3((vectmp.y-0.45)*10.0);\n"
            + ";           texel.rgb = mix(rgb1,rgb2,alphaTmp);\n"
            + "         }\n"
            + "       }\n"
            + "\t  \telse if(flag == 3)\n"
            + "    \t{\n"
            + "\t\t  float temperature1 = (-temperature);\n"
            + "         if(vectmp.x<0.45)\n"
            + "           texel.rgb=adjustTemperature(temperature1,texel.rgb);\n"
            + "         else if(vectmp.x>0.55)\n"
            + "           texel.rgb=adjustTemperature(-temperature1,texel.rgb);\n"
            + "         else\n"
            + "          {\n"
            + "           rgb1 = adjustTemperature(temperature1,texel.rgb);\n"
            + "           rgb2 = adjustTemperature(-temperature1,texel.rgb);\n"
            + "\t\t\talphaTmp = vec3((vectmp.x-0.45)*10.0);\n"
            + ";           texel.rgb = mix(rgb1,rgb2,alphaTmp);\n"
            + "         }\n"
            + "       }\n"
            + "     }\n"
            + "     \n"
            + "     gl_FragColor=clamp(texel,0.0,1.0);\n"
            + "    }");
    // Replaces the 0 initializer, so the filter is active because 2.0 > 0.01. At luma 0.5 the
    // added chroma is 0.375*2*1 = 0.75 times the chosen vector, e.g. (0.132, -0.094, 0.068) for
    // the positive one.
    temperature = 2.0f;
  }

  /**
   * Locations are read after super.onInit() returns, using names that match the shader's uniform
   * declarations.
   */
  @Override
  public final void onInit() {
    super.onInit();
    flagLocation = GLES20.glGetUniformLocation(getProgram(), "flag");
    temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
  }

  /**
   * Uploads flag as an int and temperature as a float after the base draw setup. Both are only set
   * at construction, so each draw sends flag 0 and temperature 2.0.
   */
  @Override
  public final void onDraw() {
    super.onDraw();
    setInteger(flagLocation,flag);
    setFloat(temperatureLocation, temperature);
  }
}
