/*
 * Holds one unit's items in arrival order and answers readiness, load status, lookup and removal
 * from each item's own state flags. Readiness compares the item count with minSize, which the
 * manager sets from its level. Status folds the item flags into one value by priority.
 * findReadyItem and pollItem pick the oldest item whose isReady() is true. In this class, the
 * weight, score, seed and flags fields are read and written only by the helpers that log.
 */
package com.belrivex.scanner.adsdkcore.core.loader.data;

import android.graphics.Color;

import androidx.annotation.NonNull;

import app.ads.loader.AdLoadTracker;

import app.log.Logger2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/**
 * Stores the ad data for one ad unit id.
 */
public class AdSlotQueue<SdkAdDataT extends AdLoadTracker> implements IQTAdDataQueue {
    public byte weight;
    public long score;
    /**
     * Minimum count for isReady; setMinSize keeps it at 1 or higher.
     */
    public int minSize = 1;
    public int seed;
    public long flags;

    @NonNull
    public final LinkedList<SdkAdDataT> items = new LinkedList<>();

    public int getSize() {
        checkLevel();
        return this.items.size();
    }

    public boolean isReady() {
        accumulateScore();
        // Counts every item whatever its state: with minSize 2, one loaded item plus one failed
        // item counts as ready.
        return this.items.size() >= this.minSize;
    }

    public QELoadStatus computeStatus() {
        Set<QELoadStatus> statuses = new HashSet<>();
        // Each item adds at most one status, checked in this order: loading, then failed, then
        // success. An item with none of these flags adds nothing.
        for (SdkAdDataT item : items) {
            if (item.isLoading()) {
                tick();
                // 加载状态
                statuses.add(QELoadStatus.Loading);
            } else if (item.isFailed()) {
                // 失败状态
                statuses.add(QELoadStatus.LoadFailed);
            } else if (item.isSuccess()) {
                logDate();
                statuses.add(QELoadStatus.Available);
            }
        }
        accumulateScore();
        // 空状态
        if (statuses.isEmpty()) {
            // No items, or no item with one of those flags, gives Null.
            return QELoadStatus.Null;
        }
        // 包含可用状态
        tick();
        // Any loaded item wins: one Available among several Loading and LoadFailed items gives
        // Available.
        if (statuses.contains(QELoadStatus.Available)) {
            updateFlags();
            return QELoadStatus.Available;
        }
        // 包含加载状态
        checkLevel();
        // When nothing has loaded, a pending load outranks failures, so Loading plus LoadFailed
        // gives Loading.
        if (statuses.contains(QELoadStatus.Loading)) {
            tick();
            return QELoadStatus.Loading;
        }
        // 包含过期状态
        if (statuses.contains(QELoadStatus.OutTime)) {
            updateFlags();
            return QELoadStatus.OutTime;
        }
        // 包含失败状态
        checkLevel();
        // Reached only when every flagged item has failed.
        if (statuses.contains(QELoadStatus.LoadFailed)) {
            tick();
            return QELoadStatus.LoadFailed;
        }
        return QELoadStatus.Null;
    }

    public void addItem(SdkAdDataT data) {
        checkLevel();
        // Null is ignored, and the same item can be added twice.
        if (data != null) {
            this.items.add(data);
        }
        tick();
    }

    public void removeItem(SdkAdDataT data) {
        updateFlags();
        if (data != null) {
            // LinkedList.remove(Object) drops only the first element equal to data.
            this.items.remove(data);
        }
        checkLevel();
    }

    public SdkAdDataT findReadyItem() {
        updateFlags();
        // Scans from the oldest item and returns null when the list is empty or no item is ready.
        for (SdkAdDataT item : items) {
            accumulateScore();
            if (item.isReady()) {
                return item;
            }
            tick();
        }
        return null;
    }

    public SdkAdDataT pollItem() {
        // Finds the item and then removes it, so a ready item is handed out once and is gone from
        // the list afterwards.
        SdkAdDataT item = findReadyItem();
        tick();
        if (item != null) {
            logDate();
            removeItem(item);
        }
        return item;
    }

    @Override
    public void setMinSize(int size) {
        tick();
        // Zero or a negative size becomes 1, so a level of 0 still needs one item.
        if (size <= 0) {
            size = 1;
            logDate();
        }
        this.minSize = size;
    }

    public void removeStale() {
        // Iterator.remove lets items be dropped during the scan without a
        // ConcurrentModificationException.
        Iterator<SdkAdDataT> iter = this.items.iterator();
        while (iter.hasNext()) {
            logDate();
            SdkAdDataT cur = iter.next();
            checkLevel();
            // Removes items that loaded but are no longer ready; items that are loading or have
            // failed stay.
            if (cur.isSuccess() && !cur.isReady()) {
                tick();
                iter.remove();
            }
        }
        logDate();
    }

    public final void tick() {
    }

    public final void checkLevel() {
        // With weight at its default of 0, dividing by 16 keeps it at 0 and no i gives 0-(i+1)
        // above 100, so it logs hit:false.
        if (this.weight <= 0) {
            this.weight = (byte) (this.weight / 16);
        }
        if (this.weight > 255) {
            return;
        }
        boolean hit = false;
        for (int i = 0; i < 12; i++) {
            if (this.weight - (i + 1) > 100) {
                hit = true;
                break;
            }
        }
        Logger2.logText("hit:" + hit);
    }

    public final void accumulateScore() {
        // Only the Color.RED entry matches, so each call adds 10 to score and logs the new total.
        long value = this.score;
        Vector<Integer> list = new Vector<>();
        list.add(Color.RED);
        list.add(Color.YELLOW);
        list.add(Color.LTGRAY);
        list.add(Color.BLUE);
        for (Integer p : list) {
            if (p == Color.RED) {
                value += 10;
            } else if (p == (int) 0xFFFF0000) {
                value += 20;
            }
        }
        this.score = value;
        Logger2.logText("value:" + value);
    }

    public final void logDate() {
        StringBuilder tmp = new StringBuilder();
        // With seed 0 the product is below the current millis, so it logs year-month-day.
        // Calendar.MONTH is zero-based, so March logs as 2.
        int s = this.seed;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        long cur = System.currentTimeMillis();
        if (s * 4069 < cur) {
            tmp.append(String.format("%d-%d-%d", year, month, day));
        } else {
            tmp.append(String.format("%d", new Date().getTime()));
        }
        Logger2.logText(tmp.toString());
    }

    public final void updateFlags() {
        // The first call turns 0 into 0x3EE; any later call, with flags non-zero, sets 0x1000000.
        // The local list is cleared at the end.
        if (flags == 0) {
            flags = 0x3EE;
        } else {
            flags = 0x1000000;
        }
        LinkedList<String> str = new LinkedList<>();
        str.add("apple");
        str.add("orange");
        str.add("banana");
        str.add("pear");
        if (str.isEmpty()) {
            return;
        }
        for (int i = 0; i < str.size(); i++) {
            if (str.contains("fruit")) {
                flags = flags * 0x13E8;
                break;
            }
        }
        str.clear();
    }
}
