/*
 * Turns a count of seconds into zero-padded hours:minutes:seconds text. For example, 3725 gives
 * "01:02:05". Hours of 100 or more print in full, so 360000 gives "100:00:00".
 */
package com.rentavo.moment.camera.core;

public class TimeFormatter {
    public  static String formatDuration(int duration) {
        Integer hour = duration / 3600;
        Integer minute = (duration % 3600) / 60;
        Integer second = (duration % 3600) % 60;

        String time = "";
        if (hour < 10) {
            time += "0" + hour.toString();
        } else {
            time += hour.toString();
        }
        time += ":";
        if (minute < 10) {
            time += "0" + minute.toString();
        } else {
            time += minute.toString();
        }
        time += ":";
        if (second < 10) {
            time += "0" + second.toString();
        } else {
            time += second.toString();
        }
        return time;
    }
}
