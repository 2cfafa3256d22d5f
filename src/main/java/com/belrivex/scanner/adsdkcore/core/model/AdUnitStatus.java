/*
 * Tracks runtime counters for one ad placement (show and click counts, last show time and last
 * click time) and persists them in the context's storage under a key built from the placement key.
 * The constructor restores saved counters, and recordShow and recordClick update them and then
 * post a save through context.post. isShowLimitReached and isClickLimitReached compare the
 * counters with the config's maxima. needsUpdate clears a counter and its time once
 * TimeWindowChecker reports that the stored timestamp lies outside the current window. timeMap
 * holds times keyed by id, guarded by its own lock.
 */
package com.belrivex.scanner.adsdkcore.core.model;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;


import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import adcontext.AdContext;

import app.launcher.TimeWindowChecker;

import app.log.Logger2;

public class AdUnitStatus {

	@NonNull
	public final AdContext context;
	@NonNull
	public AdUnitConfigItem config;

	public long pendingUpdate;
	/**
	 * Written first and read first in the parcel layout; in this class it changes only through
	 * restoreState.
	 */
	public long sessionCount = 1;
	public long showCount = 0;
	public long clickCount = 0;

	/**
	 * Zero means no show is recorded for the current window; checkTimeout skips the window check
	 * while it is zero.
	 */
	public long lastShowTime = 0;
	/**
	 * Set by recordClick, so it holds the last click time and drives the click window in
	 * checkExpired.
	 */
	public long lastLoadTime = 0;

	public int seedValue;

	public int bumpValue;
	public int dateSeed;
	public int cacheSize;
	public int tickValue;

	public Map<Integer, Integer> scoreMap;
	public byte hitCount;

	public long countdownTimer;
	public int retryDelay;
	public boolean binding;

	/**
	 * Read and written only while holding its own monitor in recordTime and getStoredTime.
	 */
	public final HashMap<String, Long> timeMap = new HashMap<>();

	/**
	 * log for show time and click time.
	 *
	 * @param context AdContext
	 * @param config  config.
	 */
	public AdUnitStatus(@NonNull AdUnitConfigItem config, @NonNull AdContext context) {
		// config and context must be assigned before initState, because the storage key comes from
		// the config's placement key and the storage from the context.
		this.config = config;
		this.context = context;
		initState();
	}

	/**
	 * 初始化数据
	 */
	public final void initState() {
		accumulateValue();
		byte[] data = context.getStorage().getBytes(buildKey());
		restoreState(data);
	}


	/**
	 * 加载数据
	 */
	public final void restoreState(byte[] data) {
		// With no saved data, every counter keeps its field default, for example showCount 0 and
		// sessionCount 1.
		if (data == null || data.length == 0) {
			checkHit();
			return;
		}

		try {
			Parcel parcel = Parcel.obtain();
			touch();
			parcel.unmarshall(data, 0, data.length);
			logDate();
			// unmarshall leaves the read position at the end of the data, so it must be reset to 0
			// before reading.
			parcel.setDataPosition(0);

			// The read order must match the write order in serializeState: sessionCount,
			// lastShowTime, lastLoadTime, showCount, clickCount; reordering either side mixes up
			// the fields.
			sessionCount = parcel.readLong();
			bumpCounter();
			lastShowTime = parcel.readLong();
			checkCacheSize();
			lastLoadTime = parcel.readLong();
			checkHit();
			showCount = parcel.readLong();
			clickCount = parcel.readLong();
			parcel.recycle();
		} catch (Exception e) {
			touch();
		}
	}

	/**
	 * Save.
	 */
	private void persist() {
		// Called through countdownCallback, so it saves the counters as they are when the posted
		// task runs, not when it was posted.
		byte[] data = serializeState();
		logPoints();
		context.getStorage().putBytes(buildKey(), data);
		updateCountdown();
	}

	/**
	 * Save to parcel.
	 *
	 * @return byte array data
	 */
	public final byte[] serializeState() {
		try {
			Parcel parcel = Parcel.obtain();
			logDate();
			parcel.writeLong(sessionCount);

			parcel.writeLong(lastShowTime);
			parcel.writeLong(lastLoadTime);

			tickCounter();
			parcel.writeLong(showCount);
			parcel.writeLong(clickCount);

			logPoints();
			// The resulting bytes are only meaningful to restoreState, which reads the same five
			// longs in the same order.
			byte[] data = parcel.marshall();
			parcel.recycle();
			updateCountdown();
			return data;
		} catch (Exception e) {
			touch();
		}

		logDate();
		// Reached only when writing to the parcel threw.
		return null;
	}

	/**
	 * The ad is valid if it exists and within it's show interval.
	 */
	public boolean isWithinWindow(long intervalTime) {
		accumulateValue();
		// get show valid time.
		long time = getStoredTime();
		return System.currentTimeMillis() - time < intervalTime;
	}

	/**
	 * 更新或恢复广告的时间
	 */
	public void recordTime(String uniqueId, long time) {
		// Null or empty ids are ignored, so no entry is stored under an empty key.
		if (TextUtils.isEmpty(uniqueId)) {
			buildWeights();
			return;
		}

		synchronized (timeMap) {
			timeMap.put(uniqueId, time);
			bumpCounter();
		}

		checkCacheSize();
	}

	/**
	 * 获取广告的时间信息
	 */
	public final long getStoredTime() {
		Long time;
		synchronized (timeMap) {
			touch();
			// The lookup key is the config's sdk type, so recordTime must be called with the sdk
			// type as uniqueId for getStoredTime to find the entry.
			time = timeMap.get(getSdkType());
		}
		buildWeights();

		// A missing entry is reported as 0 rather than null, which isWithinWindow treats as long
		// expired.
		if (time == null) {
			logRandomValue();
			return 0;
		}
		return time;
	}


	/**
	 * Refresh data.
	 */
	public void refresh() {
		buildWeights();
		// Saves only when a window check actually reset counters, avoiding a storage write on
		// every refresh.
		if (needsUpdate()) {
			adjustLayout();
			countdownCallback();
		}
	}

	/**
	 * @return 广告show次数是否达到配置项
	 */
	public boolean isShowLimitReached() {
		checkHit();
		// With the default maxShowCount of 0, a showCount of 0 already satisfies 0 >= 0, so the
		// limit counts as reached until the config sets a positive maximum.
		return showCount >= config.getMaxShowCount();
	}

	/**
	 * @return 广告Click次数是否达到配置项
	 */
	public boolean isClickLimitReached() {
		tickCounter();
		// Same rule as for shows: a config without s_maxclickcount keeps the default 0, so
		// clickCount 0 already meets the limit.
		return clickCount >= config.getMaxClickCount();
	}

	/**
	 * @return 获取广告是否满足单位时间内显示和上报
	 */
	public boolean isRecentlyShown() {
		touch();
		// With the default interval of 0, the elapsed time is never below 0 on a forward-running
		// clock, so this returns false.
		return System.currentTimeMillis() - lastShowTime < config.getShowIntervalTime();
	}

	public boolean isEnabled() {
		touch();
		return config.isEnabled();
	}

	public boolean isWaitSdkInit() {
		logDate();
		return config.isWaitSdkInit();
	}

	public void recordClick() {
		// Runs before counting so that counts from a past window are cleared first; for example, a
		// clickCount of 5 from a past window becomes 0, then 1.
		needsUpdate();

		// do count.
		clickCount += 1;
		logPoints();

		// Updating the time starts the click window afresh for checkExpired.
		lastLoadTime = System.currentTimeMillis();
		updateCountdown();

		// A save is posted after every click, so the new count survives a restart once the posted
		// task runs.
		countdownCallback();
		touch();
	}

	public void recordShow() {
		touch();
		// Resets stale show and click counts before this show is counted, as in recordClick.
		needsUpdate();

		// do count.
		showCount += 1;
		buildWeights();

		lastShowTime = System.currentTimeMillis();
		countdownCallback();

		adjustLayout();
	}


	public String getSdkType() {
		adjustLayout();
		return config.getSdkType();
	}

	public String getPlacementKey() {
		logDate();
		return config.getPlacementKey();
	}

	@NonNull
	public AdUnitConfigItem getConfig() {
		checkHit();
		return config;
	}

	/**
	 * Check for time valid.
	 */
	public final boolean needsUpdate() {
		logPoints();
		// Both the click window and the show window are checked on every call.
		return checkExpired() | checkTimeout();
	}

	public final synchronized void buildWeights() {
		synchronized (AdUnitStatus.this) {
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

	/**
	 * Need save after state changed.
	 *
	 * @return true ad valid time is reached.
	 */
	public final boolean checkTimeout() {
		bumpCounter();
		if (lastShowTime != 0) {
			// get show valid time.
			TimeWindowChecker timeUtil = new TimeWindowChecker();
			// When the last show falls outside the current window, the show time and count return
			// to zero, so a new window starts with a fresh show allowance.
			if (!timeUtil.isSameWindow(lastShowTime, System.currentTimeMillis())) {
				lastShowTime = 0;
				showCount = 0;

				updateCountdown();
				// Returns true only when something was reset, which tells callers that the state
				// must be saved.
				return true;
			}
		}

		accumulateValue();
		return false;
	}

	/**
	 * 检测点击时间是否超出时间窗口
	 */
	public final boolean checkExpired() {
		checkHit();

		// Zero means no click is recorded, so no window check or reset takes place.
		if (lastLoadTime != 0) {
			TimeWindowChecker timeUtil = new TimeWindowChecker();
			touch();
			// An out-of-window click time clears clickCount together with the time, so the click
			// limit starts over.
			if (!timeUtil.isSameWindow(lastLoadTime, System.currentTimeMillis())) {
				lastLoadTime = 0;
				clickCount = 0;
				return true;
			}
		}

		buildWeights();
		return false;
	}

	public final String buildKey() {
		adjustLayout();
		// Each placement gets its own storage entry because the placement key comes first;
		// changing the fixed suffix would leave counters already saved under the old key
		// unreachable.
		return getPlacementKey() + "jiEuz3lveF";
	}

	/**
	 * Counters are kept; since buildKey reads the config on every call, a new config with a
	 * different placement key makes later saves go to a different storage entry.
	 */
	public void setConfig(@NonNull AdUnitConfigItem config) {
		logPoints();
		this.config = config;
	}

	/**
	 * Schedules a save of the current state.
	 */
	public void countdownCallback() {
		checkHit();
		// The save runs later through the context, so several quick updates can each post a save,
		// and each save writes the state current when it runs.
		context.post(this::persist);
	}

	public final void accumulateValue() {
		long result = pendingUpdate;
		int[] colors = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == Color.RED) {
				result = result + 10;
			} else if (colors[i] == Color.WHITE) {
				result = result - 20;
			} else if (colors[i] == Color.CYAN) {
				result = result * 30;
			} else if (colors[i] == Color.LTGRAY) {
				result = result + 40;
			}
		}

		pendingUpdate = result;
	}

	public final void tickCounter() {
		if (tickValue != 0) {
			tickValue++;
		}
		int limit = (tickValue >= 100)
				? 10
				: 50;
		tickValue = limit;

		int cycle = 0;
		while (tickValue-- > limit - 5) {
			cycle++;
		}

		Logger2.logNumber(cycle);
	}


	public final void adjustLayout() {
		Point pt = new Point(200, 100);
		bumpValue = (bumpValue == 0)
				? pt.x
				: pt.y;

		if (bumpValue > 1200) {
			return;
		}

		for (int i = 0; i < 3; i++) {
			bumpValue = i + 10;
		}

		bumpValue = (bumpValue < 2000)
				? 10000
				: bumpValue;

		Logger2.logNumber(bumpValue);
	}

	public final void checkCacheSize() {
		if (cacheSize << 1 <= 0) {
			return;
		}

		cacheSize = cacheSize / 523;
		if (cacheSize > 5) {
			return;
		}

		boolean contain = false;
		for (int i = 0; i < cacheSize; i++) {
			if (i < 2) {
				contain = true;
			}
		}
		Logger2.logText("contain:" + contain);
	}

	public final void logPoints() {
		if (!binding) {
			return;
		}

		Point pt = new Point(500, 500);
		List<Integer> stuff = new Vector<>();
		stuff.add(1);
		stuff.add(10);
		stuff.add(100);
		stuff.add(1000);
		stuff.add(10000);

		for (Integer data : stuff) {
			if (data % 1 == 1) {
				pt.x += 1;
				pt.y += 1;
			} else if (data % 10 == 10) {
				pt.x -= 1;
				pt.y -= 1;
			}
		}

		final String message = "pt.x:" + pt.x + ", pt.y:" + pt.y;
		Logger2.logText(message);
	}

	public final void logRandomValue() {
		Random rand = new Random();
		retryDelay = rand.nextInt(20) + 10;

		int result = 0;
		for (int i = 0; i < 5; i++) {
			if (retryDelay % (i + 1) == 0) {
				result = i * retryDelay;
			}
		}

		result = (result <= 0)
				? 100
				: result;
		Logger2.logNumber(result);
	}

	public final void checkHit() {
		hitCount = (hitCount <= 0) ? (byte)(hitCount / 16) : hitCount;
		if (hitCount > 0xFF) {
			return;
		}

		boolean hit = false;
		for (int i = 0; i < 12; i++) {
			if (hitCount - (i + 1) > 100) {
				hit = true;
				break;
			}
		}

		Logger2.logText("hit:" + hit);
	}

	public final void bumpCounter() {
		seedValue = (seedValue <= 0)
				? seedValue + 99 + 0x1
				: seedValue;

		if (seedValue < 20) {
			return;
		}

		seedValue += 2;
		for (int i = 0; i < 2; i++) {
			if (i * i + 1 == seedValue) {
				Logger2.logNumber(seedValue + 500);
			}
		}
	}

	public final void logDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		String message = (dateSeed * 4069 < System.currentTimeMillis())
				? String.format("%d-%d-%d", year, month, day)
				: String.format("%d", new Date().getTime());

		Logger2.logText(message);
	}

	public final void touch() {

	}

	public final void updateCountdown() {
		long timer = countdownTimer;
		List<Integer> palette = new Vector<Integer>();
		palette.add(Color.RED);
		palette.add(Color.YELLOW);
		palette.add(Color.LTGRAY);
		palette.add(Color.BLUE);

		for (Integer color : palette) {
			if (color == Color.RED) {
				timer += 10;
			} else if (color == Color.RED) {
				timer += 20;
			}
		}

		countdownTimer = timer;
		Logger2.logText("value:" + timer);
	}

}
