/*
 * Applies a colour balance to the image on the GPU, with separate red, green and blue shifts for
 * shadows, midtones and highlights. The constructor normalizes the nine shifts once and stores
 * them as offsets. onInit looks up the matching uniform locations, and onDraw uploads the offsets
 * on each draw, so onInit must run before onDraw. In the shader, each channel is adjusted through
 * lookups in three extra textures, one per tone range.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class ColorBalanceFilter extends BaseGlFilter {

  /**
   * GL uniform locations for the nine int shift uniforms. onInit fills them; until then they hold
   * Java's default 0.
   */
  private int shadowRShiftLocation;
  private int shadowGShiftLocation;
  private int shadowBShiftLocation;
  private int midRShiftLocation;
  private int midGShiftLocation;
  private int midBShiftLocation;
  private int highlightRShiftLocation;
  private int highlightGShiftLocation;
  private int highlightBShiftLocation;

  /**
   * Normalized shifts, computed once in the constructor and uploaded unchanged on every draw.
   * Shadow offsets are never above 0, highlight offsets never below 0, and the largest and
   * smallest midtone offsets are mirrored around zero.
   */
  private int shadowROffset;
  private int shadowGOffset;
  private int shadowBOffset;
  private int midROffset;
  private int midGOffset;
  private int midBOffset;
  private int highlightROffset;
  private int highlightGOffset;
  private int highlightBOffset;

  public ColorBalanceFilter(final int shadowRShift, final int shadowGShift, final int shadowBShift,
      final int midRShift, final int midGShift, final int midBShift, final int highlightRShift,
      final int highlightGShift, final int highlightBShift) {
    // The shader turns each int uniform s into a lookup coordinate (s+100)/200, so -100 gives 0.0,
    // 0 gives 0.5 and 100 gives 1.0. pixel_cb reads the green channel of textures 2, 3 and 4 at
    // (channel value, that coordinate) and subtracts a fixed constant per tone. It then adds the
    // three results to the channel and clamps to [0,1]; alpha is always written as 1.0.
    super(
        "precision highp float;"
            + "varying highp vec2 textureCoordinate;\n "
            + "varying highp vec2 textureCoordinate2;\n "
            + "varying highp vec2 textureCoordinate3;\n "
            + "varying highp vec2 textureCoordinate4;\n"
            + "\n "
            + "uniform sampler2D inputImageTexture;\n "
            + "uniform sampler2D inputImageTexture2;\n "
            + "uniform sampler2D inputImageTexture3;\n "
            + "uniform sampler2D inputImageTexture4;\n "
            + "uniform int shadowShiftR;\n"
            + " uniform int shadowShiftG;\n"
            + " uniform int shadowShiftB;\n"
            + " uniform int midShiftR;\n"
            + " uniform int midShiftG;\n"
            + " uniform int midShiftB;\n"
            + " uniform int highlightShiftR;\n"
            + " uniform int highlightShiftG;\n"
            + " uniform int highlightShiftB;\n"
            + "highp float adjust(sampler2D map, highp float val, highp float shift)\n"
            + "{\n"
            + "   highp vec2 mapIdx = vec2(val,shift);\n"
            + "   highp vec4 value = texture2D(map, mapIdx);\n"
            + "   return value.g;\n"
            + "}\n"
            + "highp float pixel_cb(highp float val,"
            + "highp float sshift,"
            + "highp float mshift,"
            + "highp float hshift){\n"
            + "    highp float shadow;\n"
            + "    highp float midtone;\n"
            + "    highp float highlight;\n"
            + "    highp float value;\n"
            + "    shadow = adjust(inputImageTexture2,val,sshift);\n"
            + "    midtone = adjust(inputImageTexture3,val,mshift);\n"
            + "    highlight = adjust(inputImageTexture4,val,hshift);\n"
            + "    shadow = shadow - 0.392156;\n"
            + "    midtone = midtone - 0.125490;\n"
            + "    highlight = highlight - 0.282352;\n"
            + "    value = val +shadow + midtone +highlight;\n"
            + "    value = clamp(value,0.0,1.0);\n"
            + "    return value;\n"
            + "}\n "
            + "\n "
            + "void main()\n "
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float r = textureColor.r;\n"
            + "    highp float g = textureColor.g;\n"
            + "    highp float b = textureColor.b;\n"
            + "    highp float shadowRIndex = float(shadowShiftR);\n"
            + "    shadowRIndex = (shadowRIndex+100.0)/200.0;\n"
            + "    highp float mintoneRIndex = float(midShiftR);\n"
            + "    mintoneRIndex = (mintoneRIndex+100.0)/200.0;\n"
            + "    highp float highlightRIndex= float(highlightShiftR);\n"
            + "    highlightRIndex = (highlightRIndex+100.0)/200.0;\n"
            + "    highp float shadowGIndex= float(shadowShiftG);\n"
            + "    shadowGIndex = (shadowGIndex+100.0)/200.0;\n"
            + "    highp float mintoneGIndex= float(midShiftG);\n"
            + "    mintoneGIndex = (mintoneGIndex+100.0)/200.0;\n"
            + "    highp float highlightGIndex= float(highlightShiftG);\n"
            + "    highlightGIndex = (highlightGIndex+100.0)/200.0;\n"
            + "    highp float shadowBIndex= float(shadowShiftB);\n"
            + "    shadowBIndex = (shadowBIndex+100.0)/200.0;\n"
            + "    highp float mintoneBIndex= float(midShiftB);\n"
            + "    mintoneBIndex = (mintoneBIndex+100.0)/200.0;\n"
            + "    highp float highlightBIndex= float(highlightShiftB);\n"
            + "    highlightBIndex = (highlightBIndex+100.0)/200.0;\n"
            + "    float outR = pixel_cb(r,shadowRIndex,mintoneRIndex,highlightRIndex);\n"
            + "    float outG = pixel_cb(g,shadowGIndex,mintoneGIndex,highlightGIndex);\n"
            + "    float outB = pixel_cb(b,shadowBIndex,mintoneBIndex,highlightBIndex);\n"
            + "    gl_FragColor = vec4(outR,outG,outB,1.0);\n"
            + " }");

    // Working copies of the arguments, since the parameters are final and the normalization below
    // rewrites each value.
    int originalShadowRShift = shadowRShift;
    int originalShadowGShift = shadowGShift;
    int originalShadowBShift = shadowBShift;
    int originalMidRShift = midRShift;
    int originalMidGShift = midGShift;
    int originalMidBShift = midBShift;
    int originalHighlightRShift = highlightRShift;
    int originalHighlightGShift = highlightGShift;
    int originalHighlightBShift = highlightBShift;

    // Midtones are first shifted so that the smallest becomes 0; for example (10, 30, 20) becomes
    // (0, 20, 10).
    int minMid = Math.min(Math.min(originalMidRShift, originalMidGShift), originalMidBShift);
    int maxMid;
    originalMidRShift = originalMidRShift - minMid;
    originalMidGShift = originalMidGShift - minMid;
    originalMidBShift = originalMidBShift - minMid;

    // maxMid:=comps[MaxMidIdx];
    // midMid:=comps[MidMidIdx];
    // minMid:=comps[MinMidIdx];
    int maxMidIdx, minMidIdx, midMidIdx;
    // Ranks the shifted midtones. R against G sets the first max and min, and a tie makes G the
    // max and R the min; B may then replace either. The max and min indices can never be equal,
    // because B cannot be both above the max and below the min.
    if (originalMidRShift > originalMidGShift) {
      maxMidIdx = 0;
      maxMid = originalMidRShift;
      minMidIdx = 1;
      minMid = originalMidGShift;

    } else {
      maxMidIdx = 1;
      maxMid = originalMidGShift;
      minMidIdx = 0;
      minMid = originalMidRShift;
    }

    if (maxMid < originalMidBShift) {
      maxMidIdx = 2;
      maxMid = originalMidBShift;
    }

    if (minMid > originalMidBShift) {
      minMidIdx = 2;
      minMid = originalMidBShift;
    }

    // The indices 0, 1 and 2 sum to 3, so subtracting max and min leaves the middle channel;
    // midMid is found the same way from the values. For (0, 20, 10), G=20 is the max, R=0 the min
    // and B=10 the middle. When all three are equal, G is the max, R the min and B the middle.
    midMidIdx = 3 - maxMidIdx - minMidIdx;
    int midMid = originalMidRShift + originalMidBShift + originalMidGShift - maxMid - minMid;

    // The smallest channel becomes -maxMid and the middle one 2*midMid - maxMid, while the largest
    // keeps maxMid. So (0, 20, 10) ends as (-20, 20, 0).
    if (minMidIdx == 0) {
      originalMidRShift = -maxMid;
    } else if (minMidIdx == 1) {
      originalMidGShift = -maxMid;
    } else if (minMidIdx == 2) {
      originalMidBShift = -maxMid;
    }

    if (midMidIdx == 0) {
      originalMidRShift = 2 * midMid - maxMid;
    } else if (midMidIdx == 1) {
      originalMidGShift = 2 * midMid - maxMid;
    } else if (midMidIdx == 2) {
      originalMidBShift = 2 * midMid - maxMid;
    }

    int maxS;

    maxS = Math.max(Math.max(originalShadowRShift, originalShadowGShift), originalShadowBShift);

    // Shadows are taken relative to their largest shift, highlights relative to their smallest.
    int minH = Math.min(Math.min(originalHighlightRShift, originalHighlightGShift), originalHighlightBShift);
    // Example: shadows (5, -3, 0) give maxS 5 and offsets (0, -8, -5); highlights (2, 7, 4) give
    // minH 2 and offsets (0, 5, 2).
    originalShadowRShift = originalShadowRShift - maxS;
    originalShadowGShift = originalShadowGShift - maxS;
    originalShadowBShift = originalShadowBShift - maxS;
    originalHighlightRShift = originalHighlightRShift - minH;
    originalHighlightGShift = originalHighlightGShift - minH;
    originalHighlightBShift = originalHighlightBShift - minH;

    shadowROffset = originalShadowRShift;
    shadowGOffset = originalShadowGShift;
    shadowBOffset = originalShadowBShift;
    midROffset = originalMidRShift;
    midGOffset = originalMidGShift;
    midBOffset = originalMidBShift;
    highlightROffset = originalHighlightRShift;
    highlightGOffset = originalHighlightGShift;
    highlightBOffset = originalHighlightBShift;
  }

  /**
   * Reads the locations after super.onInit() returns, using names that must match the uniform
   * declarations in the shader string. glGetUniformLocation returns -1 for a name that is not an
   * active uniform.
   */
  @Override
  public final void onInit() {
    super.onInit();
    shadowRShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shadowShiftR");
    shadowGShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shadowShiftG");
    shadowBShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shadowShiftB");
    midRShiftLocation = GLES20.glGetUniformLocation(getProgram(), "midShiftR");
    midGShiftLocation = GLES20.glGetUniformLocation(getProgram(), "midShiftG");
    midBShiftLocation = GLES20.glGetUniformLocation(getProgram(), "midShiftB");
    highlightRShiftLocation = GLES20.glGetUniformLocation(getProgram(), "highlightShiftR");
    highlightGShiftLocation = GLES20.glGetUniformLocation(getProgram(), "highlightShiftG");
    highlightBShiftLocation = GLES20.glGetUniformLocation(getProgram(), "highlightShiftB");
  }

  /**
   * Re-sends all nine offsets after the base draw setup. Nothing in this class changes them after
   * construction, so each draw uploads the same values.
   */
  @Override
  public final void onDraw() {
    super.onDraw();
    setInteger(shadowRShiftLocation, shadowROffset);
    setInteger(shadowGShiftLocation, shadowGOffset);
    setInteger(shadowBShiftLocation, shadowBOffset);
    setInteger(midRShiftLocation, midROffset);
    setInteger(midGShiftLocation, midGOffset);
    setInteger(midBShiftLocation, midBOffset);
    setInteger(highlightRShiftLocation, highlightROffset);
    setInteger(highlightGShiftLocation, highlightGOffset);
    setInteger(highlightBShiftLocation, highlightBOffset);
  }
}
