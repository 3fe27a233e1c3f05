/*
 * Starts, stops and queries a live stream object that each caller supplies, turning the client's
 * results and exceptions into simple values. The two start methods return ResultState: NORMAL when
 * the stream call returns true, ABNORMAL only when it throws ab, and FALSE when it returns false
 * or throws any of the other four caught types. The stop, query and getter methods fall back to
 * false, 0 or null on a caught exception, so a failure cannot be told apart from a real false or
 * zero. Every method uses the passed stream without a null check, and no catch here handles the
 * NullPointerException a null stream would raise.
 */
package com.rentavo.moment.camera.control;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ab;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.j;
import com.rentavo.moment.camera.settings.ResultState;
import com.rentavo.moment.camera.global.App.GlobalInfo;

/**
 * Holds no handle of its own: the caller passes the live stream object into every call. It has
 * no private constructor, unlike the other singletons here.
 */
public class LiveStreamControl {
   /**
    * Created on the first getInstance call and returned after that.
    */
   private static LiveStreamControl instance;

    public static LiveStreamControl getInstance() {
        if(instance == null) {
            instance = new LiveStreamControl();
        }
        return instance;
    }

    /**
     * Example: stream.a returning true gives NORMAL, throwing ab gives ABNORMAL, and throwing y
     * leaves the preset FALSE.
     */
    public ResultState startCustomStream(com.icatch.wificam.a.g stream, com.icatch.wificam.a.b.b url, j mode) {
            // Preset to FALSE so every caught exception except ab falls through to it.
            ResultState result = ResultState.FALSE;
        try {
            // GlobalInfo.debugMode is read at each call and passed to the stream as the third
            // argument.
            if (stream.a(url, mode, GlobalInfo.debugMode)) {
                result = ResultState.NORMAL;
            } else {
                result = ResultState.FALSE;
            }
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.h e) {
            e.printStackTrace();
        } catch (ab e) {
            // The only catch that changes the result; it is set before the trace prints.
            result = ResultState.ABNORMAL;
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same outcome mapping as startCustomStream, but starts from MJPG parameters rather than a
     * URL.
     */
    public ResultState startStream(com.icatch.wificam.a.g stream,com.icatch.wificam.a.b.h info,j mode) {
        ResultState result = ResultState.FALSE;
        try {
            if (stream.a(info, mode,  GlobalInfo.debugMode)) {
                result = ResultState.NORMAL;
            } else {
                result = ResultState.FALSE;
            }
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.h e) {
            e.printStackTrace();
        } catch (ab e) {
            result = ResultState.ABNORMAL;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A caught exception reads as the stream not stopped.
     */
    public boolean stopStream(com.icatch.wificam.a.g stream) {
        boolean result = false;
        try {
            // Catches only y, c and j, while the query methods below also catch aa.
            result = stream.a();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A caught exception reads as not streaming.
     */
    public boolean isStreaming(com.icatch.wificam.a.g stream) {
        boolean result = false;
        try {
            result = stream.d();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 both for a real width of zero and when the call throws. Width, height and codec
     * each call b() separately, so reading all three takes three calls.
     */
    public int getStreamWidth(com.icatch.wificam.a.g stream) {
        int width = 0;
        try {
            width = stream.b().c();

        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return width;
    }

    /**
     * 0 on failure, indistinguishable from a zero height.
     */
    public int getStreamHeight(com.icatch.wificam.a.g stream) {
        int height = 0;
        try {
            // Calls b() again rather than reusing the result the width read got.
            height = stream.b().d();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 0 on failure, which matches no codec.
     */
    public int getStreamCodec(com.icatch.wificam.a.g stream) {
        int codec = 0;
        try {
            codec = stream.b().b();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return codec;
    }

    /**
     * Returns null on a caught exception, so callers must check for null before use.
     */
    public com.icatch.wificam.a.b.a getFileInfo(com.icatch.wificam.a.g stream) {
        com.icatch.wificam.a.b.a fileInfo = null;
        try {
            // Catches the same four types as the size getters.
            fileInfo = stream.c();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return fileInfo;
    }


}
