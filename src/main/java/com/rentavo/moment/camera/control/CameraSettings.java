/*
 * Wraps camera property and action calls behind one shared instance, so the rest of the app can
 * read and write camera settings without handling the camera's exceptions. initControls takes two
 * clients from the current camera in GlobalInfo, and nearly every other method forwards to one of
 * them, so initControls must run first. Each forwarding method catches the client's exception
 * types, prints the stack trace and returns a default: 0, 0xff, false or null. Named getters and
 * setters at the end fix a numeric property id and go through setIntProperty, getIntListFor or
 * getSettingFor. The supported-property list and the entry list are cached on first use and then
 * shared by all later callers.
 */
package com.rentavo.moment.camera.control;

import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.m;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.i;
import com.icatch.wificam.a.b.l;
import com.icatch.wificam.a.h;
import com.rentavo.moment.camera.global.App.GlobalInfo;

import java.util.List;

public class CameraSettings {
	/**
	 * Mode number that getAvailableModes strips from the list it returns.
	 */
	private static final int MODE_VIDEO = 2;
	/** Time-lapse duration in minutes, 65535 unlimited. */
	public static final int TIME_LAPSE_DURATION = 55295;
	/**
	 * Set by initControls from the current camera's property client; until then it is null, and
	 * any method that calls it throws NullPointerException, which none of the catch clauses
	 * handle.
	 */
	private h control;
	/**
	 * Set by initControls from the current camera's action client; used only by the free-space,
	 * card and entry queries.
	 */
	private com.icatch.wificam.a.c videoControl;
	/**
	 * Created lazily by getInstance and never replaced, so the caches below outlive any change of
	 * camera.
	 */
	private static CameraSettings instance;
	/**
	 * Filled on the first isPropertySupported call that gets a non-null list, then reused; it
	 * stays null after a failed fetch, so the fetch is tried again.
	 */
	private List<Integer> supportedPropertyIds;
	/**
	 * Filled by hasEntry from getEntries on its first successful call and never cleared.
	 */
	private List<i> cachedEntries;
	private CameraSettings(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards; the check and
	 * assignment are not synchronized.
	 */
	public static CameraSettings getInstance(){
		if (instance == null)
			instance = new CameraSettings();
		return instance;
		
	}
	
	/**
	 * Returns null if the client throws one of the four caught types.
	 */
	public List<l> getStreamInfoList()
	{
		List<l> streamInfoList = null;
		try {
			streamInfoList = control.s();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return streamInfoList;
	}
	
	/**
	 * Builds a query string from the current stream info, or returns null if the fetch failed or
	 * the value of b() is neither 41 nor 64.
	 */
	public String getStreamUrl(){
		l  streamInfo = null;
		String streamType = null;
		try { streamInfo = control.t();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		if (streamInfo != null){
			if (isPropertySupported(55214)){//value 55214 listed: the frame rate is added to the stream parameters
				// Example: b() = 41 with c() = 1280, d() = 720, e() = 500000 gives
				// "H264?W=1280&H=720&BR=500000"; when 55214 is supported, "&FPS=" plus h() and a
				// trailing "&" are added. b() = 64 builds the same text with the prefix "MJPG".
				if (streamInfo.b() == 41)
					streamType = "H264?W=" + streamInfo.c() + "&H=" + streamInfo.d() + "&BR=" + streamInfo.e() + "&FPS=" + streamInfo.h() + "&";
				else if (streamInfo.b() == 64){
					streamType = "MJPG?W=" + streamInfo.c() + "&H=" + streamInfo.d() + "&BR=" + streamInfo.e() + "&FPS=" + streamInfo.h() + "&";
				}
			}
			else {
				if (streamInfo.b() == 41)
					streamType = "H264?W=" + streamInfo.c() + "&H=" + streamInfo.d() + "&BR=" + streamInfo.e();
				else if (streamInfo.b() == 64){
					streamType = "MJPG?W=" + streamInfo.c() + "&H=" + streamInfo.d() + "&BR=" + streamInfo.e();
				}
			}
			
		}
		// Still null when b() matched neither branch, so callers must check for null before using
		// it as a URL part.
		return streamType;
	}
	
	/**
	 * A failure returns 0, which callers cannot tell apart from a real stream id of 0.
	 */
	public int getActiveStreamId(){
		int streamId = 0;
		try {
			streamId = control.u();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return streamId;
	}
	
	/**
	 * Reads the fixed property 55291 through the same int lookup that getSettingFor uses; a
	 * failure returns 0.
	 */
	public int getSettingValue(){
		int value = 0;
		try {
			value = control.a(55291); 
		} catch (j e) {
			
			e.printStackTrace();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public boolean isSupportedValue(int value){
		// Negative values and 255 are rejected without asking the camera; 255 equals the 0xff
		// fallback of getCurrentMode, getDefaultValue, getLevel and getFrameRate, so passing a
		// failed read straight in gives false.
		if (value < 0 || value == 255){
			return false;
		}
		else {
			boolean result = false;
			try {
				result = control.e(value); 
			} catch (y e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.c e) {
				e.printStackTrace();
			} catch (j e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.g e) {
				e.printStackTrace();
			}
			return result;
		}
		
		
	}
	
	/**
	 * Shared write path for every named setter below; it returns false both when the camera
	 * rejects the value and when the call throws.
	 */
	public boolean setIntProperty(int propertyKey, int value){
		boolean result = false;
		try {
			result = control.a(propertyKey, value);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * String counterpart of setIntProperty with the same false-on-failure result.
	 */
	public boolean setStringProperty(int propertyKey, String value) {
		boolean result = false;
		try {
			result = control.a(propertyKey, value); 
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		
		
		return result;
	}

	
	/**
	 * Same caching rule as isPropertySupported: entries come from videoControl once and are reused
	 * afterwards. Matching relies on equals of i.
	 */
	public boolean hasEntry(i entry){
		if (cachedEntries == null)
			cachedEntries = getEntries();
		if (cachedEntries != null && cachedEntries.contains(entry)){
			return true;
		}
		else 
			return false;
		
	}

	/**
	 * Writes the string to the fixed property 20497.
	 */
	public boolean setStringSetting(String value) {
		boolean result = false;
		try {
			result =  control.a(20497, value);
		} catch (y e1) {
			e1.printStackTrace();
		} catch (j e1) {
			e1.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e1) {
			e1.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e1) {
			e1.printStackTrace();
		}
		return result;
		
	}

	/**
	 * Must run before any other method that reaches the camera, and again after the current camera
	 * changes. The cached property and entry lists are not reset here.
	 */
	public void initControls() {
		control = GlobalInfo.getInstance().getCurrentCamera().getPropertyClient();
		videoControl = GlobalInfo.getInstance().getCurrentCamera().getActionClient();
		
	}

	/**
	 * Same guard as isSupportedValue: negative or 255 returns false before the client is called.
	 */
	public boolean isFeatureEnabled(int feature) {
		boolean result = false;
		if (feature < 0 || feature == 255){
			return result;
		}
		else {
			try {
				result = control.d(feature); 
			} catch (y e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.c e) {
				e.printStackTrace();
			} catch (j e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.g e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Writes the string to the fixed property 55299.
	 */
	public boolean setTextSetting(String settingOption) {
		boolean result = false;
		try {
			result = control.a(55299, settingOption);
		} catch (y e1) {
			e1.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e1) {
			e1.printStackTrace();
		} catch (j e1) {
			e1.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e1) {
			e1.printStackTrace();
		}
		return result;
		
	}

	/**
	 * Returns null on failure; callers must check for null before iterating.
	 */
	public List<String> getStringList() {
		List<String> settingStringList = null;
		try {
			settingStringList = control.g(); 
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return settingStringList;
	}

	/**
	 * No range guard here, unlike isFeatureEnabled; every int is passed to the client.
	 */
	public boolean isOptionAvailable(int settingOption) {
		boolean result = false;
		try {
			result = control.f(settingOption); 
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<String> getStringOptions() {
		List<String> settingStringOptions = null;
		try {
			settingStringOptions = control.h();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return settingStringOptions;
	}

	/**
	 * result is a boxed Boolean and is unboxed on return.
	 */
	public boolean hasCapability(int featureId) {
		Boolean result = false;
		try {
			result = control.h(featureId);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Integer> getIntOptions() {
		List<Integer>settingOptions = null;
		try {
			settingOptions = control.c();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return settingOptions;
	}

	/**
	 * Same guard as isSupportedValue: negative or 255 returns false without a camera call.
	 */
	public boolean isCapabilitySet(int featureId) {
		boolean result = false;
		if (featureId < 0 || featureId == 255){
			return result;
		}
		else {
			try {
				result = control.g(featureId);
			} catch (y e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.c e) {
				e.printStackTrace();
			} catch (j e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.g e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public List<Integer> getCapabilityIds() {
		List<Integer> capabilityIds = null;
		try {
			capabilityIds = control.e();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return capabilityIds;
	}

	/**
	 * The list is fetched once through getSupportedPropertyIds and then kept for the life of the
	 * singleton. initControls does not reset it, so later calls keep answering from the first list
	 * fetched. A failed fetch answers false and is tried again on the next call.
	 */
	public boolean isPropertySupported(int propertyId) {
		if (supportedPropertyIds == null)
			supportedPropertyIds = getSupportedPropertyIds();
		if (supportedPropertyIds != null && supportedPropertyIds.contains(propertyId)){
			return true;
		}
		else 
			return false;
		
	}
	
	/**
	 * Returns the list from the client after removing mode 2 from it, or null if the fetch failed.
	 */
	public List<Integer> getAvailableModes() {
		List<Integer> modeList = null;
		try {
			modeList = control.a();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		// mode 2 is left out of the returned list
		for(int i = 0;modeList != null && i<modeList.size();i++){
			// The Integer element is unboxed before the compare, and remove(i) takes an int, so it
			// removes by position, not by value.
			if(modeList.get(i) == MODE_VIDEO)
				modeList.remove(i);
		}
		return modeList;
	}

	public boolean isFeatureOn(int featureId) {
		boolean result = false;
		try {
			result = control.i(featureId); 
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts at 0xff so a failed read returns 255, which the 255 guards in isSupportedValue,
	 * isFeatureEnabled and isCapabilitySet reject.
	 */
	public int getCurrentMode() {
		int mode = 0xff;
		try {
			mode = control.d();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return mode;
	}

	public boolean isAvailable(int featureId) {
		boolean result = false;
		try {
			result = control.j(featureId);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same 0xff fallback as getCurrentMode.
	 */
	public int getDefaultValue() {
		int defaultValue = 0xff;
		try {
			defaultValue = control.b();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public boolean isConfigured(int featureId) {
		boolean result = false;
		try {
			result = control.k(featureId);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Source for getCurrentCaptureDelay, which reads through this call instead of
	 * getSettingFor(20498).
	 */
	public int getCaptureDelay() {
		int delay = 0;
		try {
			delay = control.f();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return delay;
	}

	/**
	 * Writes to the fixed property 55280.
	 */
	public boolean setIntSetting(int value2Set) {
		boolean result = false;
		try {
			result = control.a(55280, value2Set);
		} catch (y e1) {
			e1.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e1) {
			e1.printStackTrace();
		} catch (j e1) {
			e1.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e1) {
			e1.printStackTrace();
		}
		return result;
	}

	public int getStatus() {
		int status = 0;
		try {
			status = control.l();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Shared list lookup behind every getSupported… helper that passes a property id; null means
	 * the fetch failed.
	 */
	public List<Integer> getIntListFor(int propertyId) {
		List<Integer> result = null;
		try {
			result = control.b(propertyId); 
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shared int lookup behind the getCurrent… helpers; a failure returns 0, the same as a real
	 * value of 0.
	 */
	public int getSettingFor(int propertyId) {
		int settingValue = 0;
		try {
			settingValue = control.a(propertyId);
		} catch (j e) {
			e.printStackTrace();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return settingValue;
	}

	/**
	 * Fetched fresh on each call; isPropertySupported is the only place that keeps the result.
	 */
	public List<Integer> getSupportedPropertyIds() {
		List<Integer> propertyIds = null;
		try {
			propertyIds = control.r();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return propertyIds;
	}
	
	/**
	 * Falls back to 0xff on failure, like getCurrentMode.
	 */
	public int getLevel() {
		int awbLelvel = 0xff;
		try {
			awbLelvel = control.j();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return awbLelvel;
	}
	
	/**
	 * Returns null if the lookup throws.
	 */
	public String getStringFor(int awbLevel) {
		String awbStringLevel = null;
		try {
			awbStringLevel = control.c(awbLevel);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return awbStringLevel;
	}

	/**
	 * Action-client call that also catches m, on top of the four types the property calls catch; 0
	 * on failure.
	 */
	public int getFreePhotoCount() {
		int freePhotos = 0;
		try {
			freePhotos = videoControl.c();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		} catch (m e) {
			e.printStackTrace();
		}
		return freePhotos;
	}


	/**
	 * Same five catch clauses as getFreePhotoCount; 0 on failure.
	 */
	public int getFreeRecordSeconds() {
		int freeSeconds = 0;
		try {
			freeSeconds = videoControl.d();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		} catch (m e) {
			e.printStackTrace();
		}
		return freeSeconds;
	}

	/**
	 * Answers from the static flag in GlobalInfo without contacting the camera.
	 */
	public boolean isVideoPlaybackSupported() {
		return GlobalInfo.enabled;
	}

	/**
	 * false on failure, so a failed query reads the same as no card.
	 */
	public boolean isSdCardInserted() {
		boolean cardPresent = false;
		try {
			cardPresent = videoControl.e();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		} catch (m e) {
			e.printStackTrace();
		}
		return cardPresent;
	}

	public List<Integer> getBitrateOptions() {
		List<Integer> optionList = null;
		try {
			optionList = control.k();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return optionList;
	}

	public List<Integer> getAvailableOptions() {
		List<Integer> availableList = null;
		try {
			availableList = control.i();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return availableList;
	}

	/**
	 * Catches only three exception types; the result feeds the hasEntry cache, and null there
	 * leaves the cache empty for a retry.
	 */
	public List<i> getEntries() {
		List<i> entryList = null;
		try {
			entryList = videoControl.a();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return entryList;
	}

	public List<Integer> getSupportedFrameRates() {
		List<Integer> frameRateList = null;
		try {
			frameRateList = control.o();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return frameRateList;
	}

	public List<Integer> getSupportedBitrates() {
		List<Integer> bitrateList = null;
		try {
			bitrateList = control.m();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return bitrateList;
	}

	/**
	 * Falls back to 0xff on failure, like getCurrentMode.
	 */
	public int getFrameRate() {
		int frameRate = 0xff;
		try {
			frameRate = control.n();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return frameRate;
	}

	public int getResolution() {
		int size = 0;
		try {
			size = control.p();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return size;
	}

	public int getExposure() {
		int exposure = 0;
		try {
			exposure = control.q();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return exposure;
	}

	/**
	 * Same read as getSettingFor(55293); getCurrentWhiteBalance reads property 20485 instead.
	 */
	public int getWhiteBalance() {
		int awb = 0;
		try {
			awb = control.a(55293);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.g e) {
			e.printStackTrace();
		}
		return awb;
	}

	/**
	 * Named setters below fix the property id and go through setIntProperty, so each returns false
	 * on any failure.
	 */
	public boolean setWhiteBalance(int value) {
		return setIntProperty(20485, value);
	}

	public boolean setCaptureDelay(int value) {
		return setIntProperty(20498, value);
	}

	public boolean setPhotoCurrentBurst(int value) {
		return setIntProperty(20504, value);
	}

	public boolean setLightFrequency(int value) {
		return setIntProperty(54790, value);
	}

	public boolean setDateStamp(int value) {
		return setIntProperty(54791, value);
	}

	public boolean setUpsideDown(int value) {
		return setIntProperty(54804, value);
	}

	public boolean setSlowMotion(int value) {
		return setIntProperty(54805, value);
	}

	/**
	 * Named list getters pass a fixed id to getIntListFor and return null on failure.
	 */
	public List<Integer> getSupportedWhiteBalances() {
		return getIntListFor(20485);
	}

	public List<Integer> getSupportedCaptureDelays() {
		return getIntListFor(20498);
	}

	public List<Integer> getSupportedBurstNumbers() {
		return getIntListFor(20504);
	}

	public List<Integer> getSupportedLightFrequencies() {
		return getIntListFor(54790);
	}

	public List<Integer> getSupportedDateStamps() {
		return getIntListFor(54791);
	}

	/**
	 * Passes TIME_LAPSE_DURATION as the property id.
	 */
	public List<Integer> getSupportedTimeLapseDurations() {
		return getIntListFor(TIME_LAPSE_DURATION);
	}

	public int getCurrentWhiteBalance() {
		return getSettingFor(20485);
	}

	/**
	 * Delegates to getCaptureDelay instead of using a property id like the other getCurrent…
	 * methods.
	 */
	public int getCurrentCaptureDelay() {
		return getCaptureDelay();
	}

	public int getCurrentBurstNumber() {
		return getSettingFor(20504);
	}

	public int getCurrentLightFrequency() {
		return getSettingFor(54790);
	}

	public int getCurrentDateStamp() {
		return getSettingFor(54791);
	}

	public int getCurrentUpsideDown() {
		return getSettingFor(54804);
	}

	public int getCurrentSlowMotion() {
		return getSettingFor(54805);
	}
}
