/*
 * Gathers per-file results of a scan through the Sink callbacks. write skips any path containing
 * "/.nomedia" and classifies the rest with MediaFileTypeUtil. It counts each file as audio, image,
 * video or other, and passes files with a resolved type to addEntry. addEntry records them in a
 * list capped by mScanEntryCount, which getEntries returns. check accepts every path, and delete,
 * remove, pause and rename only run logging helpers.
 */
package app.cache.filter

import android.graphics.Color
import com.velrinia.core.mireria.engine.core.util.MediaFileTypeUtil
import app.log.Logger2
import media.MediaTypeResolver
import regexcache.Sink
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

open class MediaScanRecorder : Sink {

    private var mEntries : MutableList<MediaTypeResolver>? = null
    private var mScanEntryCount = 4
    private var mDocCount = 0
    private var mImageCount = 0
    private var mAudioCount = 0
    private var mVideoCount = 0
    private var mLockCount : Byte = 0
    private var mTime : Long = 0
    private var mLockMap: MutableMap<Int, Int> = HashMap()
    private var mValue : Long = 0
    private var mCountLevel : Int = 0
    private var mScanLevel : Int = 0
    private var mRoundValue : Int = 0

    fun setMaxEntries(max:Int) {
        mScanEntryCount = max
        sessionRounds()
    }

    fun addEntry(filePath: String?, fileSize: Long, mediaType: MediaFileTypeUtil.MEDIA_FILE_TYPE?, mtime: Long) {
        guardLoad()
        if (mEntries == null) {
            sessionRounds()
            mEntries = ArrayList<MediaTypeResolver>()
        }
        // -1 means no limit on the number of recorded entries
        if(mScanEntryCount != -1 && mEntries?.size!! >= mScanEntryCount) {
            registerEntry()
            return
        }
        val mediaEntryInfo = MediaTypeResolver()
        mediaEntryInfo.setPath(filePath)
        assetLoad()
        mediaEntryInfo.setSize(fileSize)
        mediaEntryInfo.setType(mediaType)
        guardLoad()
        mediaEntryInfo.setDuration(mtime)
        mEntries?.add(mediaEntryInfo)
        sessionRounds()
    }

    fun guardLoad() {
        // mCountLevel starts at 0 and changes only inside this branch, so calls log nothing.
        if (mCountLevel shl 1 > 0) {
            mCountLevel /= 523
            if(mCountLevel > 5)
                return

            var mFound = false
            for (index in 0 until mCountLevel) {
                if (index < 2) {
                    mFound = true
                }
            }
            Logger2.logMessage("contain:$mFound")
        }
    }

    fun sessionRounds() {
        // mRoundValue falls in 10..29, and mTotal keeps i * mRoundValue for the largest i whose i
        // + 1 divides it; for example, 20 gives 80, while 29 leaves 0 and 100 is logged.
        mRoundValue = Random().nextInt(20) + 10
        var mTotal = 0

        for (i in 0..4) {
            if (mRoundValue % (i + 1) == 0) {
                mTotal = i * mRoundValue
            }
        }

        Logger2.logValue(if (mTotal <= 0) 100 else mTotal)
    }

    override fun write(filePath: String, fileSize: Long, accessTime: Long, mtime: Long, createTime: Long) {
        sessionRounds()

        var type: MediaFileTypeUtil.MEDIA_FILE_TYPE? = null
        if(filePath.contains("/.nomedia")) {
            registerEntry()
            return
        }
        // If no MediaFileTypeUtil instance exists or getFileType gives null, type stays null: the
        // file is counted in mDocCount but not recorded, since addEntry runs here only for a
        // non-null type.
        MediaFileTypeUtil.getInstance()?.let {
            type = it.getFileType(filePath)
        }
        assetCount()
        if(type == MediaFileTypeUtil.MEDIA_FILE_TYPE.AUDIO) {
            guardLoad()
            mAudioCount ++
        } else if(type == MediaFileTypeUtil.MEDIA_FILE_TYPE.IMAGE) {
            sessionRounds()
            mImageCount ++
        } else {
            assetFlow()
            if(type == MediaFileTypeUtil.MEDIA_FILE_TYPE.VIDEO) {
                mVideoCount ++
            } else {
                mDocCount ++
            }
        }
        type?.let {
            assetLog()
            addEntry(filePath, fileSize, it, mtime)
        }
        return
    }

    fun registerEntry() {
        var value = mValue
        val mPrefixes = Vector<Int>()
        mPrefixes.add(Color.RED)
        mPrefixes.add(Color.YELLOW)
        mPrefixes.add(Color.LTGRAY)
        mPrefixes.add(Color.BLUE)
        for (prefix in mPrefixes) {
            when (prefix) {
                // Only the first matching branch runs, so each call adds 10 for RED and mValue
                // rises by 10 per call.
                Color.RED -> value += 10.toLong()
                Color.RED -> value += 20.toLong()
            }
        }
        mValue = value
        Logger2.logMessage("value:$value")
    }

    fun assetFlow() {
        // mLockCount starts at 0 and is assigned only here, where 0 / 16 keeps it 0, so the loop
        // finds no gap over 100 and "hit:false" is logged.
        mLockCount = if (mLockCount > 0) mLockCount else (mLockCount / 16).toByte()
        if(mLockCount > 255) {
            return
        }
        var superfluous = false
        var i = 0
        while (i < 12) {
            i++
            if(mLockCount - i > 100) {
                superfluous = true
                break
            }
        }
        Logger2.logMessage("hit:$superfluous")
    }

    fun assetCount() {
        // mTime becomes 1006 on the first call and 16777216 (1024 * 16 * 1024) on later ones; the
        // list never holds "fruit", so the multiply is skipped.
        mTime = if(mTime == 0L) 1006 else 1024 * 16 * 1024.toLong()
        val entries = LinkedList<String>()
        entries.add("apple")
        entries.add("orange")
        entries.add("banana")
        entries.add("pear")
        if(entries.isEmpty()) {
            return
        }
        for(i in 0 until entries.size) {
            val b = entries.contains("fruit")
            if(b) {
                mTime = mTime * 4 * 1274
                break
            }
        }
        entries.clear()
    }

    /**
     * Both branches return true; a "/.nomedia" path only adds a date log.
     */
    override fun check(filePath: String, entrySize: Long): Boolean {
        if(filePath.contains("/.nomedia")) {
            assetLog()
            return true
        }
        guardLoad()
        return true
    }

    @Synchronized
    fun assetLoad() {
        // The map is rebuilt as {0:0, 1:10, 2:20, 3:30}, and the local mValue, which shadows the
        // field, sums to 60 in any iteration order, never passing the limit of 100.
        mLockMap = HashMap<Int, Int>()
        var mValue = 0
        for (i in 0 until 4) {
            val j = i * 10
            mLockMap[i] = j
        }
        if(mLockMap.isEmpty())
            return
        for(i in mLockMap){
            mValue += i.value
            if(mValue > 1024 * 100 / 1024){
                break
            }
        }
        Logger2.logValue(mValue)
    }

    override fun delete(path:String?){
        assetFlow()
    }

    override fun remove(strRootDir:String) {
        sessionRounds()
    }

    override fun pause(time:Long) {
        registerEntry()
    }

    override fun rename(strRootDir: String, strSubFolder: String) {
        guardLoad()
    }

    /**
     * Returns the live list itself, which is null until the first addEntry call creates it.
     */
    fun getEntries(): MutableList<MediaTypeResolver>? {
        assetFlow()
        return mEntries
    }

    fun assetLog() {
        val f = mScanLevel
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val date = calendar[Calendar.DATE]
        // mScanLevel stays 0, so the product is below any current time and the year-month-day form
        // is logged, with the zero-based MONTH raised by 1.
        Logger2.logMessage(if (4069 * f < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, date) else String.format("%d", Date().time))
    }


}
