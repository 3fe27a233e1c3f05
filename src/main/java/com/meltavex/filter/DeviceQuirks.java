/*
 * Detects device-specific cases from the platform's Build fields in two ways: it checks the model
 * against a fixed list by substring, and it checks the brand. One shared instance comes from
 * DeviceQuirksHolder.
 */
package com.meltavex.filter;

import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

// model为Build.MODEL
public final class DeviceQuirks {

    ArrayList knownModels; // 按型号匹配的机型列表
    String nexusModel;
    String oppoModel;
    
    private DeviceQuirks() {
        this.knownModels = new ArrayList();
        this.knownModels.add("MI 3"); // 小米3
        this.knownModels.add("PLK-CL00");
        this.knownModels.add("GT-I9300"); // 三星s3
        this.nexusModel = "Nexus 6";
        this.oppoModel = "OPPO R7t";
    }

    DeviceQuirks(byte marker) {
        this();
    }

    /**
     * Stops at the first listed entry found inside the current model, so a model with extra
     * characters around a listed name still matches; an empty list yields false.
     */
    public final boolean matchesKnownModel() {
        String currentModel = android.os.Build.MODEL;
        boolean matched = false;
        Iterator<String> iterator = knownModels.iterator();

        while (iterator.hasNext()) {
            matched = currentModel.contains(iterator.next());
            if (matched) {
                break;
            }
        }
        
        return matched;
    }

    public static DeviceQuirks getInstance() {
    	return DeviceQuirksHolder.getInstance();
    }
    
    /**
     * A null brand counts as empty and so returns false; lowercasing first makes the two brand
     * names match in any letter case.
     */
    public static boolean isHuaweiDevice() {
    	String brand = android.os.Build.BRAND == null ? ""
    			: android.os.Build.BRAND;
    	brand = brand.toLowerCase();
    	if (brand.equals("huawei") || brand.equals("honor")) {
    		return true;
    	}
    	return false;
    }
}
