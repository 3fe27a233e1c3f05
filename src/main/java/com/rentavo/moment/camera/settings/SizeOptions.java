package com.rentavo.moment.camera.settings;

import android.content.Context;

import com.rentavo.moment.camera.control.CameraSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The sizes the camera offers for one size property (54789 video size, 20483 image size) and the
 * one it uses. Sizes are text, such as "1920x1080 30fps".
 */
public class SizeOptions {
    public static final int VIDEO_SIZE = 54789;

    private int propertyId;
    private Context context;
    private List<String> sizes;

    public SizeOptions(int propertyId, Context context) {
        this.propertyId = propertyId;
        this.context = context;
        refresh();
    }

    /**
     * Reads the supported sizes again; an empty list when the camera gives none.
     */
    public void refresh() {
        List<String> list;
        if (propertyId == VIDEO_SIZE) {
            list = CameraSettings.getInstance().getStringList();
        } else {
            list = CameraSettings.getInstance().getStringOptions();
        }
        sizes = list != null ? list : new ArrayList<String>();
    }

    public List<String> getSizes() {
        return sizes;
    }

    public String[] getValueNames() {
        return sizes.toArray(new String[sizes.size()]);
    }

    public String getCurrentValue() {
        return CameraSettings.getInstance().getStringFor(propertyId);
    }

    /**
     * Sets the size at the index of getValueNames(); false when the camera refuses it.
     */
    public boolean selectItem(int index) {
        return CameraSettings.getInstance().setStringProperty(propertyId, sizes.get(index));
    }
}
