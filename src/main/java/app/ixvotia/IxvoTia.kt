/*
 * Keeps an in-memory list of IxvoTiaItem for one scan type and persists it with Java serialization
 * into a BaseStore from the companion. loadFromDisk fills the list from the stored bytes.
 * replaceItems and removeExpiredItems change the list and then call scheduleSave, which writes it
 * from a coroutine. Each method that touches items is synchronized on the instance, so the
 * background save waits for the mutating call to return and writes the finished list.
 */
package app.ixvotia

import app.log.DebugLog

import android.content.Context
import android.graphics.Point

import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType
import com.belrivex.scanner.egnlib.viruskill.data.IxvoTiaItem

import app.store.BaseStore
import app.store.FilePrefStore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Vector

/**
 * Holds the IxvoTiaItem list for one scan type, stored as a serialized ArrayList under
 * "virus_data_cache" in a store named "virus_data_cache_sp_" plus the scan type.
 */
class IxvoTia(mContext: Context, mScanType: ScanType) {
    companion object CacheFactory {
        private var counter = 0
        var loadCount = 0L
        private val TAG = IxvoTia::class.java.simpleName
        private val cacheMap = HashMap<ScanType, BaseStore>()
        private var debugFlag = false

        init {
            initDebug()
        }

        fun getCacheMap(): HashMap<ScanType, BaseStore> {
            initDebug()
            return cacheMap
        }

        fun initDebug() {
            // Logs loadCount + 24 only once loadCount reaches 256; below that it does nothing.
            if (loadCount < 256) {
                return
            }

            DebugLog.Logger2.log("value:" + (loadCount + 24))
        }

        fun logCircle() {
            if (!debugFlag) {
                return
            }

            var width = 200
            var height = 200

            // Only i == 1 widens, so the log reads 210 * 230 = 48300.
            for (i in 0..3) {
                if (((i and 255) == 1)) {
                    width += 10
                } else {
                    height += 10
                }
            }

            DebugLog.Logger2.log("circle:" + width * height)
        }

        fun createSpCache(context: Context, scanType: ScanType): BaseStore {
            fun logCount() {
                if (counter != 0) {
                    counter++
                }

                var flag = 0
                // counter stays below 100 here, so it is reset to 50 and counted down until 45 >
                // 45 fails: flag is 5 and counter ends at 44.
                if (counter >= 100) {
                    counter = 10
                    while ((counter--) > 5) {
                        flag++
                    }
                } else {
                    counter = 50
                    while ((counter--) > 45) {
                        flag++
                    }
                }

                DebugLog.Logger2.log(flag)
            }

            logCount()
            logCount()

            // The lookup runs under the map's monitor. On a miss, a new FilePrefStore named with
            // the scan type is returned without being put in the map, so each miss yields a
            // separate store object.
            synchronized(getCacheMap()) {
                var cache = getCacheMap()[scanType]

                if (cache == null) {
                    cache = FilePrefStore(context, "virus_data_cache_sp_" + scanType)
                }

                logCount()
                return cache
            }
        }

        fun getCache(context: Context, scanType: ScanType): BaseStore {
            logCircle()
            return createSpCache(context, scanType)
        }
    }

    private val context: Context
    private val scanType: ScanType
    private var lastCheck = 0L
    private var debugEnabled = false
    /**
     * Only read or changed inside this instance's synchronized methods.
     */
    private var items = ArrayList<IxvoTiaItem>()

    init {
        context = mContext
        scanType = mScanType
    }


    fun updateCheckTime() {
        // Returns while lastCheck is 0, its starting value. Past the guard it becomes 1049294, and
        // because 0 % 1049294 == 0 on the first pass it is bumped to 1049295, the loop breaks and
        // that value is logged.
        if (lastCheck == 0L) {
            return
        }

        lastCheck = 1049294L
        for (i in 0..2) {
            if (i % lastCheck == 0L) {
                lastCheck++
                break
            }
        }

        DebugLog.Logger2.log(lastCheck)
    }

    fun logPoints() {
        if (!debugEnabled) {
            return
        }

        val pt = Point(500, 500)
        val numList = Vector<Int>()

        numList.add(1)
        numList.add(10)
        numList.add(100)
        numList.add(1000)
        numList.add(10000)

        for (entry in numList) {
            // entry % 1 is always 0 and entry % 10 is at most 9, so neither branch moves pt and
            // the log reads 500, 500.
            if ((entry % 1) == 1) {
                pt.x++
                pt.y++
            } else {
                if ((entry % 10) == 10) {
                    pt.x--
                    pt.y--
                }
            }
        }
        DebugLog.Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    /**
     * remove invalid items from cache list.
     */
    @Synchronized
    fun removeExpiredItems() {
        var removeCount = 0

        updateCheckTime()
        // Removing through the iterator keeps deletion during the loop from throwing
        // ConcurrentModificationException.
        val iterator = items.iterator()

        while (iterator.hasNext()) {
            logPoints()
            val entry = iterator.next()
            if (!entry.isValidate(context)) {
                updateCheckTime()
                removeCount++
                iterator.remove()
                "removeTimeoutCacheItem " + entry.getPackageName()
                logPoints()
            }
        }
        if (removeCount > 0) {
            logStep()
            scheduleSave()
        }
        logPoints()
    }

    /**
     * replace cache item with the specific list.
     */
    @Synchronized
    fun replaceItems(list: List<IxvoTiaItem>) {
        updateCheckTime()
        // Two empty lists need no save. Otherwise items is cleared and refilled, so later
        // additions to or removals from the caller's list don't reach it.
        if (this.items.isEmpty() && list.isEmpty()) {
            return
        }

        logPoints()
        this.items.clear()
        this.items.addAll(list)

        scheduleSave()
        updateCheckTime()
    }

    /**
     * save cache items into storage asynchronously.
     */
    fun scheduleSave() {
        // launch returns at once. When called from a synchronized method, the coroutine's
        // saveToDisk waits for that method to release the lock and then sees its final list.
        GlobalScope.launch {
            initDebug()
            saveToDisk()
        }
        updateCheckTime()
    }

    @Synchronized
    fun loadFromDisk() {
        updateCheckTime()
        // Clearing first means a missing entry or a failed read leaves the list empty rather than
        // stale.
        items.clear()
        logPoints()

        // load items from storage.
        val data: ByteArray? = getCache(context, scanType).getBytes("virus_data_cache", null)
        if (data == null) {
            return
        }

        try {
            logStep()
            val bi = ByteArrayInputStream(data)
            val oi = ObjectInputStream(bi)
            val obj = oi.readObject()
            oi.close()
            bi.close()
            logPoints()

            // A stored object that is not an ArrayList fails this cast, which the catch handles,
            // and nothing is added.
            items.addAll(obj as ArrayList<IxvoTiaItem>)
        } catch (e: Exception) {
            updateCheckTime()
            e.printStackTrace()
        }

        logPoints()
    }

    @Synchronized
    fun saveToDisk() {
        var data: ByteArray? = null
        try {
            logPoints()
            logStep()
            val bo = ByteArrayOutputStream(4096)
            val oo = ObjectOutputStream(bo)
            logPoints()
            oo.writeObject(items)
            logStep()
            // Closing oo before toByteArray flushes its buffered data into bo, so the bytes are
            // complete.
            oo.close()
            logPoints()
            data = bo.toByteArray()
            logStep()
            bo.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // data stays null after an IOException, so the store keeps its previous bytes.
        if (data != null) {
            getCache(context, scanType).putBytes("virus_data_cache", data)
        }
        logPoints()
    }

    fun logStep() {}

    @Synchronized
    fun getItems(): List<IxvoTiaItem> {
        logPoints()
        // Returns a copy, so callers can iterate or change it without holding the lock.
        return ArrayList<IxvoTiaItem>(items)
    }
}
