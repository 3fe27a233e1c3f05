/*
 * Fills a table sized by Rotation.values(), storing 1 to 4 at each Rotation constant minus one.
 * Each store has its own try, so a missing field skips only that store and leaves its slot 0.
 */
package com.meltavex.filter;

final class RotationOrdinals {

    // Maps each Rotation ordinal to its switch case index.
    static final int[] ordinalMap;
    static {
        ordinalMap = new int[Rotation.values().length];
        try { ordinalMap[Rotation.NORMAL - 1] = 1; 
        } catch (NoSuchFieldError e) {}
        try { ordinalMap[Rotation.ROTATION_90 - 1] = 2; 
	    } catch (NoSuchFieldError e) {}
        try { ordinalMap[Rotation.ROTATION_180 - 1] = 3; 
	    } catch (NoSuchFieldError e) {}
        try { ordinalMap[Rotation.ROTATION_270 - 1] = 4; 
	    } catch (NoSuchFieldError e){}
    }
}
