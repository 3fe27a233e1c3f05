/*
 * Wraps one camera property, identified by an integer id, as a list of selectable options. Both
 * constructors run loadOptions. It takes the option map, either given or looked up in
 * PropertyDictionary, and the supported values from CameraSettings, then builds display texts in
 * the same order as those values. setValueAt writes the value at a list index back through a
 * property-specific CameraSettings setter. The getCurrent methods read the live value and map it
 * through the option map to a label or name.
 */
package com.rentavo.moment.camera.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.global.App.AppStatus;
import com.rentavo.moment.camera.options.PropertyDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraOption {

    /**
     * Maps a raw property value to its OptionEntry; lookups by the current value fall back to
     * "Unknown" when that value has no entry.
     */
    private HashMap<Integer, OptionEntry> optionMap;
    private int propertyId;

    private String[] displayTexts;
    /**
     * Supported values; index i here matches index i in displayTexts, which is the index
     * setValueAt expects.
     */
    private List<Integer> values;
    private Resources resources;
    private Context context;

    public CameraOption(int newPropertyId, Context context) {
        this.propertyId = newPropertyId;
        this.context = context;
        this.loadOptions();
    }

    /**
     * A non-null map passed here is kept, because loadOptions only queries PropertyDictionary when
     * optionMap is still null.
     */
    public CameraOption(HashMap<Integer, OptionEntry> newOptionMap, int newPropertyId, Context context) {
        this.optionMap = newOptionMap;
        this.propertyId = newPropertyId;
        this.context = context;
        this.loadOptions();

    }

    /**
     * index must lie within the values list built by loadOptions; the value stored at that index,
     * not the index itself, is sent to the camera. Ids without a dedicated setter, including
     * 60928, go through setIntProperty.
     */
    public Boolean setValueAt(int index) {
        boolean ret = false;
        switch (this.propertyId) {
            case 20485: // white balance
                ret = CameraSettings.getInstance().setWhiteBalance(this.values.get(index));
                Log.d("时间", "setWhiteBalance======" + ret);
                break;
            case 20498: // capture delay
                ret = CameraSettings.getInstance().setCaptureDelay(this.values.get(index));
                Log.d("时间", "setCaptureDelay========" + ret);
                break;
            case 20504: // burst number
                ret = CameraSettings.getInstance().setPhotoCurrentBurst(this.values.get(index));
                Log.d("时间", "setCurrentBurst======" + ret);
                break;
            case 54790: // light frequency
                ret = CameraSettings.getInstance().setLightFrequency(this.values.get(index));
                Log.d("时间", "setLightFrequency=====" + ret);
                break;
            case 54791: // date stamp
                ret = CameraSettings.getInstance().setDateStamp(this.values.get(index));
                Log.d("时间", "setDateStamp=======" + ret);
                break;
            case 54804: // upside down
                ret = CameraSettings.getInstance().setUpsideDown(this.values.get(index));
                Log.d("时间", "setUpsideDown======" + ret);
                break;
            case 54805: // slow motion
                ret = CameraSettings.getInstance().setSlowMotion(this.values.get(index));
                Log.d("时间", "setSlowMotion====" + ret);
                break;
            default:
                ret = CameraSettings.getInstance().setIntProperty(this.propertyId, this.values.get(index));
                Log.d("时间", "setPropertyValue=====" + ret);
                break;
        }
        return ret;
    }

    public void loadOptions() {

        if (this.optionMap == null) {
            this.optionMap = PropertyDictionary.getInstance().getOptionMap(this.propertyId);
        }
        this.resources = this.context.getResources();
        switch (this.propertyId) {
            case 20485: // white balance
                this.values = CameraSettings.getInstance().getSupportedWhiteBalances();
                break;
            case 20498: // capture delay
                this.values = CameraSettings.getInstance().getSupportedCaptureDelays();
                break;
            case 20504: // burst number
                this.values = CameraSettings.getInstance().getSupportedBurstNumbers();
                break;
            case 54790: // light frequency
                this.values = CameraSettings.getInstance().getSupportedLightFrequencies();
                break;
            case 54791: // date stamp
                this.values = CameraSettings.getInstance().getSupportedDateStamps();
                break;
            case 54804: // upside down
                // Upside down, slow motion and app status use fixed two-entry lists instead of
                // asking the camera for supported values.
                this.values = new ArrayList<Integer>();
                this.values.add(0);
                this.values.add(1);
                break;
            case 54805: // slow motion
                this.values = new ArrayList<Integer>();
                this.values.add(Toggle.off);
                this.values.add(Toggle.on);
                break;
            case 60928: // app status
                this.values = new ArrayList<Integer>();
                this.values.add(0);
                this.values.add(1);
                break;
            default:
                // A null result is tolerated here, and displayTexts then becomes an empty array.
                this.values = CameraSettings.getInstance().getIntListFor(this.propertyId);
                break;
        }
        this.displayTexts = new String[this.values == null ? 0 : this.values.size()];
        if (this.values != null) {
            for (int i = 0; i < this.values.size(); i++) {
                // Capture delay entries carry literal text, set by the String constructor of
                // OptionEntry; every other property is resolved from a string resource id through
                // resources.
                if (this.propertyId == 20498) {
                    displayTexts[i] = this.optionMap.get(this.values.get(i)).text;
                } else {
                    displayTexts[i] = this.resources.getString(this.optionMap.get(this.values.get(i)).stringResId);
                }
            }
        }
    }


    /**
     * Reads the live setting rather than anything cached by loadOptions, so the result reflects
     * changes made elsewhere; app status is read from AppStatus instead of CameraSettings.
     */
    public int getCurrentValue() {
        switch (this.propertyId) {
            case 20485: // white balance
                return CameraSettings.getInstance().getCurrentWhiteBalance();
            case 20498: // capture delay
                return CameraSettings.getInstance().getCurrentCaptureDelay();
            case 20504: // burst number
                return CameraSettings.getInstance().getCurrentBurstNumber();
            case 54790: // light frequency
                return CameraSettings.getInstance().getCurrentLightFrequency();
            case 54791: // date stamp
                return CameraSettings.getInstance().getCurrentDateStamp();
            case 54804: // upside down
                return CameraSettings.getInstance().getCurrentUpsideDown();
            case 54805: // slow motion
                return CameraSettings.getInstance().getCurrentSlowMotion();
            case 60928: // app status
                return AppStatus.getInstance().getState();
            default:
                return CameraSettings.getInstance().getSettingFor(this.propertyId);
        }
    }

    public String getCurrentText() {
        // An empty option map yields null, while a current value missing from a non-empty map
        // yields "Unknown".
        if (optionMap.size() == 0) return null;
        if (this.optionMap.get(this.getCurrentValue()) == null) {
            return "Unknown";
        }
        // Same literal-text-versus-resource rule that loadOptions applies for capture delay.
        if (this.propertyId == 20498) {
            return this.optionMap.get(this.getCurrentValue()).text;
        }
        return this.resources.getString(this.optionMap.get(this.getCurrentValue()).stringResId);
    }

    /**
     * Returns the entry's name field rather than its display text, with "Unknown" for values
     * absent from the map.
     */
    public String getCurrentName() {
        OptionEntry o = this.optionMap.get(this.getCurrentValue());
        if (o == null) {
            return "Unknown";
        } else {
            return o.name;
        }
    }

    /**
     * Returns the array field built by loadOptions directly, so every caller shares the same
     * array.
     */
    public String[] getDisplayTexts() {
        return displayTexts;
    }


}
