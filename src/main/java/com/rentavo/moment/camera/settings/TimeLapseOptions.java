/*
 * Builds the list of time-lapse duration choices and formats minute counts as labels. The
 * constructor calls loadIntervals. Only when CameraSettings reports an entry for the time-lapse
 * mode does it fill matching arrays of formatted labels and raw minute values; otherwise labels
 * stays null. getCurrentInterval formats the camera's current duration setting the same way.
 */
package com.rentavo.moment.camera.settings;

import com.icatch.wificam.a.b.i;
import com.rentavo.moment.camera.control.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseOptions
{
    private String labels[];
    private int    intervals[];
    private CameraSettings camera = CameraSettings.getInstance();

    /**
     * Example: 125 gives hh 2 and mm 5, so "2HR5Min"; 60 gives "1HR" because zero minutes are left
     * out, and 0 gives an empty string. 65535 returns a fixed label instead.
     */
    public static String formatDuration(int minutes)
    {
        int hh = 0, mm = 0;
        
        if (minutes == 65535)
        	return "无限制";
        
        String duration = "";
        hh = minutes / 60;
        mm = minutes % 60;

        if (hh > 0)
        {
            duration += hh + "HR";
        }

        if (mm > 0)
        {
            duration += mm + "Min"; 
        }

        return duration;
    }

    public TimeLapseOptions()
    {
        loadIntervals();
    }

    public void loadIntervals()
    {
        if (camera.hasEntry(i.ICH_MODE_TIMELAPSE))
        {
            List<Integer> durations = camera.getSupportedTimeLapseDurations();
            int count = durations.size();

            List<String> interval_minutes = new ArrayList<String>();
            intervals = new int[count];
            for (int i = 0; i < count; i++)
            {
                interval_minutes.add(TimeLapseOptions.formatDuration(durations.get(i)));
                intervals[i] = durations.get(i);
            }

            labels = new String[interval_minutes.size()];
            for (int i = 0; i < interval_minutes.size(); i++)
            {
                labels[i] = interval_minutes.get(i);
            }

        }
    }

    /**
     * Null when the camera has no time-lapse mode.
     */
    public String[] getIntervalList()
    {
        return labels;
    }

    public String getCurrentInterval()
    {
        return formatDuration(camera.getSettingFor(CameraSettings.TIME_LAPSE_DURATION));
    }
}
