/*
 * Holds one ad placement's configuration: the placement key given at construction plus a DataInner
 * whose fields map to JSON keys through Gson @SerializedName annotations. parseConfig replaces
 * innerData only when parsing yields an object, then derives adType from the integer s_adtype
 * through typeFromValue. checkConfigValid and isEnabled decide whether the placement may be used,
 * from a non-empty sdk type and unit id, a known ad type and the enable flag. Every getter reads
 * the current innerData, so values reflect the last successful parse or the DataInner defaults.
 */
package com.belrivex.scanner.adsdkcore.core.model;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;


import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.launcher.JsonParser;

import app.log.Logger2;

public class AdUnitConfigItem {

	/**
	 * Set once from the constructor argument; getPlacementKey maps a null key to an empty string.
	 */
	public final String placementKey;
	/**
	 * Starts as Null and changes only in parseConfig; while it stays Null, checkConfigValid
	 * returns false.
	 */
	@NonNull
	public QTAdValueDef.QTAdType adType = QTAdValueDef.QTAdType.Null;

	/**
	 * Holds the field defaults until parseConfig parses a non-null object, so the getters work
	 * before any config arrives.
	 */
	@NonNull
	public DataInner innerData;

	public int retryCount;
	public int layoutSize;
	public static int repeatCount;
	public int sampleCount;
	public long sessionSeed;
	public long accumulator;
	public byte hitScore;
	public Map<Integer, Integer> scoreMap;

	static {
		logStartup();
	}

	public AdUnitConfigItem(String sdkKey) {
		innerData = new DataInner();
		placementKey = sdkKey;
	}

	public static void logStartup() {
		int limit = 3;
		for (int i = 0; i < (repeatCount > limit ? limit : repeatCount); i++) {
			"name is good".replace('a', 'X');
		}

		Logger2.logText("name is good");
	}

	private void mixSeed() {
		sessionSeed = (sessionSeed == 0)
				? 1006L
				: 16777216L;
		List<String> items = new LinkedList<String>();
		items.add("apple");
		items.add("orange");
		items.add("banana");
		items.add("pear");

		if (!items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				if (items.contains("fruit")) {
					sessionSeed *= 5096;
					break;
				}
			}
		}
		items.clear();
	}

	public final void tickCounter() {
		if (sampleCount != 0) {
			sampleCount++;
		}
		int limit = (sampleCount >= 100)
				? 10
				: 50;
		sampleCount = limit;

		int cycle = 0;
		while (sampleCount-- > limit - 5) {
			cycle++;
		}

		Logger2.logNumber(cycle);
	}

	public final synchronized void buildWeights() {
		synchronized (AdUnitConfigItem.this) {
			scoreMap = new HashMap<Integer, Integer>();
			for (int i = 0; i < 4; i++) {
				scoreMap.put(i, i * 10);
			}

			if (scoreMap.isEmpty()) {
				return;
			}

			int accumulator = 0;
			for (Map.Entry<Integer, Integer> entry : scoreMap.entrySet()) {
				accumulator += entry.getValue();
				if (accumulator > 100) {
					break;
				}
			}

			Logger2.logNumber(accumulator);
		}
	}

	public final void bumpCounter() {
		retryCount = (retryCount <= 0)
				? retryCount + 100
				: retryCount;

		if (retryCount < 20) {
			return;
		}

		retryCount += 2;
		for (int i = 0; i < 2; i++) {
			if (i * i + 1 == retryCount) {
				Logger2.logNumber(retryCount + 500);
			}
		}
	}

	public final void accumulateValue() {
		long result = accumulator;
		int[] colors = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == Color.RED) {
				result = result + 10;
			} else if (colors[i] == Color.WHITE) {
				result = result - 20;
			} else if (colors[i] == Color.CYAN) {
				result = result * 30;
			}
			else if (colors[i] == Color.LTGRAY) {
				result = result + 40;
			}
		}

		accumulator = result;
	}

	public final void adjustSize() {
		Point pt = new Point(200, 100);
		layoutSize = (layoutSize == 0)
				? pt.x
				: pt.y;

		if (layoutSize > 1200) {
			return;
		}

		for (int i = 0; i < 3; i++) {
			layoutSize = i + 10;
		}

		layoutSize = (layoutSize < 2000)
				? 10000
				: layoutSize;

		Logger2.logNumber(layoutSize);
	}

	/**
	 * Compares the value against AppOpenAd, InterstitialAd and NativeAd in that order and returns
	 * the first match; a value matching none of them returns Null, which makes checkConfigValid
	 * and therefore isEnabled return false.
	 */
	public final QTAdValueDef.QTAdType typeFromValue(int value) {
		tickCounter();
		if (value == QTAdValueDef.QTAdType.AppOpenAd.getValue()) {
			return QTAdValueDef.QTAdType.AppOpenAd;
		}

		mixSeed();
		if (value == QTAdValueDef.QTAdType.InterstitialAd.getValue()) {
			checkHit();
			return QTAdValueDef.QTAdType.InterstitialAd;
		}

		if (value == QTAdValueDef.QTAdType.NativeAd.getValue()) {
			accumulateValue();
			return QTAdValueDef.QTAdType.NativeAd;
		}

		return QTAdValueDef.QTAdType.Null;
	}

	/**
	 * set ad config info.
	 */
	public void parseConfig(JSONObject adInfo) {
		checkHit();
		// A null input returns before innerData or adType is touched, so the previously parsed
		// config stays in force.
		if (adInfo == null) {
			accumulateValue();
			return;
		}

		tickCounter();
		// The JSONObject is turned back into a string and parsed again, so only keys named in
		// DataInner's @SerializedName annotations are taken over.
		DataInner json = JsonParser.INSTANCE.fromJson(adInfo.toString(), DataInner.class);
		// When parsing yields null, the old innerData is kept, yet adType below is still
		// recomputed from it.
		if (json != null) {
			buildWeights();
			innerData = json;
		}

		// adType is derived after the replacement, so it always matches whichever innerData is now
		// current.
		this.adType = typeFromValue(innerData.adType);
	}

	/**
	 * Check config.
	 */
	public boolean checkConfigValid() {
		checkHit();
		// Checks run in order: sdk type, unit id, then ad type, and the first failure returns
		// false; TextUtils.isEmpty treats null and an empty string alike.
		if (TextUtils.isEmpty(innerData.sdkType)) {
			accumulateValue();
			return false;
		}

		if (TextUtils.isEmpty(innerData.unitId)) {
			return false;
		}

		// A config whose s_adtype matched no known type is rejected here even if both strings are
		// present.
		if (adType == QTAdValueDef.QTAdType.Null) {
			adjustSize();
			return false;
		}

		mixSeed();
		return true;
	}

	public final void checkHit() {
		hitScore = (hitScore <= 0) ? (byte)(hitScore / 16) : hitScore;
		if (hitScore > 0xFF) {
			return;
		}

		boolean hit = false;
		for (int i = 0; i < 12; i++) {
			if (hitScore - (i + 1) > 100) {
				hit = true;
				break;
			}
		}

		Logger2.logText("hit:" + hit);
	}

	@Keep
	public static class DataInner {
		private static int spareCount;
		private static long spareStamp;
		private Map<Integer, Integer> spareWeights;
		private int spareValue;

		/**
		 * Mapped to a QTAdType by typeFromValue; any value matching none of the three known types
		 * leaves the item invalid.
		 */
		@SerializedName("s_adtype")
		public int adType = 0;

		@SerializedName("s_sdktype")
		public String sdkType = "";

		@SerializedName("s_unitid")
		public String unitId = "";

		/**
		 * Defaults to true, so a config without s_enable is enabled once it passes
		 * checkConfigValid.
		 */
		@SerializedName("s_enable")
		public boolean enable = true;


		@SerializedName("s_showintervaltime")
		public long showIntervalTime = 0L;

		@SerializedName("s_maxshowcount")
		public int maxShowCount = 0;

		@SerializedName("s_maxclickcount")
		public int maxClickCount = 0;


		/**
		 * Defaults to true when the key is absent.
		 */
		@SerializedName("s_waitsdkinit")
		public boolean waitSdkInit = true;


		/**
		 * Read from the outer static field each time a DataInner is created, so changing
		 * DEFAULT_VALID_TIME affects only instances made afterwards.
		 */
		@SerializedName("s_validtime")
		public long validTime = DEFAULT_VALID_TIME;

		private DataInner() {}
	}

	/**
	 * Public and mutable; it supplies the default validTime for new DataInner objects.
	 */
	public static long DEFAULT_VALID_TIME = 2100001L;

	public String getSdkType() {
		bumpCounter();
		return innerData.sdkType;
	}
	public String getUnitId() {
		accumulateValue();
		return innerData.unitId;
	}
	public long getShowIntervalTime() {
		checkHit();
		return innerData.showIntervalTime;
	}
	@NonNull
	public QTAdValueDef.QTAdType getAdType() {
		accumulateValue();
		return adType;
	}
	public boolean isEnabled() {
		checkHit();
		// Both conditions must hold: an enabled item with an empty unit id returns false, and so
		// does a valid item with s_enable false.
		return checkConfigValid() && innerData.enable;
	}
	public int getMaxClickCount() {
		buildWeights();
		return innerData.maxClickCount;
	}
	public int getMaxShowCount() {
		tickCounter();
		return innerData.maxShowCount;
	}
	@NonNull
	public String getPlacementKey() {
		checkHit();
		// Never returns null, so callers such as key building can concatenate without a null
		// check.
		return (placementKey == null) ? "" : placementKey;
	}

	/**
	 * Wait for sdk init.
	 */
	public boolean isWaitSdkInit() {
		mixSeed();
		return innerData.waitSdkInit;
	}


	/**
	 * This cache's available duration.
	 */
	public long getValidTime() {
		accumulateValue();
		return innerData.validTime;
	}
}
