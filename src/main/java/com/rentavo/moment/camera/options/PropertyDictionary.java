package com.rentavo.moment.camera.options;

import android.annotation.SuppressLint;

import com.rentavo.moment.camera.settings.OptionEntry;

import java.util.HashMap;

/**
 * Option tables for properties whose labels are plain text, by property id. Capture delay
 * (20498) is keyed by the delay in ms: "OFF", "1s" .. "10s".
 */
public class PropertyDictionary {
    private static PropertyDictionary instance;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, HashMap<Integer, OptionEntry>> maps =
            new HashMap<Integer, HashMap<Integer, OptionEntry>>();

    private PropertyDictionary() {
        @SuppressLint("UseSparseArrays")
        HashMap<Integer, OptionEntry> delays = new HashMap<Integer, OptionEntry>();
        for (int s = 0; s <= 10; s++) {
            String text = s == 0 ? "OFF" : s + "s";
            delays.put(s * 1000, new OptionEntry(text, text, s));
        }
        maps.put(20498, delays);
    }

    public static PropertyDictionary getInstance() {
        if (instance == null) {
            instance = new PropertyDictionary();
        }
        return instance;
    }

    /**
     * An empty map for a property without a table.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, OptionEntry> getOptionMap(int propertyId) {
        HashMap<Integer, OptionEntry> map = maps.get(propertyId);
        return map != null ? map : new HashMap<Integer, OptionEntry>();
    }
}
