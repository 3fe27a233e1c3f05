/*
 * Stand-in for the Wi-Fi camera behind the vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): one in-process camera whose memory card is a folder of this machine, named
 * by the system property "camera.folder" (default <java.io.tmpdir>/camera-standin). The system
 * property "camera.stream" names the codec of the preview stream the camera reports (64 MJPG, the
 * default, or 41 H264). Its recordings are QuickTime .MOV movies of JPEG frames, written and read
 * through org.mp4parser:isoparser. Not part of the SDK's surface: the SDK classes of this package share it.
 */
package com.icatch.wificam.a;

import com.icatch.wificam.a.b.l;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.DataEntryUrlBox;
import org.mp4parser.boxes.iso14496.part12.DataInformationBox;
import org.mp4parser.boxes.iso14496.part12.DataReferenceBox;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part12.VideoMediaHeaderBox;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;

class CameraDevice {
    /** Event ids the camera raises (EventRegistry turns them into its handler codes). */
    static final int EVENT_MOVIE_STOPPED = 17;
    static final int EVENT_CAPTURE_DONE = 33;
    static final int EVENT_MOVIE_STARTED = 36;
    static final int EVENT_MOVIE_TIMER = 99;

    static final int PROP_CAPTURE_DELAY = 20498;
    static final int PROP_BURST = 20504;
    static final int PROP_RECORDED_SECONDS = 55293;
    static final int PROP_VIDEO_SIZE = 54789;
    static final int PROP_IMAGE_SIZE = 20483;

    static final int FRAME_W = 640;
    static final int FRAME_H = 360;
    private static final int MOVIE_FPS = 5;

    static final CameraDevice INSTANCE = new CameraDevice();

    private final Map<Integer, Integer> ints = new HashMap<Integer, Integer>();
    private final Map<Integer, List<Integer>> supported = new HashMap<Integer, List<Integer>>();
    private final Map<Integer, String> strings = new HashMap<Integer, String>();
    private final Map<Integer, List<String>> supportedStrings = new HashMap<Integer, List<String>>();
    private final Map<Integer, List<e>> listeners = new HashMap<Integer, List<e>>();
    private final Map<String, Integer> handles = new HashMap<String, Integer>();
    private int nextHandle = 1;
    private int sequence = 0;
    private int frameIndex = 0;
    private long recordStart = -1;
    private boolean capturing = false;
    private boolean timeLapse = false;
    private volatile boolean cancelled = false;
    private l stream;
    int cacheMs = 200;

    private CameraDevice() {
        prop(20485, 1, 1, 2, 3, 4, 5);                  // white balance
        prop(PROP_CAPTURE_DELAY, 0, 0, 2000, 4000, 10000); // capture delay, ms
        prop(PROP_BURST, 1, 0, 1, 2, 3, 4);             // burst: 1 off, 2/3/4 = 3/5/10, 0 high speed
        prop(54790, 0, 0, 1);                           // light frequency
        prop(54791, 1, 1, 2, 3);                        // date stamp
        prop(54804, 0, 0, 1);                           // upside down
        prop(54805, 0, 0, 1);                           // slow motion
        prop(55295, 5, 2, 5, 10, 15, 20, 30, 60, 65535); // time-lapse duration, minutes
        prop(55280, 0, 0, 1);                           // countdown before capture
        prop(55214, 30, 15, 30);                        // stream frame rate
        prop(55291, 0, 0);
        prop(PROP_RECORDED_SECONDS, 0, 0);
        prop(20481, 100, 100);                          // battery level
        strings.put(20497, "");                         // clock
        strings.put(55299, "");                         // clock, second form
        supportedStrings.put(PROP_VIDEO_SIZE, Arrays.asList("1920x1080 30fps", "1280x720 60fps", "1280x720 30fps"));
        supportedStrings.put(PROP_IMAGE_SIZE, Arrays.asList("4000x3000", "3264x2448", "1920x1080"));
        strings.put(PROP_VIDEO_SIZE, "1920x1080 30fps");
        strings.put(PROP_IMAGE_SIZE, "4000x3000");
    }

    private void prop(int id, int value, int... values) {
        ints.put(id, value);
        List<Integer> list = new ArrayList<Integer>();
        for (int v : values) {
            list.add(v);
        }
        supported.put(id, list);
    }

    File folder() {
        return new File(System.getProperty("camera.folder",
                new File(System.getProperty("java.io.tmpdir"), "camera-standin").getPath()));
    }

    boolean cardPresent() {
        return folder().isDirectory();
    }

    // ---- properties ----

    synchronized boolean hasProperty(int id) {
        return ints.containsKey(id) || strings.containsKey(id);
    }

    synchronized List<Integer> propertyIds() {
        List<Integer> ids = new ArrayList<Integer>(ints.keySet());
        ids.addAll(strings.keySet());
        Collections.sort(ids);
        return ids;
    }

    synchronized int getInt(int id) {
        if (id == PROP_RECORDED_SECONDS) {
            return recordStart < 0 ? 0 : (int) ((System.currentTimeMillis() - recordStart) / 1000);
        }
        Integer v = ints.get(id);
        if (v == null) {
            throw new com.icatch.wificam.a.a.g("property " + id + " not supported");
        }
        return v;
    }

    synchronized boolean setInt(int id, int value) {
        List<Integer> values = supported.get(id);
        if (values == null) {
            throw new com.icatch.wificam.a.a.g("property " + id + " not supported");
        }
        if (id == PROP_RECORDED_SECONDS || !values.contains(value)) {
            return false;
        }
        ints.put(id, value);
        return true;
    }

    synchronized List<Integer> supportedValues(int id) {
        List<Integer> values = supported.get(id);
        if (values == null) {
            throw new com.icatch.wificam.a.a.g("property " + id + " not supported");
        }
        return new ArrayList<Integer>(values);
    }

    synchronized String getString(int id) {
        String v = strings.get(id);
        if (v == null) {
            throw new com.icatch.wificam.a.a.g("property " + id + " not supported");
        }
        return v;
    }

    synchronized boolean setString(int id, String value) {
        if (!strings.containsKey(id)) {
            throw new com.icatch.wificam.a.a.g("property " + id + " not supported");
        }
        List<String> values = supportedStrings.get(id);
        if (value == null || (values != null && !values.contains(value))) {
            return false;
        }
        strings.put(id, value);
        return true;
    }

    synchronized List<String> supportedStrings(int id) {
        return new ArrayList<String>(supportedStrings.get(id));
    }

    /** The preview stream the camera offers, from the setting "camera.stream". */
    l streamFormat() {
        int codec = Integer.parseInt(System.getProperty("camera.stream", "64").trim());
        return new l(codec, 1280, 720, 4000000, getInt(55214));
    }

    // ---- events ----

    synchronized void addListener(int id, e listener) {
        List<e> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<e>();
            listeners.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    synchronized boolean removeListener(int id, e listener) {
        List<e> list = listeners.get(id);
        return list != null && list.remove(listener);
    }

    void raise(int id, int value) {
        List<e> copy;
        synchronized (this) {
            List<e> list = listeners.get(id);
            copy = list == null ? new ArrayList<e>() : new ArrayList<e>(list);
        }
        for (e listener : copy) {
            listener.a(id, value);
        }
    }

    // ---- capture and movies ----

    /** Starts a capture: after the delay (if asked), the burst's pictures, then the event. */
    synchronized boolean capture(final boolean withDelay) {
        if (capturing || recordStart >= 0 || !cardPresent()) {
            return false;
        }
        capturing = true;
        final int delay = withDelay ? getInt(PROP_CAPTURE_DELAY) : 0;
        final int burst = getInt(PROP_BURST);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    int count = burst == 1 ? 1 : burst == 2 ? 3 : burst == 3 ? 5 : 10;
                    for (int n = 0; n < count; n++) {
                        write(newFile("IMG", "JPG"), sceneFrame());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    synchronized (CameraDevice.this) {
                        capturing = false;
                    }
                }
                raise(EVENT_CAPTURE_DONE, 0);
            }
        }, "camera-capture").start();
        return true;
    }

    boolean startMovie() {
        synchronized (this) {
            if (recordStart >= 0 || capturing || !cardPresent()) {
                return false;
            }
            recordStart = System.currentTimeMillis();
        }
        raise(EVENT_MOVIE_STARTED, 0);
        raise(EVENT_MOVIE_TIMER, 0);
        return true;
    }

    boolean stopMovie() {
        long start;
        synchronized (this) {
            if (recordStart < 0) {
                return false;
            }
            start = recordStart;
            recordStart = -1;
        }
        int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
        try {
            int frames = Math.max(1, Math.min(seconds * MOVIE_FPS, 100));
            List<byte[]> drawn = new ArrayList<byte[]>();
            for (int n = 0; n < frames; n++) {
                drawn.add(drawnFrame());
            }
            writeMovie(newFile("MOV", "MOV"), drawn);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        raise(EVENT_MOVIE_STOPPED, seconds);
        return true;
    }

    synchronized boolean isRecording() {
        return recordStart >= 0;
    }

    synchronized boolean setTimeLapse(boolean on) {
        if (timeLapse == on) {
            return false;
        }
        timeLapse = on;
        return true;
    }

    /** Free picture slots, about 2 MB each; 0 without a card. */
    int freePictures() {
        return cardPresent() ? (int) Math.min(9999, folder().getUsableSpace() / (2 << 20)) : 0;
    }

    /** Seconds of movie the card still holds; 0 without a card. */
    int freeSeconds() {
        return cardPresent() ? (int) Math.min(Integer.MAX_VALUE, folder().getUsableSpace() / (4000000 / 8)) : 0;
    }

    private synchronized File newFile(String prefix, String ext) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder(), String.format(Locale.US, "%s_%s_%03d.%s", prefix, time, ++sequence % 1000, ext));
    }

    // ---- files ----

    static com.icatch.wificam.a.b.e typeOf(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) {
            return com.icatch.wificam.a.b.e.ICH_TYPE_IMAGE;
        }
        if (n.endsWith(".avi") || n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".3gp") || n.endsWith(".mkv")) {
            return com.icatch.wificam.a.b.e.ICH_TYPE_VIDEO;
        }
        return com.icatch.wificam.a.b.e.ICH_TYPE_UNKNOWN;
    }

    /** The card's files, oldest first, each with a handle that stays the same for its name. */
    synchronized List<com.icatch.wificam.a.b.d> list(com.icatch.wificam.a.b.e type) {
        File[] files = folder().listFiles();
        if (files == null) {
            throw new com.icatch.wificam.a.a.o("no card");
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.valueOf(a.lastModified()).compareTo(b.lastModified());
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        List<com.icatch.wificam.a.b.d> result = new ArrayList<com.icatch.wificam.a.b.d>();
        for (File file : files) {
            com.icatch.wificam.a.b.e fileType = typeOf(file.getName());
            if (!file.isFile() || (type != com.icatch.wificam.a.b.e.ICH_TYPE_ALL && type != fileType)) {
                continue;
            }
            Integer handle = handles.get(file.getName());
            if (handle == null) {
                handle = nextHandle++;
                handles.put(file.getName(), handle);
            }
            result.add(new com.icatch.wificam.a.b.d(handle, file.getName(),
                    format.format(new Date(file.lastModified())), fileType, file.length()));
        }
        return result;
    }

    /** The file behind a handle; n when there is none. */
    synchronized File fileOf(com.icatch.wificam.a.b.d file) {
        for (Map.Entry<String, Integer> entry : handles.entrySet()) {
            if (entry.getValue() == file.a()) {
                File f = new File(folder(), entry.getKey());
                if (f.isFile()) {
                    return f;
                }
            }
        }
        throw new com.icatch.wificam.a.a.n("no file with handle " + file.a());
    }

    /** A movie's mean bit rate, from its size and the QuickTime movie header's duration; 0 if unknown. */
    int bitrateOf(com.icatch.wificam.a.b.d file) {
        File source = fileOf(file);
        MovieHeaderBox header = null;
        try {
            IsoFile movie = new IsoFile(source);
            try {
                MovieBox moov = movie.getMovieBox();
                header = moov == null ? null : moov.getMovieHeaderBox();
            } finally {
                movie.close();
            }
        } catch (Exception ex) {
            return 0;
        }
        if (header == null || header.getTimescale() <= 0) {
            return 0;
        }
        long micros = header.getDuration() * 1000000L / header.getTimescale();
        return micros <= 0 ? 0 : (int) (source.length() * 8 * 1000000L / micros);
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[32768];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void write(File file, byte[] data) throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.setLength(0);
            out.write(data);
        } finally {
            out.close();
        }
    }

    void cancelTransfer() {
        cancelled = true;
    }

    /** Copies the file in chunks, so a reader sees the target grow; false when cancelled. */
    boolean download(com.icatch.wificam.a.b.d file, String path) throws IOException {
        File source = fileOf(file);
        cancelled = false;
        InputStream in = new FileInputStream(source);
        RandomAccessFile out = new RandomAccessFile(path, "rw");
        try {
            out.setLength(0);
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (cancelled) {
                    return false;
                }
                out.write(buffer, 0, n);
                Thread.sleep(1);
            }
            return true;
        } catch (InterruptedException ex) {
            return false;
        } finally {
            in.close();
            out.close();
        }
    }

    /** The first JPEG in the file: a picture itself, or a movie's first frame. */
    static byte[] firstJpeg(byte[] data) {
        int start = -1;
        for (int i = 0; i + 1 < data.length; i++) {
            if (start < 0 && (data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8) {
                start = i;
            } else if (start >= 0 && (data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd9) {
                return Arrays.copyOfRange(data, start, i + 2);
            }
        }
        return null;
    }

    // ---- live view ----

    synchronized void startStream(l format) {
        stream = format;
    }

    synchronized boolean stopStream() {
        boolean was = stream != null;
        stream = null;
        return was;
    }

    synchronized l runningStream() {
        return stream;
    }

    /** The next frame of the stream, paced at its frame rate: the card's pictures in turn. */
    byte[] nextFrame() throws IOException, InterruptedException {
        l format = runningStream();
        if (format == null) {
            throw new com.icatch.wificam.a.a.aa("no stream");
        }
        Thread.sleep(1000 / Math.max(1, format.h()));
        return sceneFrame();
    }

    /** What the lens sees: the card's pictures in turn, or a drawn picture on an empty card. */
    byte[] sceneFrame() throws IOException {
        List<File> pictures = new ArrayList<File>();
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                String n = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg"))) {
                    pictures.add(file);
                }
            }
        }
        if (pictures.isEmpty()) {
            return drawnFrame();
        }
        Collections.sort(pictures);
        int index;
        synchronized (this) {
            index = frameIndex++;
        }
        return read(pictures.get(index % pictures.size()));
    }

    /** A JPEG of a colour band that moves with time. */
    byte[] drawnFrame() throws IOException {
        BufferedImage image = new BufferedImage(FRAME_W, FRAME_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        long t = System.currentTimeMillis() / 100;
        g.setColor(new Color(40, 90, 160));
        g.fillRect(0, 0, FRAME_W, FRAME_H);
        g.setColor(Color.getHSBColor((t % 60) / 60f, 0.8f, 0.9f));
        g.fillRect((int) (t % FRAME_W), 0, FRAME_W / 8, FRAME_H);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Writes a QuickTime movie of JPEG frames at MOVIE_FPS: the file type, the frames in one media
     * data box, then the movie box with one video track ("jpeg" samples, one chunk).
     */
    static void writeMovie(File file, List<byte[]> frames) throws IOException {
        FileTypeBox type = new FileTypeBox("qt  ", 0x200, Arrays.asList("qt  "));
        long[] sizes = new long[frames.size()];
        long data = 0;
        for (int n = 0; n < sizes.length; n++) {
            sizes[n] = frames.get(n).length;
            data += sizes[n];
        }

        Date now = new Date();
        MovieHeaderBox movieHeader = new MovieHeaderBox();
        movieHeader.setCreationTime(now);
        movieHeader.setModificationTime(now);
        movieHeader.setTimescale(MOVIE_FPS);
        movieHeader.setDuration(sizes.length);
        movieHeader.setNextTrackId(2);
        TrackHeaderBox trackHeader = new TrackHeaderBox();
        trackHeader.setCreationTime(now);
        trackHeader.setModificationTime(now);
        trackHeader.setTrackId(1);
        trackHeader.setDuration(sizes.length);
        trackHeader.setWidth(FRAME_W);
        trackHeader.setHeight(FRAME_H);
        trackHeader.setEnabled(true);
        trackHeader.setInMovie(true);
        MediaHeaderBox mediaHeader = new MediaHeaderBox();
        mediaHeader.setCreationTime(now);
        mediaHeader.setModificationTime(now);
        mediaHeader.setTimescale(MOVIE_FPS);
        mediaHeader.setDuration(sizes.length);
        HandlerBox handler = new HandlerBox();
        handler.setHandlerType("vide");
        handler.setName("Video");

        VisualSampleEntry jpeg = new VisualSampleEntry("jpeg");
        jpeg.setDataReferenceIndex(1);
        jpeg.setWidth(FRAME_W);
        jpeg.setHeight(FRAME_H);
        SampleDescriptionBox descriptions = new SampleDescriptionBox();
        descriptions.addBox(jpeg);
        TimeToSampleBox times = new TimeToSampleBox();
        times.setEntries(Collections.singletonList(new TimeToSampleBox.Entry(sizes.length, 1)));
        SampleToChunkBox chunks = new SampleToChunkBox();
        chunks.setEntries(Collections.singletonList(new SampleToChunkBox.Entry(1, sizes.length, 1)));
        SampleSizeBox sampleSizes = new SampleSizeBox();
        sampleSizes.setSampleSizes(sizes);
        StaticChunkOffsetBox offsets = new StaticChunkOffsetBox();
        offsets.setChunkOffsets(new long[] {type.getSize() + 8});
        SampleTableBox table = new SampleTableBox();
        table.setBoxes(Arrays.<Box>asList(descriptions, times, chunks, sampleSizes, offsets));

        DataReferenceBox references = new DataReferenceBox();
        DataEntryUrlBox self = new DataEntryUrlBox();
        self.setFlags(1); // the media data is in this file
        references.addBox(self);
        DataInformationBox dataInformation = new DataInformationBox();
        dataInformation.addBox(references);
        MediaInformationBox mediaInformation = new MediaInformationBox();
        mediaInformation.setBoxes(Arrays.<Box>asList(new VideoMediaHeaderBox(), dataInformation, table));
        MediaBox media = new MediaBox();
        media.setBoxes(Arrays.<Box>asList(mediaHeader, handler, mediaInformation));
        TrackBox track = new TrackBox();
        track.setBoxes(Arrays.<Box>asList(trackHeader, media));
        MovieBox movie = new MovieBox();
        movie.setBoxes(Arrays.<Box>asList(movieHeader, track));

        FileOutputStream out = new FileOutputStream(file);
        try {
            FileChannel channel = out.getChannel();
            type.getBox(channel);
            ByteBuffer mdat = ByteBuffer.allocate(8);
            mdat.putInt((int) (data + 8)).put("mdat".getBytes("US-ASCII"));
            mdat.flip();
            channel.write(mdat);
            for (byte[] frame : frames) {
                channel.write(ByteBuffer.wrap(frame));
            }
            movie.getBox(channel);
        } finally {
            out.close();
        }
    }
}
