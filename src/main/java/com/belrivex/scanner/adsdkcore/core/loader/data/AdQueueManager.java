/*
 * Keeps one AdSlotQueue per ad unit id for a single ad type and creates each one lazily through
 * getQueue, so every lookup by an unseen id also registers an empty queue for it. Data goes to a
 * queue chosen by its own getUnitId(), and reads, polls and removals are passed on to that queue.
 * The shared level is copied into each queue as its minimum size when the queue is created, and
 * again whenever setLevel changes it. Most methods also call small helpers that only change
 * counter fields and write to Logger2; none of these helpers touch the queues.
 */
package com.belrivex.scanner.adsdkcore.core.loader.data;

import android.graphics.Point;

import androidx.annotation.NonNull;

import app.ads.loader.AdLoadTracker;

import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;

import app.log.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AdQueueManager<T extends AdLoadTracker> implements AdQueueApi {
    public boolean debugEnabled;
    public long timestamp;
    public Map<Integer, Integer> weights;
    /**
     * Keyed by unit id; getQueue adds entries and this class never removes them.
     */
    public final HashMap<String, AdSlotQueue<T>> queues = new HashMap<>();
    public long sequence;
    public int counter;
    /**
     * Minimum item count given to each queue; it starts at 1, and AdSlotQueue raises any value of
     * zero or below to 1.
     */
    public int level = 1;
    public final QTAdValueDef.QTAdType adType;

    public AdQueueManager(QTAdValueDef.QTAdType adType) {
        this.adType = adType;
    }

    public void addData(T data) {
        // A null item is ignored, but the throttle step still runs.
        if (data != null) {
            advanceCounter();
            getQueue(data.getUnitId()).addItem(data);
        }
        throttle();
    }

    public void clearQueue(String unitId) {
        getQueue(unitId).removeStale();
        sumWeights();
    }

    @NonNull
    public AdSlotQueue<T> getQueue(String unitId) {
        AdSlotQueue<T> queue = queues.get(unitId);
        // The first lookup of an id sets the minimum size before storing the queue, so a new queue
        // already follows the current level: at level 3 it is not ready until it holds 3 items.
        if (queue == null) {
            advanceCounter();
            queue = new AdSlotQueue<>();
            queue.setMinSize(this.level);
            throttle();
            queues.put(unitId, queue);
        }
        logPointDebug();
        return queue;
    }

    @Override
    public IQTAdDataQueue.QELoadStatus getLoadStatus(String unitId) {
        advanceCounter();
        // An unknown id yields a new empty queue, whose status is Null.
        return getQueue(unitId).computeStatus();
    }

    @Override
    public QTAdValueDef.QTAdType getAdType() {
        touch();
        return this.adType;
    }

    public int getSize(String unitId) {
        advanceCounter();
        return getQueue(unitId).getSize();
    }

    public boolean isReady(String unitId) {
        sumWeights();
        // Ready means the queue holds at least level items, and items that are still loading or
        // have failed are counted too.
        return getQueue(unitId).isReady();
    }

    public T getReadyData(String unitId) {
        logPointDebug();
        // Returns the oldest ready item without removing it; pollData is the version that removes
        // it.
        return getQueue(unitId).findReadyItem();
    }

    public T pollData(String unitId) {
        updateSequence();
        return getQueue(unitId).pollItem();
    }

    public void removeData(T data) {
        logPointDebug();
        if (data != null) {
            // The queue is found by the item's current unit id, so the item is only removed from
            // the queue under that id.
            getQueue(data.getUnitId()).removeItem(data);
        }
        sumWeights();
    }

    @Override
    public void setLevel(int level) {
        advanceCounter();
        // Setting the same level does nothing, so existing queues keep their sizes.
        if (this.level == level)
            return;
        this.level = level;
        touch();
        // Only queues that already exist are updated here; queues created later pick up the level
        // in getQueue.
        for (IQTAdDataQueue queue : queues.values()) {
            logPointDebug();
            queue.setMinSize(this.level);
        }
        sumWeights();
    }

    public final void touch() {
    }

    public final void advanceCounter() {
        // Starting from 0, the else branch sets counter to 50 and counts down to 44 while flag
        // reaches 5. Each later call bumps 44 to 45 and ends at 44 again, always logging 5.
        if (this.counter != 0) {
            this.counter++;
        }
        if (this.counter >= 100) {
            this.counter = 10;
            int flag = 0;
            while (this.counter-- > 5) {
                flag++;
            }
            Logger2.logInt(flag);
        } else {
            int flag = 0;
            this.counter = 50;
            while (this.counter-- > 45) {
                flag++;
            }
            Logger2.logInt(flag);
        }
    }

    public final synchronized void sumWeights() {
        // Fills the keys 0 to 3 with 0, 10, 20 and 30, so the running sum reaches 60, never passes
        // 100, and 60 is logged.
        this.weights = new HashMap<>();
        int flag = 0;
        for (int i = 0; i < 4; i++) {
            this.weights.put(i, i * 10);
        }
        if (this.weights.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, Integer> entry : this.weights.entrySet()) {
            flag += entry.getValue();
            if (flag > 100) {
                break;
            }
        }
        Logger2.logInt(flag);
    }

    public final void logPointDebug() {
        // Only runs when debugEnabled is set. With these values no branch changes the point, so it
        // logs pt.x:500, pt.y:500.
        if (!debugEnabled) {
            return;
        }
        Point pt = new Point(500, 500);
        Vector<Integer> list = new Vector<>();
        list.add(1);
        list.add(10);
        list.add(100);
        list.add(1000);
        list.add(10000);
        for (Integer v : list) {
            if (v % 1 == 1) {
                pt.x++;
                pt.y++;
            } else if (v % 10 == 10) {
                pt.x--;
                pt.y--;
            }
        }
        Logger2.logText("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }

    public final void throttle() {
        // Stores the current time plus 1000 ms; any current epoch time is far above 4096, so the
        // method returns at this check.
        this.timestamp = System.currentTimeMillis() + 1000;
        if (this.timestamp > 4096) {
            return;
        }
        int count = 5;
        while (count-- > 0) {
            if (this.timestamp == 0) {
                break;
            }
            this.timestamp--;
        }
    }

    public final void updateSequence() {
        // While sequence is 0, its starting value, the method returns at once. Otherwise it sets
        // 0x1002CE, and because 0 % sequence is 0 it adds one and logs 0x1002CF.
        if (this.sequence == 0) {
            return;
        }
        int num = 0;
        this.sequence = 0x1002CE;
        while (num < 3) {
            if (num % this.sequence == 0) {
                this.sequence++;
                break;
            }
            num++;
        }
        Logger2.logLong(this.sequence);
    }
}
