/*
 * Appends a frame rate chosen by height when the address already mentions FPS: H of 720 gets
 * FPS=15 and 1080 gets FPS=10. Any other case returns the input unchanged.
 */
package com.rentavo.moment.camera.core;

public class VideoUrlBuilder {
    public static String buildUrl(String url) {
        // The index reads need at least four parts after splitting on ? and &, or they throw.
        String[] urlParts = url.split("\\?|&");
        urlParts[1] = urlParts[1].replace("W=", "");
        urlParts[2] = urlParts[2].replace("H=", "");
        urlParts[3] = urlParts[3].replace("BR=", "");

        // Keeps only the first four parts. For example, "path?W=1280&H=720&BR=500&FPS=30" becomes
        // "path?W=1280&H=720&BR=500&FPS=15&".
        String rebuilt = urlParts[0] + "?W=" + urlParts[1] + "&H=" + urlParts[2] + "&BR=" + urlParts[3];
        if (url.contains("FPS")) {
            if (urlParts[2].equals("720")) {
                url = rebuilt + "&FPS=15&";
            } else if (urlParts[2].equals("1080")) {
                url = rebuilt + "&FPS=10&";
            }
        }
        return url;
    }
}
