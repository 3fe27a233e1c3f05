/*
 * Turns live-view JPEG frames into follow-me RC values. onFrame decodes each frame to grey and
 * scales it to 320 px wide as floats. Then, under the object lock, it takes any pending user
 * selection and either searches for faces (upper-body mode only) or runs one tracking step.
 * Detection hands its largest box straight to the tracker. The selection fields, the candidate
 * list and the tracker matrices are shared between the UI thread's select calls and the frame
 * thread, and are touched only inside synchronized code. Frames are ignored until start() has
 * loaded the tuning arrays that tracking reads, and stop() drops the target.
 */
package com.rentavo.moment.flycontrol;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.rentavo.moment.activity.FloatPrefs;
import com.rentavo.moment.activity.SplashActivity;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Follow-me on the live-view frames. The target is found (upper body: a face from
 * SplashActivity.faceCascade widened to head and shoulders; custom: the box or point the user picks)
 * and tracked with a correlation filter (MOSSE) searched at three scales. Each tracked frame gives
 * the RC values: the target's horizontal offset against the xShift thresholds picks the roll
 * value, its area against the area at selection (averaged) picks the pitch value, both from the
 * tuning values ParameterActivity saves in FloatPrefs("Parameter"). A peak-to-sidelobe ratio under
 * the "psr" value counts as a miss; a few misses in a row lose the target.
 * Frames come from the preview's reader thread, so the callbacks run off the UI thread.
 */
public class FollowController {

    /**
     * Called from onFrame on the frame thread while the controller's lock is held. Every rectangle
     * passed is normalised to 0..1 of the frame.
     */
    public interface TrackCallback {
        /**
         * psr is the best scale's peak-to-sidelobe ratio cut to an int. areaAvr is the mean of
         * size squared over the last areaFrames tracked frames.
         */
        void onTrackValueUpdate(int psr, int roll, int pitch, float areaAvr);

        void onObjDetected(List<RectF> objects);

        void onObjTracked(RectF object);

        /**
         * Fires on each upper-body frame with no face, including when the cascade is null or
         * empty.
         */
        void onObjNotDetected();

        /**
         * Fires once the misses run out; by then tracking is already false and the selection is
         * cleared.
         */
        void onTrackLost();
    }

    private static final String TAG = "FollowController";
    /**
     * Frames keep their aspect ratio at this width, so a 1280x720 frame is worked on as 320x180.
     */
    private static final int WORK_WIDTH = 320;
    /**
     * Each tracked frame tries all three patch sizes. The winner multiplies size, so the box can
     * change by about 5% per frame.
     */
    private static final double[] SCALES = {1 / 1.05, 1.0, 1.05};
    /**
     * Weight of the newest frame in the filter's running average: new = 0.125 * frame + 0.875 *
     * old.
     */
    private static final double LEARN_RATE = 0.125;
    /**
     * misses is pre-incremented and must exceed 4, so the fifth low-PSR frame in a row loses the
     * target.
     */
    private static final int MAX_MISSES = 4;

    // ParameterActivity's defaults, used until that screen has stored its own.
    private static final float[] AREA = {0.8f, 0.9f, 1.0f, 1.15f, 1.25f, 1.4f, 1.6f, 2.0f, 3.2f};
    /**
     * pitchFor reads index band + 5, capped at 14. With these defaults, band 0 gives 1300 and band
     * 9 gives 1750.
     */
    private static final float[] PITCH = {1250, 1250, 1250, 1250, 1280, 1300, 1320, 1500, 1500, 1500, 1680, 1700, 1720, 1750, 1750};
    /**
     * Paired index for index with XSHIFT, so the defaults map offset -0.4 to 1350, 0 to 1500 and
     * 0.4 to 1650.
     */
    private static final float[] ROLL = {1350, 1360, 1370, 1400, 1400, 1500, 1500, 1500, 1600, 1600, 1630, 1640, 1650};
    /**
     * Offsets of the target's centre from the frame centre, in frame widths. A real offset lies in
     * -0.5..0.5.
     */
    private static final float[] XSHIFT = {-0.4f, -0.35f, -0.3f, -0.2f, -0.15f, -0.05f, 0f, 0.05f, 0.15f, 0.2f, 0.3f, 0.35f, 0.4f};

    private final FloatPrefs prefs;
    private TrackCallback callback;
    /**
     * Only UPPER_BODY searches on its own. Any other mode waits for a tap or a drawn box.
     */
    private FollowMode mode = FollowMode.UPPER_BODY;
    /**
     * Volatile so that the unlocked check in onFrame sees stop() without taking the lock. It is
     * checked again under the lock.
     */
    private volatile boolean running;
    private volatile boolean tracking;
    /**
     * Written on the frame thread and read from others through getTrackSpeed, hence volatile.
     */
    private volatile float trackSpeed;

    /**
     * Null until the first start(). Safe to read in track because onFrame returns while running is
     * false.
     */
    private float[] areaThresholds, pitchValues, rollValues, xShifts;
    private float psrThreshold;
    /**
     * Number of tracked frames averaged for the area ratio, at least 1.
     */
    private int areaFrames;

    /**
     * Set by the select methods, usually from the UI thread, and consumed and cleared on the next
     * processed frame.
     */
    private RectF pendingRect;
    private PointF pendingPoint;
    /**
     * Boxes from the latest detection in normalised coordinates. A tap chooses among them.
     */
    private List<RectF> candidates = new ArrayList<RectF>();

    // tracker state, in pixels of the work frame
    private Mat filterA, filterB, gauss, window;
    /**
     * Patch grid in work-frame pixels, even and at least 16 on each side, fixed when a target is
     * selected. The sampled area is this grid times size.
     */
    private Size filterSize;
    /**
     * Target centre in work-frame pixels, clamped inside the frame after each step.
     */
    private Point center;
    /**
     * Scale of the current box relative to the box at selection. Its square is the area ratio that
     * gets averaged.
     */
    private double size = 1;
    private final LinkedList<Float> areas = new LinkedList<Float>();
    /**
     * Previous average, kept so trackSpeed is the change per tracked frame.
     */
    private float lastAreaAvr = 1;
    private int misses;

    public FollowController(Context context) {
        prefs = new FloatPrefs(context);
    }

    public void setCallback(TrackCallback callback) {
        this.callback = callback;
    }

    public void setMode(FollowMode mode) {
        this.mode = mode;
    }

    public FollowMode getMode() {
        return mode;
    }

    /**
     * Tuning is reloaded on every start, so values saved meanwhile take effect at the next start.
     * running is set last, after the arrays are filled.
     */
    public synchronized void start() {
        // Reads areaThreshold6..areaThreshold14, nine values. Key areaThreshold0 instead holds the
        // averaging frame count.
        areaThresholds = load("areaThreshold", 6, AREA);
        pitchValues = load("pitchThreshold", 0, PITCH);
        rollValues = load("rollThreshold", 0, ROLL);
        xShifts = load("xShiftThreshold", 0, XSHIFT);
        psrThreshold = prefs.getFloat("psr", 10f);
        // A stored 4.7 gives 4 frames, and 0 or less gives 1.
        areaFrames = Math.max(1, (int) prefs.getFloat("areaThreshold0", 4f));
        resetTarget();
        running = true;
    }

    /**
     * Clears the target but keeps the filter matrices. A frame already past the unlocked check
     * stops at the locked re-check.
     */
    public synchronized void stop() {
        running = false;
        resetTarget();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isTracking() {
        return tracking;
    }

    /** Change of the averaged area ratio per tracked frame (above 0: the target grows). */
    public float getTrackSpeed() {
        return trackSpeed;
    }

    /** A tap (normalised): follows the detected box under it, else a box around the point. */
    public synchronized void selectPoint(PointF point) {
        // takeSelection prefers the point, so a tap beats a box drawn in the same interval between
        // frames.
        pendingPoint = point;
    }

    /** A drawn box (normalised): follows what it holds. */
    public synchronized void selectRect(RectF rect) {
        pendingRect = rect;
    }

    /** One JPEG frame of the live view. */
    public void onFrame(byte[] jpeg, int length) {
        // Unlocked early exit, so no decoding is done while stopped or with no listener.
        if (!running || callback == null) {
            return;
        }
        MatOfByte buf = new MatOfByte();
        // Trims a reused buffer to its valid bytes. Arrays.copyOf would pad with zeros if length
        // exceeded the array.
        buf.fromArray(length == jpeg.length ? jpeg : Arrays.copyOf(jpeg, length));
        Mat frame = Imgcodecs.imdecode(buf, Imgcodecs.IMREAD_GRAYSCALE);
        // Bytes that don't decode give an empty Mat, and the frame is skipped.
        if (frame.empty()) {
            return;
        }
        Mat grey = new Mat();
        // The height keeps the aspect ratio: 720 * 320 / 1280 rounds to 180.
        Imgproc.resize(frame, grey, new Size(WORK_WIDTH, Math.round(frame.rows() * (double) WORK_WIDTH / frame.cols())));
        // Float pixels are needed for the log, normalisation and DFT in spectrum. Values stay in
        // 0..255.
        grey.convertTo(grey, CvType.CV_32F);
        synchronized (this) {
            // stop() may have run between the first check and taking the lock.
            if (!running) {
                return;
            }
            // A new selection restarts the tracker even while it is already tracking, in any mode.
            RectF picked = takeSelection();
            if (picked != null) {
                initTracker(grey, picked);
            }
            if (!tracking) {
                if (mode == FollowMode.UPPER_BODY) {
                    detect(grey);
                }
            } else {
                track(grey);
            }
        }
    }

    /**
     * key + (first + i) per slot, for example load("areaThreshold", 6, AREA) reads areaThreshold6
     * up to areaThreshold14. Each missing key falls back to its default.
     */
    private float[] load(String key, int first, float[] defaults) {
        float[] values = new float[defaults.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = prefs.getFloat(key + (first + i), defaults[i]);
        }
        return values;
    }

    private RectF takeSelection() {
        RectF picked = pendingRect;
        if (pendingPoint != null) {
            PointF p = pendingPoint;
            picked = null;
            // When several boxes hold the tap, the last one in the list wins.
            for (RectF r : candidates) {
                if (r.contains(p.x, p.y)) {
                    picked = r;
                }
            }
            if (picked == null) {
                // A 0.2-wide, 0.3-tall box centred on the tap: (0.5, 0.5) gives (0.4, 0.35, 0.6,
                // 0.65). It may reach past the frame edge.
                picked = new RectF(p.x - 0.1f, p.y - 0.15f, p.x + 0.1f, p.y + 0.15f);
            }
        }
        pendingRect = null;
        pendingPoint = null;
        return picked;
    }

    private void detect(Mat grey) {
        List<RectF> found = new ArrayList<RectF>();
        if (SplashActivity.faceCascade != null && !SplashActivity.faceCascade.empty()) {
            Mat bytes = new Mat();
            // The cascade takes 8-bit input. The float values are still 0..255, so nothing is
            // rescaled.
            grey.convertTo(bytes, CvType.CV_8U);
            MatOfRect faces = new MatOfRect();
            // Scale step 1.1, three neighbours, smallest face 1/16 of the width (20 px at 320), no
            // maximum size.
            SplashActivity.faceCascade.detectMultiScale(bytes, faces, 1.1, 3, 0,
                    new Size(grey.cols() / 16, grey.cols() / 16), new Size());
            for (Rect f : faces.toArray()) {
                // head and shoulders: three faces wide, from half a face above to two below
                RectF body = new RectF((f.x - f.width) / (float) grey.cols(), (f.y - f.height / 2f) / grey.rows(),
                        (f.x + 2f * f.width) / grey.cols(), (f.y + 3f * f.height) / grey.rows());
                // Clips the box to the frame. For example, a face at (100, 40), 20x20 in a 320x180
                // frame gives about (0.25, 0.167, 0.4375, 0.556).
                body.intersect(0, 0, 1, 1);
                found.add(body);
            }
        }
        // Replaced on every detection frame, so a later tap only matches boxes from the latest
        // detection.
        candidates = found;
        if (found.isEmpty()) {
            callback.onObjNotDetected();
            return;
        }
        callback.onObjDetected(found);
        // The largest box by area starts tracking at once, so detection runs only until a face is
        // found.
        RectF largest = found.get(0);
        for (RectF r : found) {
            if (r.width() * r.height() > largest.width() * largest.height()) {
                largest = r;
            }
        }
        initTracker(grey, largest);
    }

    private void initTracker(Mat grey, RectF box) {
        // Rounded down to even and raised to 16. A 0.25-wide box on 320 px gives 80, and a
        // 0.03-wide box gives 16.
        int w = Math.max(16, Math.round(box.width() * grey.cols()) & ~1);
        int h = Math.max(16, Math.round(box.height() * grey.rows()) & ~1);
        filterSize = new Size(w, h);
        center = new Point(box.centerX() * grey.cols(), box.centerY() * grey.rows());
        size = 1;
        window = new Mat();
        // Tapers the patch to zero at its edges, which cuts the wrap-around seams the DFT would
        // otherwise see.
        Imgproc.createHanningWindow(window, filterSize, CvType.CV_32F);
        Mat g = new Mat(h, w, CvType.CV_32F);
        double sigma = 2.0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Desired response: a Gaussian of sigma 2 px peaking at (w/2, h/2). track reads
                // the target's shift as the peak's offset from that point.
                double d = (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2);
                g.put(y, x, Math.exp(-d / (2 * sigma * sigma)));
            }
        }
        gauss = new Mat();
        Core.dft(g, gauss, Core.DFT_COMPLEX_OUTPUT, 0);
        Mat f = spectrum(grey, 1);
        filterA = new Mat();
        // Numerator A = G times conj(F). mulSpectrums with conjB true conjugates its second input.
        Core.mulSpectrums(gauss, f, filterA, 0, true);
        filterB = new Mat();
        // Denominator B = F times conj(F), the power spectrum, whose imaginary part is zero.
        Core.mulSpectrums(f, f, filterB, 0, true);
        // Adds 1% of the mean real power to the real channel only, so dividing by B never meets a
        // near-zero value.
        Core.add(filterB, new Scalar(0.01 * Core.mean(filterB).val[0]), filterB);
        // The area average and speed restart from ratio 1 for the new target.
        areas.clear();
        lastAreaAvr = 1;
        trackSpeed = 0;
        misses = 0;
        tracking = true;
    }

    /** Spectrum of the preprocessed patch at the current centre, sampled at size * scale. */
    private Mat spectrum(Mat grey, double scale) {
        Mat patch = new Mat();
        // Sampled at the current size times the trial scale, then resized back to filterSize so
        // that every scale is compared on the same grid.
        Size sampled = new Size(filterSize.width * size * scale, filterSize.height * size * scale);
        Imgproc.getRectSubPix(grey, sampled, center, patch);
        Imgproc.resize(patch, patch, filterSize);
        Core.add(patch, new Scalar(1), patch);
        // log(1 + x) compresses bright areas. The + 1 keeps black pixels at log 1 = 0.
        Core.log(patch, patch);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble dev = new MatOfDouble();
        Core.meanStdDev(patch, mean, dev);
        Core.subtract(patch, new Scalar(mean.get(0, 0)[0]), patch);
        // Zero mean and unit spread. The 1e-5 keeps a flat patch from dividing by zero.
        Core.divide(patch, new Scalar(dev.get(0, 0)[0] + 1e-5), patch);
        Core.multiply(patch, window, patch);
        Mat f = new Mat();
        Core.dft(patch, f, Core.DFT_COMPLEX_OUTPUT, 0);
        return f;
    }

    private void track(Mat grey) {
        // H = A / Re(B) is built once per frame and shared by the three scales.
        Mat filter = filterConj();
        double bestScale = 1, bestPsr = -1;
        Point bestLoc = null;
        // the scale whose response is the sharpest wins
        for (double s : SCALES) {
            Mat r = new Mat();
            // Correlation in the frequency domain: patch spectrum times H, without conjugation.
            // The inverse DFT gives a real response map.
            Core.mulSpectrums(spectrum(grey, s), filter, r, 0, false);
            Core.idft(r, r, Core.DFT_SCALE | Core.DFT_REAL_OUTPUT, 0);
            Core.MinMaxLocResult m = Core.minMaxLoc(r);
            double psr = psr(r, m);
            if (psr > bestPsr) {
                bestPsr = psr;
                bestScale = s;
                bestLoc = m.maxLoc;
            }
        }
        // A miss leaves centre, size and filter unchanged, so a brief occlusion doesn't teach the
        // filter the occluder.
        if (bestPsr < psrThreshold) {
            if (++misses > MAX_MISSES) {
                resetTarget();
                callback.onTrackLost();
            }
            return;
        }
        misses = 0;
        // Compounds: three frames at 1.05 give a size of about 1.158.
        size *= bestScale;
        // The peak's offset from the patch centre, scaled by the new size into frame pixels. With
        // an 80-wide filter, a peak at x = 44 and size 1.05, the centre moves 4.2 px right.
        center = new Point(center.x + (bestLoc.x - filterSize.width / 2) * size,
                center.y + (bestLoc.y - filterSize.height / 2) * size);
        center.x = Math.max(0, Math.min(grey.cols() - 1, center.x));
        center.y = Math.max(0, Math.min(grey.rows() - 1, center.y));
        // Learns from the patch at the new centre and size, at scale 1.
        learn(spectrum(grey, 1));

        // Normalised box size, for example 80 * 1.05 / 320 = 0.2625 of the frame width.
        double w = filterSize.width * size / grey.cols(), h = filterSize.height * size / grey.rows();
        float cx = (float) (center.x / grey.cols()), cy = (float) (center.y / grey.rows());
        callback.onObjTracked(new RectF((float) (cx - w / 2), (float) (cy - h / 2), (float) (cx + w / 2), (float) (cy + h / 2)));

        // The area relative to the selected box: size 1.1 gives 1.21.
        areas.add((float) (size * size));
        if (areas.size() > areaFrames) {
            areas.removeFirst();
        }
        float areaAvr = 0;
        for (float a : areas) {
            // The running mean is built as the sum of a / n.
            areaAvr += a / areas.size();
        }
        // On the first frame after selection, lastAreaAvr is 1, so the speed is areaAvr - 1.
        trackSpeed = areaAvr - lastAreaAvr;
        lastAreaAvr = areaAvr;
        // The offset cx - 0.5 lies in -0.5..0.5, and negative means left of centre.
        callback.onTrackValueUpdate((int) bestPsr, rollFor(cx - 0.5f), pitchFor(areaAvr), areaAvr);
    }

    /**
     * Merges B's real channel into both channels, so that the real and imaginary parts of A are
     * each divided by the same real power.
     */
    private Mat filterConj() {
        List<Mat> b = new ArrayList<Mat>();
        Core.split(filterB, b);
        List<Mat> re = new ArrayList<Mat>();
        re.add(b.get(0));
        re.add(b.get(0));
        Mat denom = new Mat();
        Core.merge(re, denom);
        Mat h = new Mat();
        Core.divide(filterA, denom, h);
        return h;
    }

    /**
     * Blends the new frame's numerator and denominator into the running filter, in place, at
     * LEARN_RATE.
     */
    private void learn(Mat f) {
        Mat a = new Mat(), b = new Mat();
        Core.mulSpectrums(gauss, f, a, 0, true);
        Core.mulSpectrums(f, f, b, 0, true);
        Core.addWeighted(a, LEARN_RATE, filterA, 1 - LEARN_RATE, 0, filterA);
        Core.addWeighted(b, LEARN_RATE, filterB, 1 - LEARN_RATE, 0, filterB);
    }

    /** Peak-to-sidelobe ratio: the peak against the response outside the 11x11 around it. */
    private static double psr(Mat response, Core.MinMaxLocResult m) {
        // The filled rectangle from -5 to +5 around the peak zeroes an 11x11 block. meanStdDev
        // then measures only the sidelobe outside it.
        Mat mask = new Mat(response.size(), CvType.CV_8U, new Scalar(1));
        Imgproc.rectangle(mask, new Point(m.maxLoc.x - 5, m.maxLoc.y - 5), new Point(m.maxLoc.x + 5, m.maxLoc.y + 5),
                new Scalar(0), -1);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble dev = new MatOfDouble();
        Core.meanStdDev(response, mean, dev, mask);
        return (m.maxVal - mean.get(0, 0)[0]) / (dev.get(0, 0)[0] + 1e-5);
    }

    /** The roll value of the xShift threshold nearest to the offset from the frame centre. */
    private int rollFor(float offset) {
        // The strict < keeps the lower index on a tie. Offset 0.12 is 0.03 from 0.15 and 0.07 from
        // 0.05, so the default roll is 1600.
        int best = 0;
        for (int i = 1; i < xShifts.length; i++) {
            if (Math.abs(offset - xShifts[i]) < Math.abs(offset - xShifts[best])) {
                best = i;
            }
        }
        return Math.round(rollValues[best]);
    }

    /** The pitch value of the band the area ratio falls in (the bands start at pitch index 5). */
    private int pitchFor(float areaAvr) {
        int band = 0;
        // Counts leading thresholds at or below areaAvr. With defaults, 1.1 passes 0.8, 0.9 and
        // 1.0 and stops at 1.15, so band 3 gives index 8 and pitch 1500.
        while (band < areaThresholds.length && areaAvr >= areaThresholds[band]) {
            band++;
        }
        // An area at or above every threshold gives band 9, which maps to index 14, the last.
        return Math.round(pitchValues[Math.min(pitchValues.length - 1, band + 5)]);
    }

    /**
     * Drops only the selection state. The filter matrices and size stay until the next initTracker
     * rebuilds them.
     */
    private void resetTarget() {
        tracking = false;
        pendingRect = null;
        pendingPoint = null;
        candidates = new ArrayList<RectF>();
        Log.d(TAG, "target reset");
    }
}
