/*
 * Drives the trash-scan screen: it fills a RecyclerView of junk categories, advances on-screen
 * progress toward a byte total set by the caller, and then shows either a result list or a no-junk
 * page. Callers register categories, scan paths and the byte total, call markScanStarted, and call
 * logStart. logStart starts a 100 ms CountDownTimer whose ticks, posted through TaskScheduler,
 * rotate the path text, advance scannedBytes and test for completion. Completion cancels the
 * timer, reports the result and either shows an ad or closes the ad listener directly; the
 * listener leads to showScanPath. Category state lives in the base presenter's placement and
 * widgetInfo, and each change there is followed by an adapter notification. The logging helpers
 * called between steps touch only DebugLog and their own counters, never the fields the scan flow
 * reads.
 */
package com.belrivex.scanner.uimodules.trashcleanui

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.os.CountDownTimer
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdLoader
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.belrivex.scanner.reporter.CommonBasicInfoReporter
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashCategoryInfo
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashSubCategoryUi
import app.concurrent.TaskScheduler
import app.log.DebugLog
import app.trash.category.TrashCategoryManager
import galmedor.TrashCategoryAdapter
import galmedor.TrashCleanPresenter as TrashCleanBasePresenter
import galmedor.TrashCleanController
import app.launcher.AnimatedCounter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.Vector
import kotlin.math.min

/**
 * uiLogic supplies the fragment, the view binding and the on-screen widgets. The base presenter
 * supplies fragment, placement (the category data manager) and widgetInfo (the source of each
 * category's title, size and subcategories).
 */
class TrashCleanPresenter(private val uiLogic: TrashCleanController) : TrashCleanBasePresenter(uiLogic.getFragment()) {
    private val adapter = TrashCategoryAdapter(fragment)
    private val recyclerView: RecyclerView = uiLogic.getBinding().recyclerView

    /**
     * Paths cycled through the top text while scanning. addScanItem fills this list and the
     * finishing tick empties it, after which advanceScanItem does nothing.
     */
    private val scanItemList = ArrayList<String>()

    private val res: Resources = fragment.resources

    /**
     * Runs from logStart until checkScanFinish or initViews cancels it. Its countdown length is
     * Long.MAX_VALUE, so it does not end on its own.
     */
    private var tickTimer: CountDownTimer? = null
    /**
     * Target byte count from setTotalBytes; progress stops and finishing becomes possible once
     * scannedBytes reaches it. A value of 0 counts as reached on the very first tick.
     */
    private var totalBytes = 0L
    /**
     * Index into scanItemList of the path now shown in the top text.
     */
    private var currentIndex = 0

    private var counter4 = 0
    private var layoutSize = 0
    private var retryCounter = 0
    /**
     * Bytes shown so far; grows by about 1% of totalBytes per tick and is capped at totalBytes.
     */
    private var scannedBytes = 0L
    private var cycleCount = 0
    /**
     * Set by markScanStarted; while false, checkScanFinish returns on every tick and the timer
     * keeps running.
     */
    private var scanStarted = false
    private var randomDelay2 = 0
    private var signalLevel: Byte = 0
    private var score2 = 0L
    private var scanAnimator: AnimatedCounter? = null
    /**
     * Time of logStart; both the 2000 ms and the 7000 ms minimum scan times are measured from it.
     */
    private var startTime = 0L
    private var dateSeed = 0

    /**
     * Lets the Yellow-to-Red animation in checkSizeThreshold play once per presenter.
     */
    private var warnedLarge = false
    private var categoriesScanned = 0

    /**
     * Lets the Green-to-Yellow animation in checkSizeThreshold play once per presenter.
     */
    private var warnedMedium = false

    /**
     * Runs after the property initializers declared above it, so adapter and recyclerView already
     * exist when setupRecyclerView uses them. Moving this block above those declarations would
     * hand it uninitialized fields.
     */
    init {
        setupRecyclerView()
    }

    companion object {
        private val TAG2 = TrashCleanPresenter::class.simpleName
        private var swimScore = 0
        private var debugEnabled = false
        private var ratio = 0f

        init {
            logCircle()
        }

        fun logCircle(){
            if(!debugEnabled) {
                return
            }
            var localSize = 0x00c8
            var i1 = 0x00c8

            for (y in 0 until 4) {
                if ((y and 0xff) == 1) {
                    i1 = i1 + 0xa
                } else {
                    localSize = localSize + 0xa
                }
            }

            DebugLog.logMessage("circle:" + i1*localSize)
        }

        fun logSwimScore() {
            var score = swimScore

            val numberList = mutableListOf<Any>()
            for (x in 0x42 until 0x45) {
                numberList.add(x)
            }

            val charList = mutableListOf<String>()
            charList.add("E")
            charList.add("F")
            charList.add("H")
            charList.add("J")

            for (x in 0..charList.size - 1) {
                if (numberList.contains(charList[x])) {
                    score = (score / (x + 1))
                }
            }

            DebugLog.logMessage("swim:" + score)
        }


        /**
         * Run by the Runnable that startCategoryScan posts 2000 ms after a category's scan begins.
         * It disables the category in the manager and redraws its row. The Runnable keeps a
         * reference to the presenter until it runs.
         */
        fun finishCategoryScan(presenter: TrashCleanPresenter, scanUIDataManager: TrashCategoryManager, type: CategoryType) {
            // Once the fragment's views are gone, this returns early, so the category stays
            // enabled and its row is not refreshed.
            if (!presenter.isAdAllowed()) {
                return
            }

            logCircle()
            scanUIDataManager.setCategoryEnabled(type, false)
            logSwimScore();
            presenter.adapter.notifyCategoryChanged(type)
        }

        fun logRoundedValue(){
            var m = 0
            var b = ratio > 2.71f
            val c = ratio < 2.71f
            var d = ratio == 2.71f

            if (b) {
                m = Math.round(ratio)
            }
            if (c) {
                m = Math.round(2.71f)
            }
            if (d) {
                m = Math.round(ratio + 2.71f)
            }
            DebugLog.logValue(m)
        }

        /**
         * Tick progress
         */
        fun tickProgress(presenter: TrashCleanPresenter) {
            logCircle();
            presenter.advanceProgress()
        }

        /**
         * Like the other companion wrappers, this adds only a logging call before forwarding to
         * the presenter method.
         */
        fun showScanPathStatus(presenter: TrashCleanPresenter, done: Boolean, size: Int) {
            logRoundedValue()
            presenter.showScanPath(done, size)
        }

        fun completeScanAndLog(presenter: TrashCleanPresenter) {
            logSwimScore();
            presenter.checkScanFinish()
        }

        fun advanceScanItemLogged(presenter: TrashCleanPresenter) {
            logRoundedValue()
            presenter.advanceScanItem()
        }

    }

    private fun logDateTime() {
        val seed = dateSeed
        val currentTime = Calendar.getInstance()
        val year = currentTime[Calendar.YEAR]
        val month = currentTime[Calendar.MONTH]
        val day = currentTime[Calendar.DAY_OF_MONTH]

        val strTime = if (seed * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }

        DebugLog.logMessage(strTime)
    }

    private fun logRandomValue(){
        var value = Random().nextInt(0x14)

        randomDelay2 = value + 0xa

        var i = 0
        var counter = 0

        while(i < 0x5){
            if((randomDelay2 % (i + 0x1)) == 0){
                counter = i * randomDelay2
            }
            i += 1
        }

        if(counter > 0){
            DebugLog.logValue(counter)
            return
        }else{
            var ctr = 0
            ctr = 0x64
            DebugLog.logValue(ctr)
        }
    }

    private fun logLoopCount(){
        if(retryCounter != 0){
            retryCounter++
        }

        var i = 0
        if(retryCounter >= 100){
            retryCounter = 0xa
            while (retryCounter-- > 5){
                i++
            }
        }
        else {
            retryCounter = 2 * 25
            while (retryCounter-- > 45){
                i++
            }
        }

        DebugLog.logValue(i)
    }

    /**
     * Start scan progress
     */
    fun logStart() {
        // startTime is recorded before the timer starts, so the first tick already measures
        // elapsed time from here. Every tick rereads totalBytes and scanStarted, so both must be
        // set before the scan is meant to be able to finish.
        logDateTime()
        startTime = System.currentTimeMillis()
        toBeLogged()
        startTimer()
    }

    /**
     * Called once per tick through tickProgress. After scannedBytes reaches totalBytes it changes
     * nothing, and later ticks only keep checkScanFinish retrying.
     */
    fun advanceProgress() {
        toBeLogged()
        if (scannedBytes >= totalBytes) {
            updateAnimationStep()
            return
        }
        noOp()
        // step by 1% of the total (at least one byte, so a total under 100 bytes is reached too),
        // capped at the total
        val scanned = scannedBytes + (totalBytes / 100).coerceAtLeast(1L)
        val value = min(scanned, totalBytes)

        logSmallValue()

        // Example: totalBytes 250 gives a step of 2, so 125 ticks (about 12.5 s at 100 ms) reach
        // 250. totalBytes 50 gives a step of 1 and 50 ticks. totalBytes 1050 gives 105 steps of
        // 10.
        scannedBytes = value
        uiLogic.showTrashSize(value)
        // The threshold check receives the capped value, so the level colors follow the number on
        // screen.
        checkSizeThreshold(scannedBytes)
    }

    /**
     * Ends the scan only when all of these hold on the same tick: progress has reached totalBytes,
     * markScanStarted was called, canStopScan allows it, and at least 2000 ms have passed since
     * logStart. Otherwise it returns, and the next tick tries again.
     */
    fun checkScanFinish() {
        noOp()
        if (scannedBytes < totalBytes) {
            logSmallValue()
            return
        }

        logDateTime()

        if (!scanStarted) {
            return
        }

        toBeLogged()
        if (!canStopScan()) {
            updateAnimationStep()
            return
        }
        noOp()

        // Despite its name, this holds the time elapsed since logStart, not the time remaining.
        val remainedTime = System.currentTimeMillis() - startTime

        logSmallValue()

        if (remainedTime < 2000) { // continue scan for 2 seconds
            logDateTime()
            return
        }

        // Cancelling stops further ticks. Without it, each later tick would pass every check again
        // and repeat the reporting, the ad and the result page.
        if (tickTimer != null) {
            tickTimer!!.cancel()
        }

        // Empties the rotating paths; advanceScanItem returns at once when the list is empty.
        scanItemList.clear()

        fragment.resultReporter().reportScanResult(placement.getTotalCount() > 0) //scan finished, has junk

        fragment.setCleanStatus(2)

        // Every path through this listener reaches showScanPath(true, 0): refresh calls it after
        // the base refresh, and onClosed calls it directly. onClosed(false) is also invoked below
        // when no ad is to be shown.
        val callback = object : AdLoader.AdListener() {
            private var pointsReady: Boolean = false
            fun logPointCoordinates(){
                if(pointsReady == false){
                    return
                }

                var pt = Point(500, 500)
                val pt2 = Vector<Int>()
                pt2.add(0x01)
                pt2.add(0x0a)
                pt2.add(0x64)
                pt2.add(0x3e8)
                pt2.add(0x2710)
                for (p in pt2){
                    if(p % 1 == 1){
                        pt.x++
                        pt.y++
                    }
                    else if(p % 10 == 10){
                        pt.x--
                        pt.y--
                    }
                }
                DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
            }

            override fun refresh(){
                logPointCoordinates()
                super.refresh()
                showScanPathStatus(this@TrashCleanPresenter, true, 0)
                logPointCoordinates()
            }
            override fun onClosed(isFullAdAble: Boolean) {
                showScanPathStatus(this@TrashCleanPresenter, true, 0)
                logPointCoordinates()
            }
        }
        toBeLogged()
        if (checkShowAdAfterScan()) {
            showAdWithCallback(callback)
        } else {
            callback.onClosed(false)
        }

        logRandomValue()
    }

    fun logSmallValue() {
        if(signalLevel <= 0){
            signalLevel = (signalLevel / 0x10).toByte()
        }
        if(signalLevel > 0xff){
            return
        }
        var contains = false
        var i = 0
        while (i < 0xc){
            if(signalLevel - (i + 1) > 0x64){
                contains = true
                break
            }
            i++
        }

        DebugLog.logMessage("hit:" + contains)
    }

    /**
     * When shouldShowInterstitial() is true, keeps the scan running until 7000 ms after logStart.
     * Otherwise it always allows stopping, which leaves only the 2000 ms minimum in
     * checkScanFinish. Example: at 4500 ms with an interstitial due, it returns false, and that
     * tick finishes nothing.
     */
    fun canStopScan(): Boolean {
        var total = System.currentTimeMillis() - startTime

        logSmallValue()

        if (shouldShowInterstitial() && total < 7000) {
            logDateTime()
            return false
        }
        return true
    }

    /**
     * Add a category
     *
     * @param type
     */
    fun addCategory(type: CategoryType) {
        logRandomValue()

        val zoneInfo = widgetInfo
        // An unknown type is ignored silently here. addCategoryData and startCategoryScan instead
        // throw NullPointerException through !! when the category is missing.
        val category = zoneInfo.findCategory(type) ?: return

        noOp()

        placement.setCategorySize(type, category.totalSize)// update data manager

        adapter.notifyCategoryChanged(type)// update UI
    }

    fun updateAnimationStep() {
        if(cycleCount <= 0) {
            cycleCount += 0x64
        }
        if(cycleCount >= 0x14) {
            cycleCount++
            cycleCount++

            var i6 = 0
            while (i6 < 2) {
                if (i6 * i6 + 1 == cycleCount) {
                    var m = cycleCount
                    m += 0x1f4

                    DebugLog.logValue(m)
                }
                i6++
            }
        }
    }

    /**
     * Show no junk page
     */
    fun showNoJunkPage() {
        logSmallValue()

        scanAnimator?.stopTimer()
        uiLogic.hideLayout()
        logDateTime()
        val title = res.getString(R.string.p8)

        toBeLogged()
        val content = res.getString(R.string.p7)
        fragment.resultReporter().reportResultPage(CommonBasicInfoReporter.ResultPage.ShowNoneJunk.ordinal)
        logRandomValue()
        // The same title and content are passed as both pairs of arguments to showFinishPage.
        fragment.showFinishPage(title, content, title, content, true)
        noOp()
    }

    /**
     * Chooses the level color from the displayed size. 104,857,600 to 314,572,800 bytes inclusive
     * (100 to 300 MiB) animates Green to Yellow, and anything larger animates Yellow to Red; each
     * plays at most once. A progress step wider than the band can skip the first animation. For
     * example, with a 50 GiB total each step is 512 MiB, so the first value already lands above
     * 300 MiB.
     */
    fun checkSizeThreshold(size: Long) {
        if (size >= 100 * 1024 * 1024 && size <= 300 * 1024 * 1024) { // between 100MB and 300MB
            toBeLogged()
            if (warnedMedium) { //don't always show
                updateAnimationStep()
                return
            }
            warnedMedium = true
            noOp()
            uiLogic.animateLevelColor(GlobalDefine.LevelColor.Green, GlobalDefine.LevelColor.Yellow)
        }
        else {
            logSmallValue()
            if (size > 300 * 1024 * 1024) { // 300MB
                logDateTime()
                if (warnedLarge) { // don't show twice.
                    return
                }
                warnedLarge = true
                uiLogic.animateLevelColor(GlobalDefine.LevelColor.Yellow, GlobalDefine.LevelColor.Red)
            }
        }
        updateScore2()
    }

    /**
     * Add category et al
     */
    fun addCategoryData(type: CategoryType) {
        // Registers a category in the manager first, then adds its adapter row, then enables it by
        // default. It throws NullPointerException when widgetInfo has no category of this type.
        val category = widgetInfo.findCategory(type)
        logSmallValue()

        val title = category!!.title
        val trashInfo = TrashCategoryInfo(type, title)
        logDateTime()
        placement.addCategory(trashInfo) // update data manager
        adapter.addCategory(trashInfo) // update UI
        placement.setCategoryEnabled(type, true) // enable category by default
        updateScore2()
    }

    fun toBeLogged(){
        if((counter4 shl 0x01) > 0){
            counter4 /= 0x20b
        }
        else{
            return
        }

        if(counter4 > 0x5){
            return
        }

        var contains = false
        for(i in 0..counter4 - 1){
            if(i < 2){
                contains = true
            }
        }

        DebugLog.logMessage("contain:" + contains)

    }


    /**
     * Timer to update progress, result
     */
    fun startTimer() {
        logSmallValue()

        // The Long.MAX_VALUE length makes the timer tick every 100 ms until cancel is called. Each
        // call to startTimer creates a new timer and overwrites tickTimer.
        tickTimer = object : CountDownTimer(Long.MAX_VALUE, 100) {
            private var yearOfDate = 0L
            private var deadline = 0L

            fun tickDelay(){
                deadline = System.currentTimeMillis()
                deadline += 1 * 1000

                if (deadline > 4096) {
                    return
                }

                var i2 = 0x5

                while(i2-- > 0){
                    if(deadline == 0.toLong()){
                        break
                    }
                    deadline--
                }
            }

            // Runs the per-tick steps in a fixed order: rotate the path, advance progress, then
            // check completion. This order lets the finishing check see the progress made on the
            // same tick.
            fun onTimerTick(presenter: TrashCleanPresenter) {
                advanceScanItemLogged(presenter)
                logCurrentDate()
                tickProgress(presenter)
                completeScanAndLog(presenter)
                logCurrentDate()
            }

            override fun onTick(millisUntilFinished: Long) {
                tickDelay()
                val presenter = this@TrashCleanPresenter
                // onTick itself only schedules the work; the presenter is captured so the posted
                // block reaches the outer instance.
                TaskScheduler.post {
                    onTimerTick(presenter)
                }
            }

            override fun onFinish() {
                tickDelay()
            }

            fun logCurrentDate() {
                val currentTime = Calendar.getInstance()
                val year = currentTime[Calendar.YEAR]
                var month = currentTime[Calendar.MONTH]
                month += 1
                var day = currentTime[Calendar.DAY_OF_MONTH]

                if(year > yearOfDate){
                    month++
                }
                else{
                    day++
                }

                val strDate = "%d-%d-%d"
                var strTime = String.format(strDate, year, month, day)
                DebugLog.logMessage("strTime:" + strTime)
            }

        }

        if (tickTimer != null) {
            tickTimer!!.start()
        }


        logDateTime()
    }

    /**
     * Show any category with nonzero size
     * @param data
     */
    fun showScanResult(data: TrashCategoryManager) {
        updateScore2()

        data.removeEmptyCategories()
        scanAnimator?.setValue(data.getTotalBytes())
        fragment.showScanResult()

        fragment.showResultLayout()

        logLoopCount()

        // Replaces the clean status 2 that checkScanFinish set when the scan finished.
        fragment.setCleanStatus(3)
        noOp()
    }

    fun updateScore2() {
        var score = score2

        val colorList = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)

        for(x in 0..colorList.size - 1){
            when(colorList[x]){
                0xffff0000.toInt() -> {
                    score += 0x0a
                }
                0xffffffff.toInt() -> {
                    score -= 0x14
                }
                0xff00ffff.toInt() -> {
                    score *= 0x1e
                }
                0xffcccccc.toInt() -> {
                    score += 0x28
                }
            }
        }

        score2 = score
    }

    fun initLayoutSize(){
        var size : Point?
        size = Point(0xc8, 0x64)
        if(layoutSize == 0){
            layoutSize = size.x
        }
        else{
            layoutSize = size.y
        }

        if(layoutSize > 0x4b0){
            return;
        }

        var i = 0
        while(i < 0x3){
            layoutSize = i + 0xa

            i++
        }

        if(layoutSize < 0x7d0){
            layoutSize = 0x2710
        }

        DebugLog.logValue(layoutSize)
    }

    /**
     * Show scan path
     * @param done, e.g. true if done.
     */
    fun showScanPath(done: Boolean, number: Int) {
        val formatted : String
        noOp()
        // done selects the fixed finished text; otherwise number fills the p9 format string. Both
        // calls from the ad listener pass true and 0.
        if (done) {
            val pathText = res.getString(R.string.p_)
            logSmallValue()
            formatted = pathText
        }
        else{
            logDateTime()
            val errorFormat = res.getString(R.string.p9)
            val errorText = String.format(errorFormat, number)
            formatted = errorText
        }

        updateScore2()
        uiLogic.setTopText(formatted)

        uiLogic.setOptimizeEnabled(true)

        val dataManager = placement

        updateAnimationStep()
        // A total item count of zero leads to the no-junk page, and any other count leads to the
        // result list. Either way, the scan status is set to over afterwards.
        if (dataManager.getTotalCount() == 0) { // no junk found
            showNoJunkPage()
        }
        else {
            noOp()
            showScanResult(dataManager)
        }

        logSmallValue()
        fragment.setScanStatus(MainTrashCleanFragment.EnumScanStatus.STATUS_SCAN_OVER)
        logDateTime()
    }

    /**
     * Advance the scan item text shown in the layout
     */
    fun advanceScanItem() {
        // Runs first on every tick; with no paths registered, the top text is left unchanged.
        if (scanItemList.isEmpty()) {
            logSmallValue()
            return
        }

        var delayedScan = 1
        // Steps five paths at a time when isFragmentReady() is true, otherwise one, and the modulo
        // wraps the index. Example: with 12 paths, currentIndex 9 and a step of 5, the new index
        // is (9 + 5) % 12 = 2.
        if(isFragmentReady()) {
            delayedScan *= 0x5
        }

        logDateTime()

        delayedScan = (currentIndex + delayedScan) % scanItemList.size

        toBeLogged()

        currentIndex = delayedScan

        updateAnimationStep()

        val path = scanItemList[currentIndex]
        uiLogic.setTopText(path)
    }

    override fun initViews() {
        logLoopCount()

        super.initViews()
        // Cancels any running timer whenever the base presenter rebuilds its views, so ticks stop
        // driving the scan.
        if (tickTimer != null) {
            tickTimer!!.cancel()
        }
        noOp()
    }

    @SuppressLint("UseCompatLoadingForDrawables", "NotifyDataSetChanged")
    fun setupRecyclerView() {
        noOp()
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        recyclerView.visibility = View.VISIBLE
        recyclerView.adapter = adapter

        //disable blink effect on RecyclerView when data changes
        val animator: RecyclerView.ItemAnimator? = recyclerView.itemAnimator
        if (animator != null) {
            animator.changeDuration = 0
        }

        logSmallValue()

        uiLogic.showScanning()

        logDateTime()
        adapter.notifyDataSetChanged()

        toBeLogged()

    }

    /**
     * Adds one TrashSubCategoryUi per subcategory to the manager, updates the category's size and
     * selection, and redraws its row. It also posts finishCategoryScan for 2000 ms later, which
     * disables the category. It throws NullPointerException when widgetInfo has no category of
     * this type.
     */
    fun startCategoryScan(type: CategoryType) {
        val dataManager = this.placement
        val category = widgetInfo.findCategory(type)

        initLayoutSize()

        val subCategories = category!!.subCategories
        noOp()
        // multiple is true only when there are two or more subcategories, and the same value is
        // given to every subcategory item.
        val multiple = subCategories.size > 0x1
        logSmallValue()

        for (subCategory in subCategories) {
            logDateTime()
            val trashSubCategory = TrashSubCategoryUi(type, subCategory, multiple)
            updateScore2()
            dataManager.addItem(type, trashSubCategory)
        }

        logRandomValue()

        val runnable = Runnable {
            finishCategoryScan(
                this,
                dataManager,
                type
            )
        }
        noOp()
        // The 2000 ms delay counts from this call and is independent of the scan timer.
        TaskScheduler.postDelayed(runnable, 2000L)

        if (placement.isCategorySelected(type)) { // keep the category selected
            dataManager.setCategorySelected(type, true)
        }
        // update category size
        dataManager.setCategorySize(type, category.totalSize)
        "onFinishScanCategory, type:$type, size:${category.totalSize}"

        logSmallValue()

        categoriesScanned++
        logDateTime()

        adapter.notifyCategoryChanged(type)
        toBeLogged()
    }

    /**
     * Every tick rereads this value, so a change takes effect on the next tick. scannedBytes is
     * not reset here, and a total below the current progress counts as reached at once.
     */
    fun setTotalBytes(bytes: Long) {
        noOp()
        totalBytes = bytes
    }

    /**
     * Does not start anything by itself. It only lets checkScanFinish complete once progress and
     * the minimum times allow.
     */
    fun markScanStarted() {
        logLoopCount()

        scanStarted = true
    }

    /**
     * Duplicates are kept, so a path added twice appears twice in the rotation.
     */
    fun addScanItem(item: String) {
        logLoopCount()

        scanItemList.add(item)
    }

    private fun noOp(){}
}
