package com.meltavex.filter.gpuimage;

/**
 * Stand-in for the filter library's native code (its .so is not available). YUV2RGBA2 converts
 * NV21 to RGBA in Java; processMultiFaces3 is a plain stand-in that finds no faces; DecryptFile
 * has no decoder and leaves the bytes as they are.
 */
public class GPUImageNativeLibrary {

    /**
     * Converts a width x height NV21 frame into width * height pixels whose bytes in memory read
     * R, G, B, A (as a GL_RGBA texture upload expects).
     */
    public static void YUV2RGBA2(byte[] nv21, int width, int height, int[] rgba) {
        boolean littleEndian = java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.LITTLE_ENDIAN;
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int chromaRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                int chroma = chromaRow + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                int scaled = 1192 * luma;
                int r = clamp((scaled + 1634 * v) >> 10);
                int g = clamp((scaled - 833 * v - 400 * u) >> 10);
                int b = clamp((scaled + 2066 * u) >> 10);
                rgba[y * width + x] = littleEndian
                        ? 0xff000000 | (b << 16) | (g << 8) | r
                        : (r << 24) | (g << 16) | (b << 8) | 0xff;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** Finds no faces: the face count is 0 and the output arrays are left as they are. */
    public static void processMultiFaces3(long handle, int[] rgba, int width, int height, int cameraDirection,
            int[] rects, int[] landmarks, int[] faceCount, int phoneDirection, float[] pose) {
        faceCount[0] = 0;
    }

    /** No decoder here: the bytes are left as they are. */
    public static void DecryptFile(byte[] buffer, int length) {
    }
}
