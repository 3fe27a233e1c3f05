/*
 * Holds static lookup tables, one HashMap per camera setting, that map integer setting values to
 * OptionEntry records carrying a string resource ID. The tables are class-level statics, so every
 * SettingOptions object shares them. The object that getInstance returns only supplies the
 * instance methods that fill them. Each map starts empty, so initAll or the matching init method
 * has to run before a table is read. Filling a table again leaves its content unchanged, because
 * put with an existing key replaces that key's entry.
 */
package com.rentavo.moment.camera.options;

import android.annotation.SuppressLint;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.settings.OptionEntry;
import com.rentavo.moment.camera.settings.Toggle;

import java.util.HashMap;

public class SettingOptions
{

    /**
     * Created lazily by getInstance; it holds no data of its own, since all tables are static.
     */
    public static SettingOptions instance;

    /**
     * The suppression silences the lint suggestion to use SparseArray, so these tables keep boxed
     * Integer keys in a HashMap.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> burstOptions = new HashMap<Integer, OptionEntry>();

    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> whiteBalanceOptions =
            new HashMap<Integer, OptionEntry>();

    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> frequencyOptions = new HashMap<Integer, OptionEntry>();

    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> dateStampOptions =
            new HashMap<Integer, OptionEntry>();

    /** 延时拍摄模式（定时拍摄、定时视频）选项 **/
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> timeLapseModeOptions =
            new HashMap<Integer, OptionEntry>();

    /** 设置延时拍摄-定时拍摄时间选项 **/
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> timeLapseDurationOptions =
            new HashMap<Integer, OptionEntry>();

    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> extraOptions = new HashMap<Integer, OptionEntry>();

    /** 开关选项切换（开与关） **/
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> toggleOptions = new HashMap<Integer, OptionEntry>();

    /** 开关选项切换（开：1 与 关：0） **/
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, OptionEntry> onOffOptions = new HashMap<Integer, OptionEntry>();

    /**
     * The first call creates the object and later calls return that same one. It fills no table,
     * so initAll still has to be called before the maps are read.
     */
    public static SettingOptions getInstance()
    {
        if (instance == null)
            instance = new SettingOptions();

        return instance;
    }

    private void initTimeLapseModes()
    {
        // Key 0 maps to the capture-mode string and key 1 to the video-mode string.
        timeLapseModeOptions.put(0, new OptionEntry(
                R.string.timeLapse_capture_mode, null, 0));
        timeLapseModeOptions.put(1, new OptionEntry(
                R.string.timeLapse_video_mode, null, 0));
    }

    private void initTimeLapseDurations()
    {
        // Each key equals the minute count in its resource name, for example key 15 maps to the
        // 15M string, while key 65535 carries the unlimited entry instead of a minute count.
        timeLapseDurationOptions.put(2, new OptionEntry(
                R.string.setting_time_lapse_duration_2M, null, 0));
        timeLapseDurationOptions.put(5, new OptionEntry(
                R.string.setting_time_lapse_duration_5M, null, 0));
        timeLapseDurationOptions.put(10, new OptionEntry(
                R.string.setting_time_lapse_duration_10M, null, 0));
        timeLapseDurationOptions.put(15, new OptionEntry(
                R.string.setting_time_lapse_duration_15M, null, 0));
        timeLapseDurationOptions.put(20, new OptionEntry(
                R.string.setting_time_lapse_duration_20M, null, 0));
        timeLapseDurationOptions.put(30, new OptionEntry(
                R.string.setting_time_lapse_duration_30M, null, 0));
        timeLapseDurationOptions.put(60, new OptionEntry(
                R.string.setting_time_lapse_duration_60M, null, 0));
        timeLapseDurationOptions.put(65535, new OptionEntry(
                R.string.setting_time_lapse_duration_unlimit, null, 0));
    }

    private void initToggles()
    {
        // These keys come from Toggle constants rather than literals, unlike onOffOptions, which
        // uses 0 and 1 directly; both tables point at the same off and on strings.
        toggleOptions.put(Toggle.off, new OptionEntry(R.string.setting_off, null, 0));
        toggleOptions.put(Toggle.on, new OptionEntry(R.string.setting_on, null, 0));
    }

    private void initOnOff()
    {
        onOffOptions.put(0, new OptionEntry(R.string.setting_off, null, 0));
        onOffOptions.put(1, new OptionEntry(R.string.setting_on, null, 0));
    }

    /**
     * Each init method writes only its own map, so the order of these calls has no effect on the
     * result.
     */
    public void initAll()
    {
        initWhiteBalance();
        initTimeLapseDurations();
        initToggles();
        initOnOff();
        initBurst();
        initFrequency();
        initDateStamp();
        initTimeLapseModes();
    }

    public void initWhiteBalance()
    {
        // Keys are not inserted in ascending order (auto 1, cloudy 3, daylight 2), and a HashMap
        // keeps neither insertion order nor key order when iterated.
        whiteBalanceOptions.put(1, new OptionEntry(R.string.wb_auto, null, 0));
        whiteBalanceOptions
                .put(3, new OptionEntry(R.string.wb_cloudy, null, 0));
        whiteBalanceOptions.put(2, new OptionEntry(R.string.wb_daylight, null,
                0));
        whiteBalanceOptions.put(4, new OptionEntry(R.string.wb_fluorescent,
                null, 0));
        whiteBalanceOptions.put(5, new OptionEntry(R.string.wb_incandescent,
                null, 0));
    }

    public void initBurst()
    {

        // The high-speed entry uses key 0 while off is key 1, so a value of 0 does not mean off in
        // this table.
        burstOptions.put(1, new OptionEntry(R.string.burst_off, null, 0));
        burstOptions.put(2, new OptionEntry(R.string.burst_3, null, 0));
        burstOptions.put(3, new OptionEntry(R.string.burst_5, null, 0));
        burstOptions.put(4, new OptionEntry(R.string.burst_10, null, 0));
        burstOptions.put(0, new OptionEntry(R.string.burst_hs, null, 0));
    }

    public void initFrequency()
    {
        // Key 0 maps to the 50 Hz string and key 1 to the 60 Hz string.
        frequencyOptions.put(0, new OptionEntry(R.string.frequency_50HZ, null, 0));
        frequencyOptions.put(1, new OptionEntry(R.string.frequency_60HZ, null, 0));
    }

    public void initDateStamp()
    {
        // Off is key 1 here, unlike onOffOptions, where off is key 0.
        dateStampOptions.put(1, new OptionEntry(R.string.dateStamp_off, null,
                0));
        dateStampOptions.put(2,
                new OptionEntry(R.string.dateStamp_date, null, 0));
        dateStampOptions.put(3, new OptionEntry(
                R.string.dateStamp_date_and_time, null, 0));
    }

}
