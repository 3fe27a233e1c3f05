/*
 * Mirror filter: its fragment shader reflects one half of the input image onto the other, and the
 * uniform flag picks which half and which axis. onInit looks up the flag's location, and onDraw
 * sends the flag field on each draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class FlipFilter extends BaseFilter
{
   private int flagLocation;
   /**
    * 0 keeps the right half (x > 0.5) and mirrors it onto the left, 1 keeps y ≤ 0.5, 2 keeps x ≤
    * 0.5 and 3 keeps y > 0.5. Any other value samples unchanged. Example: with 0, x = 0.2 samples
    * x = 0.8.
    */
   private int flag = 0;

   public FlipFilter()
   {
      // The byte argument is ignored, and both constructors build the same shader.
      this((byte) 0);
   }

   public FlipFilter(byte unused)
   {
      super(
              " varying highp vec2 textureCoordinate;\n" +
              " uniform sampler2D inputImageTexture;\n" +
              " uniform int flag;\n" +
              " \n" +
              " void main()\n" +
              " {\n" +
              "     highp vec2 vectmp;\n" +
              "     \tvectmp.x = textureCoordinate.x;\n" +
              "     \tvectmp.y = textureCoordinate.y;\n" +
              "\t  if(flag == 0)\n" +
              "\t  {\n" +
              "\t  if(vectmp.x>0.5)\n" +
              "\t\tvectmp.x = vectmp.x;\n" +
              "\t  else \n" +
              "\t\tvectmp.x = 1.0 - vectmp.x;\n" +
              "     vectmp.y = vectmp.y;\n" +
              " }\n" +
              "if(flag == 1)\n" +
              "{\n" +
              "\t  if(vectmp.y>0.5)\n" +
              "\t\tvectmp.y = 1.0 - vectmp.y;\n" +
              "\t  else \n" +
              "\t\tvectmp.y = vectmp.y;\n" +
              "     vectmp.x = vectmp.x;\n" +
              "}\n" +
              "if(flag == 2)\n" +
              "{\n" +
              "\t  if(vectmp.x>0.5)\n" +
              "\t\tvectmp.x = 1.0 - vectmp.x;\n" +
              "\t  else \n" +
              "\t\tvectmp.x = vectmp.x;\n" +
              "     vectmp.y = vectmp.y;\n" +
              "}\n" +
              "if(flag == 3)\n" +
              "{\n" +
              "\t  if(vectmp.y>0.5)\n" +
              "\t\tvectmp.y = vectmp.y;\n" +
              "\t  else \n" +
              "\t\tvectmp.y = 1.0 - vectmp.y;\n" +
              "     vectmp.x = vectmp.x;\n" +
              "}\n" +
              "     lowp vec4 textureColor = texture2D(inputImageTexture, vectmp);\n" +
              "     gl_FragColor = textureColor;\n" +
              " }"
      );
   }

   @Override
   public final void onInit() {
      super.onInit();
      flagLocation = GLES20.glGetUniformLocation(getProgram(), "flag");
   }

   @Override
   public final void onDraw()
   {
      super.onDraw();
      setInteger(flagLocation, flag);
   }

}
