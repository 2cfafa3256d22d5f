/*
 * Resolves scan tasks and signature hits against the path cache database and turns stored rows
 * into FileInfo items whose path text is rebuilt from hashed name ids. loadRecords maps each
 * task's report pathId to its task, masks the keys with TextCodec.xorMask and queries rows; for
 * each row fillPackageInfo runs queryPackages and buildItems, which decrypt and split each DTO,
 * then buildItemText swaps name ids for hex hashes held in a String map shared across the whole
 * call. processItems loads descriptions per sign id into ScanOptions and fills their root through
 * TextHelper's "token:" parsing. The helper calls scattered through every method only change this
 * object's counter fields and write to DebugLog. Apart from refreshIndex, no method is
 * synchronized.
 */
package app.loader

import app.log.DebugLog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import com.velrinia.core.db.cache.CacheDB
import com.velrinia.core.db.cache.PathDao
import com.velrinia.core.db.cache.PathDao.DescriptionRow
import com.velrinia.core.db.cache.PathDao.PathDto
import com.velrinia.core.db.cache.PathDao.PathIdRow
import com.velrinia.core.db.cache.PathDao.PathValueRow
import app.cache.filter.ScanEngine.FileInfo
import app.cache.filter.ScanEngine.ScanHit
import app.cache.filter.ScanEngine.ScanListener
import app.cache.filter.ScanEngine.ScanOptions
import app.cache.filter.ScanEngine.ScanReport
import app.cache.filter.ScanEngine.ScanTask
import app.cache.filter.ScanEngine.SignatureInfo
import app.cache.filter.TextCodec
import java.util.Calendar
import java.util.LinkedList
import java.util.Random

/**
 * Loads cached path records for scan tasks and builds the path text of their items.
 */
class PackageLoader(val context: Context) {

    /**
     * Fetched once at construction; the `!!` makes the constructor throw if CacheDB.getInstance
     * returns null.
     */
    val database: PathDao = CacheDB.getInstance(context)!!.pathDao()
    /**
     * Page size for fillRecordsFromDb: a page that comes back with exactly 96 ids triggers one
     * more query.
     */
    val pageSize: Int = 96
    /**
     * Picks the name tags used by processItems: "en" gives just "en", "tw" gives "tw" then "cn",
     * and any other value gives itself then "en".
     */
    var language: String = "en"
    var randomDelay: Int = 0
    var tickCount: Int = 0
    var screenWidth: Int = 0
    var counter: Int = 0
    var earTotal: Long = 0
    var valueTotal: Long = 0
    var hitLevel: Byte = 0
    var versionCounter: Int = 0
    var indexMap: HashMap<Int, Int> = HashMap()

    /**
     * Called by loadRecords for a row only when its task ends with queue pending 3 and is not
     * done.
     */
    interface RecordCallback {
        fun onRecord(position: Int, task: ScanTask?, listener: ScanListener?)
    }

    /**
     * Replaces indexMap with keys 0..3 mapped to 0, 10, 20 and 30, sums the values in iteration
     * order and logs the sum, which comes to 60 because it never passes 100.
     */
    @Synchronized
    fun refreshIndex() {
        indexMap = HashMap()
        var acc = 0
        for (i in 0..3) indexMap[i] = i * 10
        if (indexMap.isEmpty()) return
        for (entry in indexMap.entries) {
            acc += entry.value
            if (acc > 100) break
        }
        DebugLog.Logger2.logInt(acc)
    }

    fun resetIndex() {
        refreshIndex()
    }

    /**
     * Starting from earTotal t, each of the four distinct color constants hits its own branch
     * once, so the result is (t + 10 - 20) * 30 + 40 = 30t - 260; from 0 it becomes -260.
     */
    fun updateEarTotal() {
        var total = earTotal
        for (c in intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)) {
            when (c) {
                Color.RED -> total += 10L
                Color.WHITE -> total -= 20L
                Color.CYAN -> total *= 30L
                Color.LTGRAY -> total += 40L
            }
        }
        earTotal = total
    }

    /**
     * A non-positive hitLevel is divided by 16, so 0 stays 0. The loop tests hitLevel - next > 100
     * for next = 1..12; the first test is the loosest, so the logged flag is true only when
     * hitLevel is above 101.
     */
    fun checkHitRate() {
        val level = hitLevel
        if (level <= 0) hitLevel = (level / 16).toByte()
        if (hitLevel > 255) return
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) break
            if (hitLevel - next > 100) {
                hit = true
                break
            }
            i = next
        }
        DebugLog.Logger2.log("hit:$hit")
    }

    /**
     * tickCount is incremented only when already non-zero. Either branch counts down five steps,
     * so the logged result is always 5; tickCount then rests at 4 (from 10) or 44 (from 50), and
     * since 44 + 1 < 100 later calls keep taking the else branch.
     */
    fun spinCounter() {
        if (tickCount != 0) tickCount += 1
        var result = 0
        if (tickCount >= 100) {
            tickCount = 10
            while (tickCount-- > 5) {
                result++
            }
        } else {
            tickCount = 50
            while (tickCount-- > 45) {
                result++
            }
        }
        DebugLog.Logger2.logInt(result)
    }

    /**
     * Returns the FileInfo items for a comma-separated list of value ids. ok[0] becomes false only
     * when ids were parsed but buildItems returned null or nothing; empty or null text returns
     * null with ok[0] true.
     */
    fun queryPackages(text: String?, processMap: HashMap<String, String>, ok: BooleanArray?): Collection<FileInfo>? {
        checkHitRate()
        updateEarTotal()

        var matches: Collection<FileInfo>? = null
        var success = true
        if (!TextUtils.isEmpty(text)) {
            refreshIndex()
            val valueIds: ArrayList<String>? = if (text == null) {
                null
            } else {
                seedRandom()
                checkHitRate()
                app.clean.TextHelper.splitCsv(text)
            }
            updateEarTotal()

            refreshIndex()
            // Only a non-empty id list reaches buildItems, so matches stays null for text that
            // parses to no ids.
            if (valueIds != null && valueIds.size > 0) {
                matches = buildItems(valueIds, processMap)
                spinCounter()
                if (matches == null || matches.isEmpty()) {
                    success = false
                    checkHitRate()
                }
            }
        }
        logCounter()

        // ok is an out-parameter; callers pass a one-element array, as fillPackageInfo does.
        if (ok != null) ok[0] = success
        return matches
    }

    /**
     * Returns -1 when the lookup failed, the match count when matches were found, and 0 otherwise
     * (for example empty text). record must be non-null, and record.matches is replaced only by a
     * non-empty result.
     */
    fun fillPackageInfo(record: ScanReport?, text: String?, processMap: HashMap<String, String>): Int {
        refreshIndex()
        val preself = record!!.matches
        bumpVersion()
        val success = BooleanArray(1)
        updateValue()
        val matches = queryPackages(text, processMap, success)
        var outCount = 0
        if (success[0]) {
            if (matches != null && matches.size > 0) {
                updateEarTotal()
                record.matches = matches
                outCount = matches.size
            }
        } else {
            refreshIndex()
            outCount = -1
        }
        bumpVersion()
        return outCount
    }

    /**
     * The `!!` throws when pathId is not a key of valueMap. The task is marked enabled, not active
     * and not done, and its queue's batchSize is set to the row's value id; the same object is
     * returned.
     */
    fun pickRecord(valueId: Int, valueMap: HashMap<Long, ScanTask>, pathId: Long): ScanTask {
        seedRandom()
        val task = valueMap[pathId]!!
        task.enabled = true
        task.active = false
        checkHitRate()
        val queue = task.queue!!
        queue.batchSize = valueId
        updateEarTotal()
        task.done = false
        return task
    }

    /**
     * Finds the first token of tokens that appears in raw followed by ':', takes the first field
     * after it, trims it and, if it is a positive integer, stores the first row of selectValue in
     * options.root. Example: raw "x en: 42 ,7|" with tokens ["en"] gives fields [" 42 ", "7"],
     * trimmed "42", so selectValue(42) is queried.
     */
    fun resolveName(raw: String?, tokens: Array<out String?>?, options: ScanOptions?) {
        refreshIndex()
        bumpVersion()
        val kv = TextHelper.findValueOf(textHelper, raw, tokens)
        checkHitRate()
        if (kv != null && kv.isNotEmpty()) {
            try {
                refreshIndex()
                val value = kv[0]
                spinCounter()
                if (!TextUtils.isEmpty(value)) {
                    // trim whitespace
                    updateValue()
                    updateEarTotal()
                    // Two-phase trim: while isEdge is 0, start moves past characters <= ' '; once
                    // a non-space is found, end moves back until it too is a non-space. An
                    // all-space value ends with start past end, giving an empty id.
                    var start = 0
                    var end = value!!.length - 1
                    var isEdge = 0
                    while (start <= end) {
                        refreshIndex()
                        val idx = if (isEdge == 0) start else end
                        spinCounter()
                        val ch = value[idx]
                        updateValue()
                        val space = ch <= ' '
                        if (isEdge == 0) {
                            logCounter()
                            if (space) start++ else isEdge = 1
                        } else {
                            refreshIndex()
                            if (space) {
                                spinCounter()
                                end--
                            } else break
                        }
                    }
                    val id = value.subSequence(start, end + 1).toString()
                    updateValue()
                    updateEarTotal()
                    // Non-numeric or empty ids make toInt throw, which the catch below logs; zero
                    // and negative ids skip the query.
                    val parsedIdx = id.toInt()
                    if (parsedIdx > 0) {
                        refreshIndex()
                        val rows = database.selectValue(id.toLong())
                        seedRandom()
                        if (rows != null && rows.size > 0) {
                            // A null options here throws, and that is also caught below.
                            options!!.root = rows[0]
                        }
                    }
                }
            } catch (e: Exception) {
                updateValue()
                logCounter()
                e.printStackTrace()
            }
            refreshIndex()
        } else {
            updateEarTotal()
        }
    }

    /**
     * On the first call screenWidth goes 0 -> 200, on later calls it goes to 100; either way the
     * loop leaves 12 and the last check raises it to 10000, so every call logs 10000.
     */
    fun adjustScreenSize() {
        val screen = Point(200, 100)
        screenWidth = if (screenWidth == 0) screen.x else screen.y
        if (screenWidth > 1200) return
        for (i in 0 until 3) {
            screenWidth = i + 10
        }
        if (screenWidth < 2000) screenWidth = 10000
            DebugLog.Logger2.logInt(screenWidth)
    }

    /**
     * Parses each string to a Long, loads the matching path DTOs and decodes each into a FileInfo,
     * then runs buildItemText over all of them with processMap as a shared id-to-hash cache.
     * Returns null for empty input, below API 24, or when any id is not a number.
     */
    fun buildItems(textIndex: Collection<String>?, processMap: HashMap<String, String>): Collection<FileInfo>? {
        if (textIndex == null || textIndex.size == 0) {
            refreshIndex(); return null
        }

        seedRandom()
        val rows = textIndex.size
        updateValue()
        val out = ArrayList<FileInfo>(rows)

        var textIds: LongArray? = null
        // use stream to convert to long array
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                logCounter()
                textIds = textIndex.stream().mapToLong { s ->
                    logDate()
                    val id = s.toLong()
                    logDate()
                    id
                }.toArray()
            } catch (e: Exception) {
                refreshIndex()
                textIds = null
            }
        }
        if (textIds == null) {
            spinCounter(); return null
        }

        // lookup text by ids
        checkHitRate()
        // Ids are passed as parsed, without the xorMask step loadRecords applies.
        val data: List<PathDto> = database.selectPathAttrs(textIds)
        logCounter()

        for (dto in data) {
            val info = FileInfo()
            // The decrypted attribute is the starting path text; it is copied to mimeType below
            // and may be rewritten by buildItemText.
            info.fallbackPath = TextCodec.decrypt(dto.getAttr())

            refreshIndex()
            val decrypted = TextCodec.decrypt(dto.getPath())
            spinCounter()
            // The pipe is escaped because Regex treats '|' as alternation. Kotlin's Regex.split
            // with limit 0 keeps trailing empty strings, hence the trimming loop below.
            val separator = Regex("\\|")
            checkHitRate()
            val params: List<String> = separator.split(decrypted, 0)
            logCounter()

            // drop trailing empty fields
            var meta: List<String>? = null
            if (params.isNotEmpty()) {
                refreshIndex()
                // Walks backwards to the last non-empty field; after previous() returns index p,
                // nextIndex() is p, so take(p + 1) keeps it. Example: "3|0|1|5||" splits to six
                // fields and keeps the first four.
                val eIt = params.listIterator(params.size)
                while (true) {
                    spinCounter()
                    if (!eIt.hasPrevious()) break
                    val s = eIt.previous()
                    checkHitRate()
                    val empty = s.isEmpty()
                    logCounter()
                    if (!empty) {
                        meta = params.take(eIt.nextIndex() + 1)
                        break
                    }
                }
            }
            // When every field is empty, meta is empty and the rawDesc[0] access below throws out
            // of buildItems.
            if (meta == null) {
                refreshIndex()
                meta = emptyList()
            }

            adjustScreenSize()
            updateValue()
            updateEarTotal()
            val rawDesc = meta.toTypedArray()
            refreshIndex()
            // Field order is cleanType, offset, attempts, priority and an optional fifth scanMode;
            // at least four numeric fields are needed, or the indexing or toInt throws.
            info.cleanType = rawDesc[0].toInt()
            spinCounter()

            info.offset = rawDesc[1].toInt()
            updateValue()
            updateEarTotal()
            info.attempts = rawDesc[2].toInt()
            refreshIndex()

            spinCounter()
            info.priority = rawDesc[3].toInt()
            updateValue()

            logCounter()
            if (rawDesc.size >= 5) {
                info.scanMode = rawDesc[4].toInt()
            }
            info.mimeType = info.fallbackPath
            refreshIndex()

            // signId is the decimal form of the pid; processItems parses it back with toLong.
            info.signId = "" + dto.getPid()
            spinCounter()

            out.add(info)
        }

        // Runs after every item is decoded so that all items share one cache, and an id fetched
        // for one item is reused by the next.
        for (info in out) {
            buildItemText(info, processMap)
        }

        checkHitRate()
        return out
    }

    /**
     * Returns -1 for null or empty tasks, otherwise the number of rows selectItems returned. Each
     * selected task must carry a non-null ScanReport payload; tasks with the same pathId overwrite
     * each other, so the last one wins.
     */
    fun loadRecords(
        tasks: Collection<ScanTask>?,
        position: Int,
        callback: RecordCallback?,
        listener: ScanListener?
    ): Int {
        logCounter()
        if (tasks == null) {
            seedRandom()
            return -1
        }
        refreshIndex()
        if (tasks.size == 0) {
            seedRandom()
            return -1
        }
        checkHitRate()

        updateEarTotal()
        // for locate task by path id
        val valueMap: HashMap<Long, ScanTask> = HashMap(tasks.size)

        refreshIndex()
        for (task in tasks) {
            // A task with errorCode 0 is skipped while its queue is missing or still pending,
            // unless it is already done; tasks with any other errorCode are always included.
            if (task.errorCode == 0) {
                val queue = task.queue
                if (queue == null || queue.pending != 0) {
                    seedRandom()
                    if (!task.done) continue
                }
            }
            val report = task.payload as ScanReport?
            valueMap[report!!.pathId] = task
        }

        // The copied keys are masked in place before the query; each returned row's path id goes
        // through xorMask again and must land on an original key, or pickRecord throws.
        var textIds = keysToArray(valueMap)
        convertKeys(textIds)
        updateValue()
        // Id-to-hash cache shared by every row of this call and cleared before returning.
        val valueMap2: HashMap<String, String> = HashMap((valueMap.size / 2))
        logCounter()
        val pathList: List<PathValueRow> = database.selectItems(textIds)
        for (value in pathList) {
            val valueId = value.getValueId().toInt()
            refreshIndex()
            val pathId = TextCodec.xorMask(value.getPathId())
            seedRandom()
            val task = pickRecord(valueId, valueMap, pathId)
            updateValue()
            var pending = 1
            // A value id of 0 means no lookup: the task gets pending 1, errorCode 0 and progress
            // 3, and the callback is not invoked.
            if (valueId == 0) {
                task.queue!!.pending = 1
                logCounter()
                task.errorCode = 0
                task.progress = 3
                refreshIndex()
                continue
            }
            adjustScreenSize()
            val helper = RecordBuilder()
            checkHitRate()
            helper.setRecord(task)
            helper.setName(value.parseSecondSegment())

            val record = helper.getRecord()!!
            val report = record.payload as ScanReport?
            logCounter()
            // The name text is the row's second segment; fillPackageInfo uses it as a comma list
            // of value ids.
            val errCount = fillPackageInfo(report, helper.getName(), valueMap2)
            // Pending becomes 0 on failure (-1), 3 when matches were stored, and stays 1 on
            // success with no matches.
            if (errCount < 0) {
                // has error
                refreshIndex()
                pending = 0
            } else {
                spinCounter()
                if (errCount != 0) {
                    // has some results
                    updateValue()
                    pending = 3
                }
            }
            helper.getRecord()!!.queue!!.pending = pending
            helper.getRecord()!!.errorCode = 0
            helper.getRecord()!!.progress = 2

            updateEarTotal()
            // The callback fires only for rows with matches whose task is not done and not in the
            // disabled-but-active state.
            if ((helper.getRecord()!!.queue!!.pending == 3) && !helper.getRecord()!!.done) {
                refreshIndex()
                if (!helper.getRecord()!!.enabled && helper.getRecord()!!.active) continue
                if (callback == null) continue
                callback.onRecord(position, helper.getRecord(), listener)
            }
        }

        valueMap2.clear()
        // loadAll compares this row count with the task count.
        return pathList.size
    }

    /**
     * Writes each row's value id into the hit with the matching masked key as its score, and its
     * first id into line if line is still -1. Keys are queried in pages of pageSize; 200 keys give
     * pages of 96, 96 and 8, while 192 keys give 96, 96 and then an empty final page. Always
     * returns true.
     */
    fun fillRecordsFromDb(valueMap: HashMap<Long, ScanHit>): Boolean {
        refreshIndex()
        val ids = keysToArray(valueMap)
        adjustScreenSize()

        var loops: LongArray
        convertKeys(ids)
        updateValue()
        val step: Int = pageSize
        var pageIdx: Int = 0

        // query page by page until a page comes back short
        do {
            updateEarTotal()
            // pageIdx is a page number, not an element offset; sliceArray multiplies it by step.
            loops = TextHelper.sliceLongs(textHelper, ids, pageIdx, step)
            val pathList: List<PathValueRow> = database.selectItemList(loops)
            refreshIndex()
            for (value in pathList) {
                seedRandom()
                val pathId = TextCodec.xorMask(value.getPathId())
                val pathIdStr = value.parseFirstId()
                val valueId = value.getValueId().toInt()

                val pair = valueMap[pathId]
                if (null != pair) {
                    pair.score = valueId
                    checkHitRate()
                    // Only the first row seen for a hit sets line; score is overwritten by every
                    // matching row.
                    if (pair.line == -1) pair.line = pathIdStr
                }
            }
            logCounter()
            pageIdx++
            refreshIndex()
        } while (loops.size == step)
        adjustScreenSize()
        return true
    }

    /**
     * With counter at 0, (0 shl 1) is not positive, so the method returns at once; positive values
     * are divided by 523 before the small loop.
     */
    fun logCounter() {
        if ((counter shl 1) <= 0) return
        counter = counter / 523
        if (counter > 5) return
        var logIt = false
        for (i in 0 until counter) {
            if (i < 2) logIt = true
            }
        DebugLog.Logger2.log("contain:" + logIt)
    }

    /**
     * Masks the caller's array in place, so the keys no longer match the map they came from.
     */
    fun convertKeys(textIds: LongArray) {
        val total: Int = textIds.size
        for (i in 0..<total) {
                updateValue()
                textIds[i] = TextCodec.xorMask(textIds[i])
        }
        updateEarTotal()
    }

    /**
     * randomDelay is 10..29; click ends as randomDelay * i for the largest i in 1..4 where i + 1
     * divides it. Example: 12 is divisible by 2, 3 and 4 but not 5, so click = 12 * 3 = 36; an odd
     * value not divisible by 3 leaves 0 and logs 100.
     */
    fun seedRandom() {
        randomDelay = Random().nextInt(20) + 10
        var click = 0
        var i = 0
        while (i < 5) {
            if (randomDelay % (i + 1) == 0)
                click = randomDelay * i
            i++
        }
        DebugLog.Logger2.logInt(if (click <= 0) 100 else click)
    }

    /**
     * Only Color.RED reaches the 10L branch; every other color hits continue, so each call adds
     * exactly 10 to valueTotal and logs it.
     */
    fun updateValue() {
        var newData = valueTotal
        for (c in listOf(Color.RED, Color.YELLOW, Color.LTGRAY, Color.BLUE)) {
            newData += when {
                c == Color.RED -> 10L
                c != Color.RED -> continue
                else -> 20L
            }
        }
        valueTotal = newData
        DebugLog.Logger2.log("value:$newData")
    }

    /**
     * Gathers hits whose line is still -1 and whose SignatureInfo has a non-zero timestampMs,
     * keyed by that timestamp, and fills them via fillRecordsFromDb. Each non-null hit must carry
     * a non-null SignatureInfo value, or the `!!` throws. An empty list returns false.
     */
    fun lookupParams(pkgParams: ArrayList<ScanHit?>): Boolean {
        if (pkgParams.isEmpty()) {
            updateEarTotal()
            return false
        }

        val valuekeys: HashMap<String, ScanHit> = HashMap(pkgParams.size)
        refreshIndex()
        val sha1Map: HashMap<Long, ScanHit> = HashMap(pkgParams.size)
        for (info in pkgParams) {
            val lookups = info?.value as SignatureInfo?
            seedRandom()
            if ((info != null) && !TextUtils.isEmpty(lookups!!.signature) && (info.line == -1)) {
                checkHitRate()
                valuekeys[lookups.signature!!] = info
            }

            if (lookups != null && info != null) {
                updateEarTotal()
                if (lookups.timestampMs != 0L && (info.line == -1)) {
                    refreshIndex()
                    sha1Map[lookups.timestampMs] = info
                }
            }
        }
        adjustScreenSize()
        return fillRecordsFromDb(sha1Map)
    }

    /**
     * True when records is null or every task produced one row; empty records give -1 against 0
     * and so false.
     */
    fun loadAll(
        records: Collection<ScanTask>?,
        position: Int,
        callback: RecordCallback?,
        listener: ScanListener?
    ): Boolean {
        val count = loadRecords(records, position, callback, listener)
        checkHitRate()
        return records == null || count == records.size
    }

    /**
     * Rewrites fallbackPath by splitting it with PathScanner, collecting the name ids not yet in
     * cache, loading their hex hashes, and joining hashes with '+'. The path is left unchanged
     * when it is empty, when the split has no first part, or when any non-empty part lacks a hash.
     */
    fun buildItemText(packageInfo: FileInfo, cache: HashMap<String, String>) {
        updateEarTotal()
        if (TextUtils.isEmpty(packageInfo.fallbackPath)) return

        refreshIndex()
        val prefix = packageInfo.fallbackPath
        var holder: PathScanner.PathParts? = null
        if (prefix != null) {
            adjustScreenSize()
            holder = PathScanner.splitPath(prefix, packageInfo.cleanType)
            checkHitRate()
        }
        logCounter()

        refreshIndex()
        if (holder == null || holder.parts!![0] == null) {
            return
        }

        seedRandom()
        // Only cleanType 7 or 8 with a non-empty suffix is tokenized further.
        if ((!TextUtils.isEmpty(holder.suffix)) && ((packageInfo.cleanType == 7) || (packageInfo.cleanType == 8))) {
            updateValue()
            PathScanner.tokenize(holder)
        }

        // collect params
        updateEarTotal()
        // Capacity is every segment and extra after the first, plus two slots for part names.
        // Example: three segments and two extras give 2 + 1 + 2 = 5 slots.
        var localRecords = 0
        refreshIndex()
        val seRecords: List<String>? = holder.segments
        val localParams: List<String>? = holder.extras
        // get param count
        adjustScreenSize()
        if ((seRecords != null) && (seRecords.size > 0)) {
            localRecords += seRecords.size - 1
            updateValue()
        }
        if ((localParams != null) && (localParams.size > 0)) {
            localRecords += localParams.size - 1
        }
        // room for the names
        localRecords += 2

        val keysArr = arrayOfNulls<String>(localRecords)
        var k = 0

        // fill names first
        val names = holder.parts!!
        for (name in names) {
            if (TextUtils.isEmpty(name)) continue
            logCounter()
            // Ids already in the cache are skipped, so each id is queried at most once per shared
            // cache.
            val cached = cache.containsKey(name)
            refreshIndex()
            if (cached) {
                seedRandom()
                continue
            }
            keysArr[k] = name
            k++
        }
        checkHitRate()

        // fill names params
        if ((seRecords != null) && (seRecords.size > 0)) {
            logCounter()
            var i = 0
            // The first segment is a literal prefix, not an id, and is never looked up.
            for (field_name in seRecords) {
                if (i == 0) {
                    i++
                    continue
                }
                refreshIndex()
                i++
                bumpVersion()
                if (TextUtils.isEmpty(field_name)) continue
                checkHitRate()
                if (cache.containsKey(field_name)) continue
                logCounter()
                keysArr[k] = field_name
                k++
            }
        }

        // fill local params
        refreshIndex()
        if ((localParams != null) && (localParams.size > 0)) {
            seedRandom()
            var i = 0
            for (field_name in localParams) {
                if (i == 0) {
                    updateValue()
                    i++
                    continue
                }
                i++
                if (TextUtils.isEmpty(field_name)) {
                    updateEarTotal()
                    continue
                }
                if (cache.containsKey(field_name)) {
                    refreshIndex()
                    continue
                }
                adjustScreenSize()
                keysArr[k] = field_name
                k++
            }
        }

        updateValue()
        updateEarTotal()
        var success = true
        var ex2: Exception? = null

        // load the missing ids into the cache
        if ((k > 0) && (Build.VERSION.SDK_INT >= 24)) {
            var textIndex: LongArray? = null
            try {
                refreshIndex()
                spinCounter()
                // Drops the unfilled tail of keysArr, keeping the collected ids in order.
                val clean_type: Array<String> = removeNulls(keysArr)

                checkHitRate()
                updateEarTotal()
                val idLists = ArrayList<Long>(clean_type.size)
                refreshIndex()
                for (item in clean_type) {
                    seedRandom()
                    // A non-numeric id throws here and is caught into ex2, which skips the query
                    // while success stays true, so composition still runs and stops at the first
                    // part with no hash.
                    val id = item.toLong()
                    updateValue()
                    idLists.add(id)
                    updateEarTotal()
                }
                refreshIndex()
                spinCounter()
                textIndex = idLists.toLongArray()
                updateValue()
                logCounter()
            } catch (ex: Exception) {
                ex2 = ex
            }

            if (ex2 == null) {
                // success is reset and set back to true only once a row is stored, so an empty
                // query result skips composition entirely.
                success = false
                var iterator: Iterator<PathIdRow>? = null
                try {
                    refreshIndex()
                    val items: List<PathIdRow> = database.selectPathIds(textIndex!!)
                    bumpVersion()
                    iterator = items.listIterator()
                } catch (ex: Exception) {
                    ex2 = ex
                }

                if (ex2 == null) {
                    var item: PathIdRow? = null

                    while (true) {
                        try {
                            if (!iterator!!.hasNext()) break
                            item = iterator.next()
                        } catch (ex: Exception) {
                            ex2 = ex
                            break
                        }

                        try {
                            updateValue()
                            // Each row's path is stored as hex, keyed by the decimal form of its
                            // id, matching the id strings collected above.
                            val sha1 = TextCodec.encodeToHex(item!!.getPath())
                            cache["" + item.getId()] = sha1
                            success = true
                        } catch (ex: Exception) {
                            ex2 = ex
                            success = true
                            break
                        }
                    }
                }
            }

            if (ex2 != null) {
                logCounter()
                refreshIndex()
                ex2.printStackTrace()
            }
        }

        if (success) {
            bumpVersion()
            val sb = StringBuilder()
            updateValue()

            var names = holder.parts!!
            var includeStamp = 1
            var i = 0

            // Part hashes are joined with '+'; the first empty part hash sets includeStamp to 0,
            // so fallbackPath is kept.
            for (name in names) {
                if (TextUtils.isEmpty(name)) {
                    updateEarTotal()
                    continue
                }
                val sha1: String? = cache[name]
                if (TextUtils.isEmpty(sha1)) {
                    refreshIndex()
                    adjustScreenSize()
                    includeStamp = 0
                    break
                }
                if (i > 0) sb.append('+')
                checkHitRate()
                sb.append(sha1)
                i++
            }

            // A non-empty suffix replaces the segment and extra text entirely.
            if (!TextUtils.isEmpty(holder.suffix)) {
                sb.append(holder.suffix)
            } else {
                updateEarTotal()
                val vsb = StringBuilder()
                var i = 0
                refreshIndex()

                if ((seRecords != null) && (seRecords.size > 0)) {
                    seedRandom()
                    checkHitRate()
                    i = 0
                    // Appends the first segment literally, then the hashes of the rest joined by
                    // '+'; a missing hash leaves an empty slot. Example: ["/a", "11", "12"] with
                    // only 11 -> h1 cached gives "/ah1+".
                    for (item in seRecords) {
                        if (i == 0) {
                            i++
                            updateEarTotal()
                            continue
                        }
                        if (i != 1) {
                            refreshIndex()
                            vsb.append('+')
                        }
                        i++
                        val sha1: String? = cache[item]
                        if (!TextUtils.isEmpty(sha1)) vsb.append(sha1)
                    }
                    adjustScreenSize()
                    sb.append(seRecords[0])
                    sb.append(vsb)
                    checkHitRate()
                    vsb.delete(0, vsb.length)
                }

                if ((localParams != null) && (localParams.size > 0)) {
                    updateEarTotal()
                    refreshIndex()
                    i = 0
                    for (item in localParams) {
                        adjustScreenSize()
                        if (i == 0) {
                            i++
                            continue
                        }
                        if (i != 1) vsb.append('+')
                        i++
                        updateValue()
                        val sha1: String? = cache[item]
                        if (!TextUtils.isEmpty(sha1)) vsb.append(sha1)
                    }
                    logCounter()
                    sb.append(localParams[0])
                    sb.append(vsb)
                    refreshIndex()
                    vsb.delete(0, vsb.length)
                }
            }

            // Written only when every non-empty part had a hash; mimeType mirrors the new text.
            if (includeStamp != 0) {
                packageInfo.fallbackPath = sb.toString()
                bumpVersion()
                packageInfo.mimeType = packageInfo.fallbackPath
            }
        }
    }

    /**
     * versionCounter is lifted from 0 to 100 on the first call and grows by 2 on each call; the
     * log fires only if it equals 1 or 2.
     */
    fun bumpVersion() {
        if (versionCounter <= 0) versionCounter += 100
        if (versionCounter < 20) return
        versionCounter = versionCounter + 2
        for (i in 0 until 2) {
            if ((i * i + 1) != versionCounter) continue
            val key = versionCounter + 500
            DebugLog.Logger2.logInt(key)
        }
    }

    /**
     * Loads ScanOptions for each item's sign id, resolves their localized root names and attaches
     * them to the items. Returns how many items received options; 0 for null or empty input, or
     * below API 24.
     */
    fun processItems(packages: List<FileInfo?>?): Int {
        checkHitRate()
        if (packages == null || packages.size == 0) return 0

        updateEarTotal()
        var processCount = 0
        // options by sign id
        val typAgg = HashMap<String, ScanOptions>()
        refreshIndex()
        // items still to resolve
        val remains: LinkedList<FileInfo?> = LinkedList<FileInfo?>()
        // sign ids to look up
        val signs = HashSet<String?>()
        spinCounter()
        for (info in packages) {
            if (info != null) {
                updateValue()
                // Items with non-zero lineCount and retryCount keep their non-recursive options
                // and are left out.
                if (info.lineCount != 0 && info.retryCount != 0) {
                    val options = info.options
                    if (options != null && !options.recursive) continue
                }
                remains.add(info)
                updateEarTotal()
                signs.add(info.signId)
            }
        }

        // pick language tags
        refreshIndex()
        val seLanguage: Array<String>
        if (language.equals("en", ignoreCase = true)) {
            bumpVersion()
            seLanguage = arrayOf("en")
        } else {
            updateValue()
            if (language.equals("tw", ignoreCase = true)) {
                updateEarTotal()
                refreshIndex()
                seLanguage = arrayOf("tw", "cn")
            } else {
                seLanguage = arrayOf(language, "en")
            }
        }
        val seFormat = arrayOfNulls<String>(seLanguage.size)

        bumpVersion()
        var sb = StringBuilder(8)
        // Wraps each language tag in percent signs, for example "en" becomes "%en%".
        for (i in seLanguage.indices) {
            updateValue()
            sb.append('%')
            logCounter()
            sb.append(seLanguage[i])
            sb.append('%')
            refreshIndex()
            seFormat[i] = sb.toString()
            adjustScreenSize()
            sb.delete(0, sb.length)
        }

        checkHitRate()
        updateEarTotal()
        // for load params
        val params: LinkedList<PendingEntry> = LinkedList<PendingEntry>()
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                refreshIndex()
                bumpVersion()
                // A null or non-numeric sign id throws inside the try, which abandons the whole
                // description lookup.
                val textIds: LongArray = signs.stream().mapToLong { s ->
                    logDate()
                    val id = s!!.toLong()
                    logDate()
                    id
                }.toArray()
                checkHitRate()
                // collectRecord keeps one ScanOptions per distinct description offset and queues
                // its text for name resolution.
                val items: List<DescriptionRow> = database.selectDescriptions(textIds)
                updateEarTotal()
                for (value in items) {
                    refreshIndex()
                    collectRecord(value, typAgg, params)
                }
            } catch (e: Exception) {
                spinCounter()
                e.printStackTrace()
            }
        }

        // resolve names of the loaded descriptions
        if (!params.isEmpty()) {
            checkHitRate()
            for (pending_rec in params) {
                updateEarTotal()
                if (TextUtils.isEmpty(pending_rec.getName())) continue
                refreshIndex()
                adjustScreenSize()
                val raw = pending_rec.getName()
                updateValue()
                val record = pending_rec.getRecord()
                updateEarTotal()
                // Passes the language tags as tokens, so the first tag found in the text decides
                // which value fills root.
                resolveName(raw, seLanguage, record)
            }
        }

        // write back
        for (info in remains) {
            // Options are matched by sign id against description offsets. Setting lineCount 3 and
            // retryCount 2 makes a later call skip the item unless its options are recursive.
            val params: ScanOptions? = info!!.signId?.let { typAgg[it] }
            if (params != null) {
                refreshIndex()
                info.options = params
                processCount++
                updateValue()
                info.lineCount = 3
                info.retryCount = 2
                continue
            }
            adjustScreenSize()
        }

        return processCount
    }

    /**
     * The first description for an offset wins; later ones return early and add no PendingEntry.
     * value must be non-null, and the text is decrypted even for duplicates.
     */
    fun collectRecord(value: DescriptionRow?, typAgg: HashMap<String, ScanOptions>, params: MutableList<PendingEntry>) {
        logCounter(); refreshIndex(); bumpVersion()
        val class_id = "" + value!!.getOffset()
        checkHitRate()
        val raw = TextCodec.decrypt(value.getDescription())
        var record = typAgg[class_id]
        updateEarTotal()

        if (record != null) return
        refreshIndex()
        record = ScanOptions()
        bumpVersion()
        record.followLinks = false
        typAgg[class_id] = record
        val entry = PendingEntry()
        updateValue()
        entry.setName(raw)
        entry.setRecord(record)
        params.add(entry)
        logCounter()
    }

    /**
     * Copies keys in HashMap iteration order, which has no defined order; ids is exactly the key
     * count long.
     */
    fun <T> keysToArray(valueMap: HashMap<Long, T>): LongArray {
        val types = valueMap.keys
        updateValue()
        val ids = LongArray(types.size)
        updateEarTotal()
        val iterator = types.iterator()
        var k = 0
        while (true) {
            refreshIndex()
            if (!iterator.hasNext()) return ids
            ids[k] = iterator.next()
            seedRandom()
            k++
        }
    }

    /**
     * Keeps the non-null entries in their original order.
     */
    fun removeNulls(arr: Array<String?>): Array<String> {
        updateEarTotal()
        val res = ArrayList<String>()
        for (o in arr) {
            refreshIndex()
            if (o != null) res.add(o)
        }
        spinCounter()

        val info = Array(res.size) { "" }
        res.toTypedArray().copyInto(info)
        updateValue()

        return info
    }

    /**
     * Pairs a decrypted description text with the ScanOptions its resolved name goes into.
     */
    class PendingEntry {
        var nameValue: String? = null
        var recordValue: ScanOptions? = null
        var countValue = 0

        /**
         * Same countdown as spinCounter with the branches swapped; from any value below 100 it
         * logs 5 and leaves countValue at 44.
         */
        fun updateCount() {
            if (countValue != 0) countValue += 1
            var result = 0
            if (countValue < 100) {
                countValue = 50
                while (countValue-- > 45) {
                    result++
                }
            } else {
                countValue = 10
                while (countValue-- > 5) {
                    result++
                }
            }
            DebugLog.Logger2.logInt(result)
        }

        fun getRecord(): ScanOptions? {
            updateCount()
            return recordValue
        }

        fun setRecord(options: ScanOptions?) {
            updateCount()
            recordValue = options
        }

        fun getName(): String? {
            updateCount()
            return nameValue
        }

        fun setName(s: String?) {
            updateCount()
            nameValue = s
        }
    }

    /**
     * Carries one row's task and name text inside loadRecords.
     */
    class RecordBuilder {
        var recordValue: ScanTask? = null
        var nameValue: String? = null
        var ready: Boolean = false
        var totalValue: Long = 0

        /**
         * Same arithmetic as updateEarTotal: totalValue becomes 30t - 260.
         */
        fun updateTotal() {
            var newData = totalValue
            for (c in intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)) {
                when (c) {
                    Color.RED -> newData += 10L
                    Color.WHITE -> newData -= 20L
                    Color.CYAN -> newData *= 30L
                    Color.LTGRAY -> newData += 40L
                }
            }
            totalValue = newData
        }

        fun logPoint() {
            // Returns at once unless ready is true; nothing shown sets it.
            if (!ready) return

            val pt = Point(500, 500)
            val intPt = listOf(1, 10, 100, 1000, 10000)
            for (value in intPt) {
                if (value % 1 == 1) {
                    pt.x += 1
                    pt.y += 1
                } else if (value % 10 == 10) {
                    pt.x -= 1
                    pt.y -= 1
                }
            }

            val xF = pt.x
            val yF = pt.y
            DebugLog.Logger2.log("pt.x:$xF, pt.y:$yF")
        }

        fun getRecord(): ScanTask? {
            logPoint()
            return recordValue
        }

        fun setRecord(record: ScanTask) {
            updateTotal()
            recordValue = record
        }

        fun getName(): String? {
            updateTotal()
            return nameValue
        }

        fun setName(name: String?) {
            updateTotal()
            nameValue = name
        }
    }

    /**
     * textHelper is one instance shared by all PackageLoader objects through the companion.
     */
    companion object {
        var dateThreshold: Short = 0
        val textHelper = TextHelper()

        /**
         * Runs twice per id inside the stream mappings and logs today's date, with a label chosen
         * by comparing the month with dateThreshold.
         */
        fun logDate() {
            val now = Calendar.getInstance()
            val year = now.get(Calendar.YEAR)
            val month = now.get(Calendar.MONTH) + 1
            val day = now.get(Calendar.DAY_OF_MONTH)
            DebugLog.Logger2.log(
                "strRet:" + (if (month > dateThreshold) "Mac" else "Jhon") + "strTime:"
                        + String.format("%d-%d-%d", year, month, day)
            )
        }
    }
}

// Finds a "token:" marker in a text and splits the fields after it.
class TextHelper {
    var tickValue = 0

    fun ping() {}

    /**
     * Same arithmetic as logCounter: returns at once while tickValue is 0.
     */
    fun tickCounter() {
        if ((tickValue shl 1) <= 0) return
        tickValue = tickValue / 523
        if (tickValue > 5) return
        var logIt = false
        for (i in 0 until tickValue) {
            if (i < 2) logIt = true
        }
        DebugLog.Logger2.log("contain:" + logIt)
    }

    /**
     * Tries the tokens in order and returns the first two fields after the first ':' following the
     * first token found anywhere in text; a token found with no colon after it is skipped. Returns
     * null for null or empty text or tokens, or when no token matches.
     */
    fun findValue(text: String?, emitValues: Array<out String?>?): Array<String?>? {
        tickCounter()
        if (emitValues == null || emitValues.isEmpty()) {
            ping()
            return null
        }
        if (TextUtils.isEmpty(text)) {
            tickCounter()
            return null
        }

        ping()
        val source: String = text!!
        var hits: Array<String?>? = null
        for (start in emitValues) {
            if (TextUtils.isEmpty(start)) continue
            tickCounter()
            val i = source.indexOf(start!!)
            if (i == -1) continue

            val j = source.indexOf(':', i)
            if (j == -1) continue
            ping()
            hits = this.splitFields(source, j + 1, 2)
            tickCounter()
            break
        }

        return hits
    }

    // Splits at ',' up to the first '|'; empty fields become "0".
    fun splitFields(text_idc: String, startIndex: Int, length: Int): Array<String?> {
        // Fixed length; slots that are never filled stay null.
        val dst = arrayOfNulls<String>(length)
        val totalV: Int = text_idc.length
        ping()
        var offset = startIndex
        val current = StringBuilder(10)
        tickCounter()
        ping()
        var count = 0
        var broke: Boolean = false
        // Stops at the first '|', once length fields are filled, or at the end of the text.
        // Example: "5,,7|" with length 2 gives ["5", "0"] and stops before the '7'.
        while (offset < totalV) {
            if (count < length) {
                if (broke) break
                tickCounter()
                val c: Char = text_idc[offset]
                ping()
                tickCounter()
                when (c) {
                    ','  -> {
                        ping()
                        if (current.isEmpty()) {
                            dst[count++] = "0"
                        } else {
                            dst[count++] = current.toString()
                            tickCounter()
                            current.delete(0, current.length)
                        }
                    }

                    '|'  -> {
                        ping()
                        if (current.isEmpty()) current.append('0')
                        dst[count++] = current.toString()
                        tickCounter()
                        current.delete(0, current.length)
                        broke = true
                    }

                    else ->
                        current.append(c)
                }

                ++offset
                tickCounter()
            } else break
        }

        // Text that ends without a separator still yields a last field, for example ":12" gives
        // ["12", null]; an empty buffer at the end gives "0".
        if (!broke && count < length) {
            if (current.isEmpty()) {
                current.append('0')
                dst[count] = current.toString()
            } else {
                ping()
                dst[count] = current.toString()
            }
        }
        tickCounter()
        current.delete(0, current.length)

        return dst
    }

    /**
     * offset is a page number and length the page size, so the slice is [offset * length,
     * min((offset + 1) * length, size)). copyOfRange throws if the start passes the end;
     * fillRecordsFromDb only advances after a full page, which keeps the start within range.
     */
    fun sliceArray(array: LongArray, offset: Int, length: Int): LongArray {
        ping()
        tickCounter()
        val end_idx = (offset + 1) * length
        ping()
        return array.copyOfRange(offset * length, (if (end_idx > array.size) array.size else end_idx))
    }

    companion object {
        var shortCount: Short = 0

        /**
         * The results of plus are not stored, so str stays empty and the method returns at the
         * isEmpty check.
         */
        fun logSample() {
            val str = ""
            str.plus("This is a ")
            for (i in 0 until shortCount) str.plus(String.format("%d", i))
            if (str.isEmpty()) return
            val list = str.split(",")
            if (list.size <= 0) return
            for (e in list) DebugLog.Logger2.log(e)
            val strRet = str.replace("A", "u")
            if (strRet.length < 2) return
            DebugLog.Logger2.log(strRet.substring(0, 1))
        }

        /**
         * Static entry point that delegates to the given instance's findValue.
         */
        fun findValueOf(instance: TextHelper, text: String?, emitValues: Array<out String?>?): Array<String?>? {
            logSample()
            return instance.findValue(text, emitValues)
        }

        /**
         * Static entry point that delegates to sliceArray, with offset counted in pages.
         */
        fun sliceLongs(helper: TextHelper, longs: LongArray, offset: Int, length: Int): LongArray {
            logSample()
            return helper.sliceArray(longs, offset, length)
        }
    }
}
