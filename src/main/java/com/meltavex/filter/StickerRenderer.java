/*
 * Places sticker, background and mask layers over a camera preview for one frame, using
 * face-tracking results. updateLayers maps the current mode to a case, finds the layer type that
 * case needs by scanning the list from the end, and turns detector coordinates into fractions of
 * the preview. It then sends each layer rectangles, a rotation, anchor points and face buffers.
 * State kept between calls (the mirrored and flipped flags, orientation, disabled and four
 * reusable rect arrays) chooses which formula branch runs. leftRect and rightRect are filled at
 * the end of one call and read by case 1 on the next, so call order across frames matters.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.nio.IntBuffer;
import java.util.List;

/**
 * Holds placement state between frames. Most fields are package-visible, so code in
 * com.meltavex.filter sets the preview size, mirroring, the tracker and the sticker data directly
 * before calling updateLayers.
 */
public class StickerRenderer
{
    /**
     * Every detector coordinate is divided by one of these to become a fraction of the preview.
     * Both must be set to nonzero values before updateLayers runs; otherwise Java float division
     * yields infinite or NaN fractions that flow into every rect.
     */
    float previewWidth;
    float previewHeight;
    Context context;
    /**
     * updateLayers indexes StickerModeTable.ordinals with mode − 1, so when that method runs the
     * value must be at least 1 and inside the table. getMode returns it unmapped.
     */
    private int mode = Mode.NONE;
    /**
     * Any nonzero value closes the face layer with setIsOpen(0) in every face-sticker case of
     * updateLayers. Case 1, the background and mask passes do not read it.
     */
    private int disabled = 0;
    /**
     * Only 0 and 90 select branches in updateLayers. Any other value skips the
     * orientation-specific sizing, so stickerRect, leftRect and rightRect keep whatever they held
     * from earlier calls.
     */
    private int orientation;
    /**
     * Read only in case 1. There it shifts copies of the left and right background rects by 0.125
     * of the preview in opposite directions, with the direction set by mirrored.
     */
    private boolean flipped = false;
    private boolean initialized = false;
    /**
     * Each array holds four fractions of the preview. Index 3 and index 2 act as height and width,
     * one derived from the other through the layer's height/width ratio. Indices 0 and 1 act as
     * offsets. The arrays persist across calls, and mirrored branches pass stickerRect itself to
     * setHatRect rather than a new array.
     */
    float[] frontRect = new float[]{0, 0, 0,0};
    private float[] stickerRect = new float[]{0, 0, 0,0};
    /**
     * leftRect is written by the background pass and rightRect by the mask pass, both at the end
     * of updateLayers. Case 1 reads both before those passes run, so it applies the previous
     * call's values, or all zeros before any have been computed.
     */
    private float[] leftRect = new float[]{0, 0, 0,0};
    private float []rightRect=new float[]{0,0,0,0};
    boolean faceDetected = false;
    private int frameCount = 0;
    /**
     * updateLayers reads only phoneDirection from it: in case 1 a nonzero value hides the front
     * background layer.
     */
    FaceTracker faceTracker;
    /**
     * Source of per-frame face data. Camera direction gates every face case; getFaceIds fills face
     * layer buffers; getLandmarks, getWidth and getFaceCount scale stickers; getFaceRects,
     * getHeight, getOrientation and getPhoneDirection drive the background pass.
     */
    FaceData stickers;
    /**
     * Chooses the formula branch. When false, most cases reflect the horizontal offset as 1 − x −
     * width and resend the anchor point without the 1 − flip on x. disableMirror clears it.
     */
    boolean mirrored;
    /**
     * When true, updateLayers sizes the last BackgroundLayer from the face rects after the mode
     * switch, and stores the result in leftRect.
     */
    boolean useBackground = false;
    /** Stickers are placed on preview frames only while this is set. */
    boolean stickerEnabled = false;
    /**
     * Log tag taken from the class's simple name, used for the verbose frame-index and face-rect
     * log lines.
     */
    private final String tag = StickerRenderer.class.getSimpleName();

    /**
     * Built once per renderer at construction time and handed a reference back to that renderer.
     */
    private final Callback callback = new RendererCallback(this);
    int status;
    /**
     * Private, so instances come only from inside the class or through the byte-taking constructor
     * below.
     */
    private StickerRenderer(){}

    /**
     * Package-visible route to the private constructor. The byte argument is ignored, so only the
     * field initializers run and every flag starts at its default.
     */
    StickerRenderer(byte ignored) {
        this();
    }

    /**
     * Returns the instance held in InstanceHolder instead of building a new one, so all callers
     * share its mode, flags and rect arrays.
     */
    public static StickerRenderer getInstance()
    {
        return InstanceHolder.instance;
    }


    /**
     * Applies one frame's detection results to the layer list. leftResult serves as a face-present
     * signal, and in case 1 as a box: indices 0 and 2 are scaled by previewHeight, 1 and 3 by
     * previewWidth. rightResult is a flat array read at fixed indices, and the angle step reads up
     * to index 49, so it needs at least 50 entries. resFrameIdx only decides a log line in cases 4
     * and 5.
     */
    final void updateLayers(List layers, int[] leftResult, int[] rightResult,int resFrameIdx) {
        // Stays −1 unless case 1 finds a BackgroundLayer, and only case 1 reads it, once bgLayer
        // is known to be non-null.
        int background_pos=-1;
        int counter;
        BackgroundLayer bgLayer=null;
        FaceLayer faceLayer;
        // The mode is mapped through StickerModeTable.ordinals before branching. A mapped value
        // with no case here skips the switch, and only the background and mask passes below run.
        switch(StickerModeTable.ordinals[mode - 1])
            {
            case 1:
                // Scanning from the end finds the last BackgroundLayer. Its index serves as the
                // right layer, index − 2 as the left and index − 4 as the front. Those slots must
                // exist and hold BackgroundLayer objects, or the get or the cast throws.
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof BackgroundLayer)
                    {
                        background_pos=counter;
                        // the front layer sits four slots before the last background layer
                        bgLayer=(BackgroundLayer) layers.get(background_pos-4);
                        break;
                    }
                }

                // With no BackgroundLayer found, case 1 changes no visibility and no rect.
                if (bgLayer != null){
                    // Showing the front layer needs both a detector box and a positive camera
                    // direction; otherwise it is hidden for this frame.
                    if (leftResult != null && stickers.getCameraDirection() > 0) {
                        bgLayer.setVisible(1);// 可见
                        // Height is the box extent over previewHeight, and width follows from the
                        // layer's height/width ratio, corrected for the preview aspect. Example:
                        // leftResult[2] = 300, preview 720×1280, layer 200 high by 100 wide gives
                        // height 0.234375 and width 0.234375 × 2 × 1280/720 ≈ 0.833.
                        frontRect[3] = ((float) leftResult[2]) / previewHeight;
                        frontRect[2] = ((frontRect[3] * bgLayer.getHeight()) / bgLayer.getWidth()) * previewHeight / previewWidth;

                        // The two leftResult[3] terms cancel, so x equals 1 −
                        // leftResult[1]/previewWidth. y subtracts both the box start and its
                        // extent from 1. Example: leftResult[1] = 400 with previewWidth 720 gives
                        // x ≈ 0.444.
                        frontRect[0] = 1.0f - ((float) leftResult[1]) / previewWidth - ((float) leftResult[3]) / previewWidth + ((float) leftResult[3]) / previewWidth;
                        frontRect[1] = 1.0f - ((float) leftResult[0]) / previewHeight - ((float) leftResult[2]) / previewHeight;

                        // Non-mirrored reflects x again as 1 − x − boxWidth, which reduces to
                        // (leftResult[1] − leftResult[3])/previewWidth. With the numbers above and
                        // leftResult[3] = 100 that is ≈ 0.417. The mirrored branch passes
                        // frontRect itself.
                        if (!this.mirrored)
                        {
                            bgLayer.setRect(new float[]{1.0f - frontRect[0]- ((float)leftResult[3])/previewWidth, frontRect[1], frontRect[2], frontRect[3]});
                        }else{
                            bgLayer.setRect(frontRect);
                        }
                    } else {
                        bgLayer.setVisible(0);
                    }
                    // This check comes after the visibility choice, so a nonzero tracker phone
                    // direction hides the front layer even when a face box made it visible.
                    if (this.faceTracker.phoneDirection != 0){
                        bgLayer.setVisible(0);
                    }

                    // The left and right background layers receive leftRect and rightRect as left
                    // by an earlier call's background and mask passes, not anything derived from
                    // this frame's box.
                    BackgroundLayer leftBgLayer = (BackgroundLayer)layers.get(background_pos - 2);
                    BackgroundLayer rightBgLayer = (BackgroundLayer)layers.get(background_pos);
                    // Working on copies keeps the shift local. Editing leftRect and rightRect
                    // directly would add another 0.125 on every call while flipped stays true.
                    float[] leftrect = leftRect.clone();
                    float[] rightrect = rightRect.clone();
                    // Non-mirrored moves left right and right left by 0.125; mirrored does the
                    // reverse. When flipped is false the unchanged copies are set.
                    if (!this.mirrored){
                        if (this.flipped){
                            leftrect[0] = leftRect[0] + 0.125f;
                            rightrect[0] = rightRect[0] - 0.125f;
                        }
                    }else {
                        if (this.flipped){
                            leftrect[0] = leftRect[0] - 0.125f;
                            rightrect[0] = rightRect[0] + 0.125f;
                        }
                    }
                    leftBgLayer.setRect(leftrect);
                    rightBgLayer.setRect(rightrect);
                }
                 break;
            
            case 2:
                faceLayer=null;
                // As in every face case, the last FaceLayer in the list is the one updated. If
                // there is none, the case does nothing and control falls to the passes after the
                // switch.
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    // Gate order shared by the face cases. A nonzero disabled closes the layer.
                    // Then a null box or a non-positive camera direction closes it. Then empty
                    // face ids return from the whole method, which skips the background and mask
                    // passes for that call.
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){

                                return;
                            }else{
                                // Face ids go to the layer with getFaceCount and getWidth as its
                                // two size arguments, before any geometry is computed.
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());
                                // Each ratio divides a difference of odd-index values by the
                                // matching even-index difference, for the pairs (28,29)-(40,41),
                                // (44,45)-(48,49) and (12,13)-(18,19). The three are averaged into
                                // theta, which is negated when not mirrored. A zero denominator
                                // gives an infinite or NaN ratio under float rules, and that value
                                // passes into the average.
                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);
                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else{
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }
                                // The 180/3.1415926 scaling happens only in this debug log; the
                                // theta sent above is the unscaled average.
                                Log.d("Merry", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示

                                // Sticker height is 1.6 times the box extent over previewHeight,
                                // and width follows the face layer aspect. The offsets centre it
                                // on the point (rightResult[23], rightResult[22]), measured from
                                // the far edge: x = 1 − r23/previewWidth − width/2.
                                stickerRect[3] = ((float) 1.6f*leftResult[2]) / previewHeight;
                                stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                stickerRect[0] = 1.0f - ((float) rightResult[23]) / previewWidth - ((float) stickerRect[2]) / 2.f;
                                stickerRect[1] = 1.0f - ((float) rightResult[22]) / previewHeight - ((float) stickerRect[3]) / 2.f;

                                // The anchor is first sent flipped on both axes. The non-mirrored
                                // branch below sends it again with x not subtracted from 1.
                                faceLayer.setNostPts(new float[]{1.0f - ((float) rightResult[23]) / previewWidth, 1.0f - ((float) rightResult[22]) / previewHeight});
                                // Preview dimensions are resent with every anchor update, so they
                                // must be current when updateLayers runs.
                                faceLayer.setTexelWidth(previewWidth);
                                faceLayer.setTexelHeight(previewHeight);
                                // Non-mirrored reflects x as 1 − x − width. Example: r23 = 180,
                                // previewWidth 720 and width 0.4 give x = 1 − 0.25 − 0.2 = 0.55,
                                // reflected to 0.05, which centres the sticker on 0.25.
                                if (!this.mirrored){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{((float) rightResult[23]) / previewWidth, 1.0f - ((float) rightResult[22]) / previewHeight});
                                }else{
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
            case 5:
                faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            // Unlike the other face cases, this exits only the switch, so with
                            // empty face ids the background and mask passes still run.
                            if (faceids == null || faceids.length == 0)
                                break;

                            // Camera direction was checked to be positive above, so the modulo
                            // cannot divide by zero; its result only decides whether to log.
                            if (resFrameIdx % stickers.getCameraDirection() == 0)
                            {
                                Log.v(tag, "reset resFrameIdx  "+resFrameIdx+" stickers.getResTotalFrameNum() "+
                                        stickers.getCameraDirection());
                            }

                            if (faceids == null){
                                faceLayer.setIsOpen(0);
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());

                               float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                               float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                               float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                // Theta is negated when not mirrored or when mirrored at
                                // orientation 0, and positive when mirrored at 90. A mirrored
                                // renderer at any other orientation does not set theta this frame.
                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation == 0){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }

                                // Averages two groups of four points. The X values come from even
                                // indices 28–34 and 36–42, the Y values from odd indices 29–35 and
                                // 37–43. In the 90 branch the Y averages are divided by
                                // previewWidth and the X averages by previewHeight.
                                float midPointCenterX_Face1 = ((float)( rightResult[28]+rightResult[30]+rightResult[32]+ rightResult[34]))/4;
                                float midPointCenterY_Face1 = ((float)( rightResult[29]+rightResult[31]+rightResult[33]+rightResult[35]))/4;
                                float midPointCenterX_Face2 = ((float)( rightResult[36]+rightResult[38]+rightResult[40]+rightResult[42]))/4;
                                float midPointCenterY_Face2 = ((float)( rightResult[37]+rightResult[39]+rightResult[41]+rightResult[43]))/4;

                                faceLayer.setIsOpen(1);//要显示
                                PointF[] landmarks = stickers.getLandmarks();
                                // At 90 the height is the normalized distance between the two
                                // averaged centres, divided by the distance between landmarks[0]
                                // and landmarks[1], times getFaceCount(). Example: X centres 200
                                // apart with previewHeight 1280 give 0.15625; a landmark distance
                                // of 100 and a face count of 512 then give height 0.8. landmarks
                                // needs at least two entries.
                                if (orientation==90){
                                    stickerRect[3] = (float)Math.sqrt(  ( (midPointCenterY_Face1-midPointCenterY_Face2)*(midPointCenterY_Face1-midPointCenterY_Face2)/previewWidth/previewWidth   )+
                                            ((midPointCenterX_Face1-midPointCenterX_Face2)*(midPointCenterX_Face1-midPointCenterX_Face2)/previewHeight/previewHeight  ))
                                            /(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+                                                  (landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                    // The offsets place the midpoint of landmarks[0] and [1] on
                                    // the midpoint of the two centres, measured from the far edge.
                                    // The part of the sticker past that point is (getWidth − mean
                                    // landmark y)/getWidth of the width and (getFaceCount − mean
                                    // landmark x)/getFaceCount of the height.
                                    stickerRect[0] = 1.0f - ((float)(midPointCenterY_Face1+midPointCenterY_Face2)/2) / previewWidth - ((float)(stickerRect[2]* (stickers.getWidth()-(landmarks[0].y+landmarks[1].y)/2))) / stickers.getWidth();
                                    stickerRect[1] = 1.0f - ((float)( midPointCenterX_Face1+midPointCenterX_Face2)/2) / previewHeight -((float)(stickerRect[3] * (stickers.getFaceCount()-(landmarks[0].x+landmarks[1].x)/2) )/stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{1.0f - ((float)(midPointCenterY_Face1+midPointCenterY_Face2)/2)/ previewWidth, 1.0f - ((float)( midPointCenterX_Face1+midPointCenterX_Face2)/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                }
                                // In this case the hat rect is set here only at orientation 90.
                                // The orientation-0 block below sets its own, and any other
                                // orientation sets none.
                                if (!this.mirrored && orientation==90){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{((float)(midPointCenterY_Face1+midPointCenterY_Face2)/2) / previewWidth, 1.0f - ((float)( midPointCenterX_Face1+midPointCenterX_Face2)/2)/ previewHeight});
                                }else if (this.mirrored && orientation == 90){
                                    faceLayer.setHatRect(stickerRect);
                                }
                                // At 0 the axes swap. Width is computed first from the same
                                // distance ratio, now with the Y difference over previewHeight and
                                // the X difference over previewWidth. Height follows through
                                // previewWidth/previewHeight. Offsets are measured from the near
                                // edge, with no 1 − flip and no mirroring branch.
                                if (orientation == 0){
                                    float diffY = (midPointCenterY_Face1-midPointCenterY_Face2)*(midPointCenterY_Face1-midPointCenterY_Face2)/previewHeight/previewHeight;
                                    stickerRect[2] = (float)Math.sqrt(  (diffY)+(midPointCenterX_Face1-midPointCenterX_Face2)*(midPointCenterX_Face1-midPointCenterX_Face2)/previewWidth/previewWidth)
                                            /(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[3] = ((stickerRect[2] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewWidth / previewHeight;
                                    stickerRect[1] = ((float)( midPointCenterY_Face1+midPointCenterY_Face2)/2)/ previewHeight-((float)(stickerRect[3]* ((landmarks[0].y+landmarks[1].y)/2) ))/ stickers.getWidth();
                                    stickerRect[0] = ((float)(midPointCenterX_Face1+midPointCenterX_Face2)/2) / previewWidth-((float)(stickerRect[2] * ((landmarks[0].x+landmarks[1].x)/2)))/ stickers.getFaceCount();
                                    faceLayer.setNostPts(new float[]{((float)( midPointCenterX_Face1+midPointCenterX_Face2)/2)/ previewWidth,((float)(midPointCenterY_Face1+midPointCenterY_Face2)/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                    faceLayer.setHatRect(stickerRect);
                                }
                                if (disabled != 0){
                                    faceLayer.setIsOpen(0);
                                }
                            }
                        }
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
                faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){
                                return;
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());

                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation == 0){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }

                                float midPointCenterX_Face1 = ((float)(rightResult[28]+rightResult[30]+rightResult[32]+ rightResult[34]))/4;
                                float midPointCenterY_Face1 = ((float)(rightResult[29]+rightResult[31]+rightResult[33]+rightResult[35]))/4;
                                float midPointCenterX_Face2 = ((float)(rightResult[36]+rightResult[38]+rightResult[40]+rightResult[42]))/4;
                                float midPointCenterY_Face2 = ((float)(rightResult[37]+rightResult[39]+rightResult[41]+rightResult[43]))/4;
                                // Logs at error level under a different tag from the other cases.
                                // The 180/3.1415926 scaling is again for display only.
                                Log.e("show", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示
                                PointF[] landmarks = stickers.getLandmarks();
                                // Size uses the same paired-centre formula as cases 4 and 5. The
                                // offset, however, anchors landmarks[2] on the point
                                // (rightResult[23], rightResult[22]), so landmarks must hold at
                                // least three entries.
                                if (orientation==90){
                                    stickerRect[3] = (float)Math.sqrt(  ( (midPointCenterY_Face1-midPointCenterY_Face2)*(midPointCenterY_Face1-midPointCenterY_Face2)/previewWidth/previewWidth   )+
                                            ((midPointCenterX_Face1-midPointCenterX_Face2)*(midPointCenterX_Face1-midPointCenterX_Face2)/previewHeight/previewHeight  ))
                                            /(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                    // x leaves (getWidth − landmarks[2].y)/getWidth of the width
                                    // past the anchor, and y leaves (getFaceCount −
                                    // landmarks[2].x)/getFaceCount of the height, both measured
                                    // from the far edge.
                                    stickerRect[0] = 1.0f - ((float) rightResult[23]) / previewWidth - stickerRect[2] * (stickers.getWidth() - landmarks[2].y) / stickers.getWidth();
                                    stickerRect[1] = 1.0f - ((float) rightResult[22]) / previewHeight - stickerRect[3] * (stickers.getFaceCount() - landmarks[2].x) / stickers.getFaceCount();
                                    faceLayer.setNostPts(new float[]{1.0f - ((float) rightResult[23]) / previewWidth, 1.0f - ((float) rightResult[22]) / previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                }
                                // As in cases 4 and 5, the hat rect is set here only at 90;
                                // orientation 0 sets it in the block below.
                                if (!this.mirrored && orientation==90){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{((float) rightResult[23]) / previewWidth, 1.0f - ((float) rightResult[22]) / previewHeight});
                                }else if (this.mirrored && orientation == 90){
                                    faceLayer.setHatRect(stickerRect);
                                }
                                if (orientation == 0){
                                    float diffY = (midPointCenterY_Face1-midPointCenterY_Face2)*(midPointCenterY_Face1-midPointCenterY_Face2)/previewHeight/previewHeight;
                                    stickerRect[2] = (float)Math.sqrt((midPointCenterX_Face1-midPointCenterX_Face2)*(midPointCenterX_Face1-midPointCenterX_Face2)/previewWidth/previewWidth + (diffY))
                                            /(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[3] = ((stickerRect[2] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewWidth / previewHeight;
                                    // At 0 the anchor indices swap as well: rightResult[23] now
                                    // goes over previewHeight and rightResult[22] over
                                    // previewWidth. landmarks[2].y and landmarks[2].x set how much
                                    // of the height and width lie before the anchor.
                                    stickerRect[1] = ((float) rightResult[23]) / previewHeight - stickerRect[3] * landmarks[2].y / stickers.getWidth();
                                    stickerRect[0] = ((float) rightResult[22]) / previewWidth - landmarks[2].x * stickerRect[2] / stickers.getFaceCount();
                                    faceLayer.setNostPts(new float[]{((float) rightResult[22]) / previewWidth, ((float) rightResult[23]) / previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){
                                return;
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());
                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else{
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }
                                Log.d("Merry", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示
                                // Height is the normalized distance between points (28,29) and
                                // (40,41), the pair behind angle1, scaled by 440/75 (about 5.87)
                                // with no landmark ratio. Example: a distance of 0.1 gives height
                                // ≈ 0.587. x puts 310/340 of the width before the midpoint, y puts
                                // half the height. This case has no orientation branch.
                                stickerRect[3] = ((float)Math.sqrt( ((float)(rightResult[29+12] - rightResult[29])*(rightResult[29+12] - rightResult[29]))/previewWidth/previewWidth
                                        +((float)(rightResult[28+12] - rightResult[28])*(rightResult[28+12] - rightResult[28]))/previewHeight/previewHeight    ))/75*440;
                                stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                stickerRect[0] = 1.0f - ((float)(rightResult[29+12] + rightResult[29]) / 2) / previewWidth - ((float)(stickerRect[2]*310))/340;
                                stickerRect[1] = 1.0f - ((float) (rightResult[28+12]+rightResult[28])/2) / previewHeight - ((float) stickerRect[3]) / 2.0f;

                                faceLayer.setNostPts(new float[]{1.0f - ((float) (rightResult[29+12]+rightResult[29])/2) / previewWidth, 1.0f - ((float) (rightResult[28+12]+rightResult[28])/2) / previewHeight});
                                faceLayer.setTexelWidth(previewWidth);
                                faceLayer.setTexelHeight(previewHeight);
                                // As in case 2, non-mirrored reflects x and resends the anchor
                                // without the x flip, while mirrored passes stickerRect itself.
                                if (!this.mirrored){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{((float) (rightResult[29+12]+rightResult[29])/2) / previewWidth, 1.0f - ((float) (rightResult[28+12]+rightResult[28])/2)/ previewHeight});

                                }else{
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                break;
            case 9:
                faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){
                                return;
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());

                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation == 0){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }
                                Log.d("Merry", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示

                                PointF[] landmarks = stickers.getLandmarks();
                                if (orientation == 90){
                                    // Same landmark-scaled formula as the paired-centre cases.
                                    // Here the measured span runs between points (0,1) and (8,9),
                                    // and the anchor is their midpoint.
                                    stickerRect[3] = (float)Math.sqrt(  ((float)(rightResult[9]-rightResult[1])*(rightResult[9]-rightResult[1])/previewWidth/previewWidth)+
                                            ((float)(rightResult[8]-rightResult[0])*(rightResult[8]-rightResult[0])/previewHeight/previewHeight  )     )/(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                    stickerRect[0] = 1.0f - (((float)(rightResult[9]+rightResult[1])/2) / previewWidth) - ((stickerRect[2] * (stickers.getWidth()-(landmarks[0].y+landmarks[1].y)/2)) / stickers.getWidth());
                                    stickerRect[1] = 1.0f - (((float)(rightResult[8]+rightResult[0])/2) / previewHeight) -((stickerRect[3] * (stickers.getFaceCount()-(landmarks[0].x+landmarks[1].x)/2)) / stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{1.0f - (((float)(rightResult[9]+rightResult[1])/2) / previewWidth), 1.0f - (((float)(rightResult[8]+rightResult[0])/2) / previewHeight)});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                }
                                // This runs at every orientation. At orientation 0 the block below
                                // then recomputes stickerRect and sets the hat rect and the anchor
                                // a second time.
                                if (!this.mirrored){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{(((float)(rightResult[9]+rightResult[1])/2) / previewWidth), 1.0f - (((float)(rightResult[8]+rightResult[0])/2) / previewHeight)});
                                }else{
                                    faceLayer.setHatRect(stickerRect);
                                }
                                // At 0 the pairing flips: the odd-index difference goes over
                                // previewHeight and the even one over previewWidth. Width is
                                // computed first, and the anchor is sent as (even
                                // midpoint/previewWidth, odd midpoint/previewHeight).
                                if (orientation == 0){
                                    stickerRect[2] = (float)Math.sqrt(  ((float)(rightResult[9]-rightResult[1])*(rightResult[9]-rightResult[1])/previewHeight/previewHeight)+
                                            ((float)(rightResult[8]-rightResult[0])*(rightResult[8]-rightResult[0])/previewWidth/previewWidth  ))/(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[3] = ((stickerRect[2] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewWidth / previewHeight;
                                    stickerRect[1] = ((float)(rightResult[9]+rightResult[1])/2) / previewHeight-((stickerRect[3] * ((landmarks[0].y+landmarks[1].y)/2)) / stickers.getWidth());
                                    stickerRect[0] = (((float)(rightResult[8]+rightResult[0])/2) / previewWidth)-((stickerRect[2] * ((landmarks[0].x+landmarks[1].x)/2)) / stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{((float)(rightResult[8]+rightResult[0])/2)/ previewWidth,((float)(rightResult[9]+rightResult[1])/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                break;
            case 10:
            case 11:
            case 12:
                faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){
                                return;
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());
                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation == 0){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }
                                Log.d("Merry", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示
                                PointF[] landmarks = stickers.getLandmarks();
                                if (orientation==90)
                                {
                                    // Span and anchor come from points (12,13) and (18,19), the
                                    // pair behind angle3. The rest follows case 9, including a hat
                                    // rect set at any orientation before the orientation-0 block
                                    // runs.
                                    stickerRect[3] = (float)Math.sqrt(  ((float)(rightResult[19]-rightResult[13])*(rightResult[19]-rightResult[13])/previewWidth/previewWidth)+
                                            ((float)(rightResult[18]-rightResult[12])*(rightResult[18]-rightResult[12])/previewHeight/previewHeight  )
                                    )/(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                    stickerRect[0] = 1.0f - ((float)(rightResult[19]+rightResult[13])/2)/ previewWidth - ((float)(stickerRect[2] * (stickers.getWidth()-(landmarks[0].y+landmarks[1].y)/2)) / stickers.getWidth());
                                    stickerRect[1] = 1.0f - ((float)(rightResult[18]+rightResult[12])/2)/ previewHeight - ((float)(stickerRect[3] * (stickers.getFaceCount()-(landmarks[0].x+landmarks[1].x)/2))/stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{1.0f - ((float)(rightResult[19]+rightResult[13])/2)/ previewWidth, 1.0f - ((float)(rightResult[18]+rightResult[12])/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                }
                                if (!this.mirrored){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{((float)(rightResult[19]+rightResult[13])/2) / previewWidth, 1.0f - ((float)(rightResult[18]+rightResult[12])/2)/ previewHeight});
                                }else{
                                    faceLayer.setHatRect(stickerRect);
                                }
                                if (orientation == 0){
                                    stickerRect[2] = (float)Math.sqrt(  ((float)(rightResult[19]-rightResult[13])*(rightResult[19]-rightResult[13])/previewHeight/previewHeight)+
                                            ((float)(rightResult[18]-rightResult[12])*(rightResult[18]-rightResult[12])/previewWidth/previewWidth   )     )/(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[3] = ((stickerRect[2]* faceLayer.getHeight()) / faceLayer.getWidth()) * previewWidth / previewHeight;
                                    stickerRect[1] = ((float)(rightResult[19]+rightResult[13])/2)/ previewHeight-((float)(stickerRect[3] * ((landmarks[0].y+landmarks[1].y)/2))/ stickers.getWidth());
                                    stickerRect[0] = ((float)(rightResult[18]+rightResult[12])/2)/ previewWidth -((float)( stickerRect[2] * ((landmarks[0].x+landmarks[1].x)/2))/ stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{((float)(rightResult[18]+rightResult[12])/2)/ previewWidth,((float)(rightResult[19]+rightResult[13])/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                break;
            case 13:
                 faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){
                                return;
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());
                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation == 0){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }
                                Log.d("Merry", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示
                                PointF[] landmarks = stickers.getLandmarks();
                                if (orientation == 90){
                                    // Span and anchor use points (44,45) and (48,49), the pair
                                    // behind angle2. Unlike cases 9 to 12, the hat rect update
                                    // below is limited to orientation 90.
                                    stickerRect[3] = (float)Math.sqrt(  ((float)(rightResult[49]-rightResult[45])*(rightResult[49]-rightResult[45])/previewWidth/previewWidth)+
                                            ((float)(rightResult[48]-rightResult[44])*(rightResult[48]-rightResult[44])/previewHeight/previewHeight  )
                                    )/(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                    stickerRect[0] = 1.0f - ((float)(rightResult[49]+rightResult[45])/2)/ previewWidth - ((float)(stickerRect[2] * (stickers.getWidth()-(landmarks[0].y+landmarks[1].y)/2)) / stickers.getWidth());
                                    stickerRect[1] = 1.0f - ((float)(rightResult[48]+rightResult[44])/2)/ previewHeight - ((float)(stickerRect[3] * (stickers.getFaceCount()-(landmarks[0].x+landmarks[1].x)/2))/stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{1.0f - ((float)(rightResult[49]+rightResult[45])/2)/ previewWidth, 1.0f - ((float)(rightResult[48]+rightResult[44])/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                }
                                if (!this.mirrored && orientation == 90){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{((float)(rightResult[49]+rightResult[45])/2) / previewWidth, 1.0f - ((float)(rightResult[48]+rightResult[44])/2)/ previewHeight});
                                }else if (this.mirrored && orientation == 90){
                                    faceLayer.setHatRect(stickerRect);
                                }
                                if (orientation == 0){
                                    stickerRect[2] = (float)Math.sqrt(  ((float)(rightResult[49]-rightResult[45])*(rightResult[49]-rightResult[45])/previewHeight/previewHeight)+
                                            ((float)(rightResult[48]-rightResult[44])*(rightResult[48]-rightResult[44])/previewWidth/previewWidth   )     )/(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+(landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[3] = ((stickerRect[2]* faceLayer.getHeight()) / faceLayer.getWidth()) * previewWidth / previewHeight;
                                    stickerRect[1] = ((float)(rightResult[49]+rightResult[45])/2)/ previewHeight-((float)(stickerRect[3] * ((landmarks[0].y+landmarks[1].y)/2))/ stickers.getWidth());
                                    stickerRect[0] = ((float)(rightResult[48]+rightResult[44])/2)/ previewWidth -((float)( stickerRect[2] * ((landmarks[0].x+landmarks[1].x)/2))/ stickers.getFaceCount());
                                    faceLayer.setNostPts(new float[]{((float)(rightResult[48]+rightResult[44])/2)/ previewWidth,((float)(rightResult[49]+rightResult[45])/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                break;
            case 14:
            case 15:
                faceLayer=null;
                for(counter=layers.size()-1; counter>=0; counter--)
                {
                    if(layers.get(counter) instanceof FaceLayer)
                    {
                        faceLayer=(FaceLayer) layers.get(counter);
                        break;
                    }
                }

                if (faceLayer != null){
                    if (this.disabled != 0){
                        faceLayer.setIsOpen(0);
                    }else{
                        if (leftResult==null || stickers.getCameraDirection() <= 0){
                            faceLayer.setIsOpen(0);
                        }else{
                            int[] faceids = this.stickers.getFaceIds();
                            if (faceids == null || faceids.length == 0){
                                return;
                            }else{
                                faceLayer.setBuffer(IntBuffer.wrap(faceids), this.stickers.getFaceCount(), this.stickers.getWidth());

                                float angle1 = (float)(rightResult[29+12] - rightResult[29])/(float)(rightResult[28+12] - rightResult[28]);
                                float angle2 = (float)(rightResult[45+4] - rightResult[45])/(float)(rightResult[44+4] - rightResult[44]);
                                float angle3 = (float)(rightResult[13+6] - rightResult[13])/(float)(rightResult[12+6] - rightResult[12]);

                                if (!this.mirrored){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setTheta((angle1+angle2+angle3)/3);
                                }else if (this.mirrored && orientation == 0){
                                    faceLayer.setTheta(-(angle1+angle2+angle3)/3);
                                }

                                float midPointCenterX_Face1 = ((float)(rightResult[28]+rightResult[30]+rightResult[32]+ rightResult[34]))/4;
                                float midPointCenterY_Face1 = ((float)(rightResult[29]+rightResult[31]+rightResult[33]+rightResult[35]))/4;
                                float midPointCenterX_Face2 = ((float)(rightResult[36]+rightResult[38]+rightResult[40]+rightResult[42]))/4;
                                float midPointCenterY_Face2 = ((float)(rightResult[37]+rightResult[39]+rightResult[41]+rightResult[43]))/4;
                                Log.d("Merry", "angle1:"+angle1*180/3.1415926f + "angle2:"+angle2*180/3.1415926f + "angle3:"+angle3*180/3.1415926f);
                                faceLayer.setIsOpen(1);//要显示
                                PointF[] landmarks = stickers.getLandmarks();
                                if (orientation==90)
                                {
                                    stickerRect[3] = (float)Math.sqrt(  ( (midPointCenterY_Face1-midPointCenterY_Face2)*(midPointCenterY_Face1-midPointCenterY_Face2)/previewWidth/previewWidth   )+
                                            ((midPointCenterX_Face1-midPointCenterX_Face2)*(midPointCenterX_Face1-midPointCenterX_Face2)/previewHeight/previewHeight  ))
                                            /(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+                                                  (landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[2] = ((stickerRect[3] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewHeight / previewWidth;
                                    stickerRect[0] = 1.0f - ((float)(midPointCenterY_Face1+midPointCenterY_Face2)/2) / previewWidth - ((float)(stickerRect[2]* (stickers.getWidth()-(landmarks[0].y+landmarks[1].y)/2))) / stickers.getWidth();
                                    stickerRect[1] = 1.0f - ((float)( midPointCenterX_Face1+midPointCenterX_Face2)/2) / previewHeight -((float)(stickerRect[3] * (stickers.getFaceCount()-(landmarks[0].x+landmarks[1].x)/2) )/stickers.getFaceCount());
                                    // Sizing follows the paired-centre formula of cases 4 and 5.
                                    // At 90, though, the anchor comes from rightResult[5] over
                                    // previewWidth and rightResult[4] over previewHeight; at
                                    // orientation 0 the anchor returns to the midpoint of the two
                                    // centres.
                                    faceLayer.setNostPts(new float[]{1.0f - ((float)(rightResult[5]))/ previewWidth, 1.0f - ((float)( rightResult[4]))/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                }
                                // Resends the anchor for the non-mirrored side with x taken
                                // directly from rightResult[5] instead of its flip.
                                if (!this.mirrored && orientation==90){
                                    faceLayer.setHatRect(new float[]{1.0f - ((float) stickerRect[0]) - stickerRect[2], stickerRect[1], stickerRect[2], stickerRect[3]});
                                    faceLayer.setNostPts(new float[]{(float)rightResult[5] / previewWidth,1.0f -( (float) rightResult[4]) / previewHeight});
                                }else if (this.mirrored && orientation==90){
                                    faceLayer.setHatRect(stickerRect);
                                }
                                if (orientation == 0){
                                    float diffY = (midPointCenterY_Face1-midPointCenterY_Face2)*(midPointCenterY_Face1-midPointCenterY_Face2)/previewHeight/previewHeight;
                                    stickerRect[2] = (float)Math.sqrt((diffY)+
                                            ((midPointCenterX_Face1-midPointCenterX_Face2)*(midPointCenterX_Face1-midPointCenterX_Face2)/previewWidth/previewWidth))
                                            /(float)Math.sqrt((landmarks[0].x-landmarks[1].x)*(landmarks[0].x-landmarks[1].x)+
                                                    (landmarks[0].y-landmarks[1].y)*(landmarks[0].y-landmarks[1].y))*stickers.getFaceCount();
                                    stickerRect[3] = ((stickerRect[2] * faceLayer.getHeight()) / faceLayer.getWidth()) * previewWidth / previewHeight;
                                    stickerRect[1] = ((float)( midPointCenterY_Face1+midPointCenterY_Face2)/2)/ previewHeight-((float)(stickerRect[3]* ((landmarks[0].y+landmarks[1].y)/2) ))/ stickers.getWidth();
                                    stickerRect[0] = ((float)(midPointCenterX_Face1+midPointCenterX_Face2)/2) / previewWidth-((float)(stickerRect[2] * ((landmarks[0].x+landmarks[1].x)/2)))/ stickers.getFaceCount();
                                    faceLayer.setNostPts(new float[]{((float)( midPointCenterX_Face1+midPointCenterX_Face2)/2)/ previewWidth,((float)(midPointCenterY_Face1+midPointCenterY_Face2)/2)/ previewHeight});
                                    faceLayer.setTexelWidth(previewWidth);
                                    faceLayer.setTexelHeight(previewHeight);
                                    faceLayer.setHatRect(stickerRect);
                                }
                            }
                        }
                    }
                }
                    break;

        }

        // Runs after the switch. Each early return below also skips the mask pass at the end of
        // the method.
        if (useBackground){
            bgLayer = null;
            for(counter=layers.size()-1; counter>=0; counter--)
            {
                if(layers.get(counter) instanceof BackgroundLayer)
                {
                    bgLayer=(BackgroundLayer) layers.get(counter);
                    break;
                }
            }
            // Without a BackgroundLayer the method ends here, leaving leftRect and the mask
            // untouched.
            if (bgLayer == null){
                return;
            }
            // The phone direction comes from stickers here, not from faceTracker as in case 1.
            // Zero ends the method.
            if (this.stickers.getPhoneDirection()==0){
                return;
            }else{
                int[] faceids = this.stickers.getFaceRects();
                // Null or empty face rects end the method before the layer buffer or leftRect
                // change.
                if (faceids == null || faceids.length == 0){
                    return;
                }else{
                    Log.v(tag, "1499 成功了");
                    // Face rects go to the layer with getHeight and getOrientation as its size
                    // arguments.
                    bgLayer.setBuffer(IntBuffer.wrap(faceids),this.stickers.getHeight(),this.stickers.getOrientation());

                    // At 90 the layer spans the full preview height, with width from the aspect,
                    // pinned right when mirrored (x = 1 − width) and left when not. At 0 it spans
                    // the full width, takes its height from the aspect, and sits at offset 0,0.
                    // Other orientations keep the previous leftRect. Case 1 reads this rect on the
                    // next call.
                    if (this.mirrored && orientation==90){
                        leftRect[3] = 1.0f;
                        leftRect[2] = ((leftRect[3] * bgLayer.getHeight()) / bgLayer.getWidth()) * previewHeight / previewWidth;
                        leftRect[0] = 1.0f - leftRect[2];
                        leftRect[1] = 0.0f;
                    }else if (!this.mirrored && orientation==90){
                        leftRect[3] = 1.0f;
                        leftRect[2] = ((leftRect[3] * bgLayer.getHeight()) / bgLayer.getWidth()) * previewHeight / previewWidth;
                        leftRect[0] = 0.0f;
                        leftRect[1] = 0.0f;
                    }else if (orientation==0){
                        leftRect[2] = 1.0f;
                        leftRect[3] = ((leftRect[2] * bgLayer.getHeight()) / bgLayer.getWidth()) * previewWidth / previewHeight;
                        leftRect[0] = 0.0f;
                        leftRect[1] = 0.0f;
                    }
                    bgLayer.setRect(leftRect);
                }
            }
        }

        // The mask pass runs unless an earlier return fired. It updates the last MaskLayer; with
        // none, rightRect stays as it was.
        MaskLayer maskLayer = null;
        for(counter=layers.size()-1; counter>=0; counter--)
        {
            if(layers.get(counter) instanceof MaskLayer)
            {
                maskLayer=(MaskLayer) layers.get(counter);
                break;
            }
        }
        if (maskLayer != null){
            // Sides are the reverse of the background pass: mirrored pins left, non-mirrored pins
            // right, and orientation 0 pins to y = 1 − height. Example: a layer 200 high by 400
            // wide on a 720×1280 preview at 90 gives width 0.5 × 1280/720 ≈ 0.889 and, when not
            // mirrored, x ≈ 0.111. At 0 it gives height 0.5 × 720/1280 = 0.28125 and y = 0.71875.
            if (this.mirrored && orientation==90){
                rightRect[3] = 1.0f;
                rightRect[2] = ((rightRect[3] * maskLayer.getHeight()) / maskLayer.getWidth()) * previewHeight / previewWidth;
                rightRect[0] = 0.0f;
                rightRect[1] = 0.0f;
            }else if (!this.mirrored && orientation==90){
                rightRect[3] = 1.0f;
                rightRect[2] = ((rightRect[3] * maskLayer.getHeight()) / maskLayer.getWidth()) * previewHeight / previewWidth;
                rightRect[0] = 1.0f - rightRect[2];
                rightRect[1] = 0.0f;
            }else if (orientation == 0){
                rightRect[2] = 1.0f;
                rightRect[3] = ((rightRect[2] * maskLayer.getHeight()) / maskLayer.getWidth()) * previewWidth / previewHeight;
                rightRect[0] = 0.0f;
                rightRect[1] = 1.0f - rightRect[3];
            }
            maskLayer.setRect(rightRect);
        }


    }

    /**
     * Returns the raw mode value, before the StickerModeTable mapping that updateLayers applies.
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * Setting 0 makes the next updateLayers take the orientation-0 branches, where axes swap and
     * sizing is driven by width.
     */
    public final void resetOrientation(){
        this.orientation = 0;
    }

    /**
     * After this, updateLayers takes the non-mirrored branches, which reflect horizontal offsets
     * as 1 − x − width. Nothing in this class sets it back to true.
     */
    public final void disableMirror(){
        this.mirrored = false;
    }
}
