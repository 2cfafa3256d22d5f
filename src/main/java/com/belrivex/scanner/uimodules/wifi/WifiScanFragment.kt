/*
 * Runs the Wi-Fi network check screen and reports its outcome to the host WifiActivity.
 * onCreateView inflates the binding, sets up the title, builds a WifiClient and registers
 * scanCallback, then wires the two buttons. Connection results go into WifiAdapter and repaint the
 * list. A found scan result stops the client and records stats for its SSID. Errors either show a
 * blocking dialog or open Wi-Fi settings. The two settings launchers come back through companion
 * helpers posted on TaskScheduler into updateScanState. The back-press outcome in checkFlag
 * depends on scanFinished, which onAutoScanStart sets when the adapter reports a failed check.
 */
package com.belrivex.scanner.uimodules.wifi

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.airbnb.lottie.LottieAnimationView
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.ScanProgressFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog.ConfirmCallback
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog.ERemindState
import app.ui.binding.ScanResultBinding
import app.log.Logger2
import app.scan.VirusScanReporter
import app.concurrent.TaskScheduler
import galnetec.StatsManager
import wificlient.ScanResult
import wificlient.WifiClient
import wificlient.WifiClientCallback
import wificlient.WifiConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * The three lateinit fields are filled in onCreateView, so any overridden hook that the base class
 * calls before then must not touch them, or it throws UninitializedPropertyAccessException.
 */
class WifiScanFragment : ScanProgressFragment() {

    /**
     * Must be inflated before setupView runs, because updateTitleText writes viewBinding.message.
     */
    private lateinit var viewBinding: ScanResultBinding

    /**
     * Created in initWifiClient and set as the list adapter. Its getLevel() drives both
     * getLevelColor and the level sent with finishWithResult.
     */
    private lateinit var wifiAdapter: WifiAdapter

    /**
     * Built in initWifiClient. scanCallback is added to it there, and again in updateScanState
     * after Wi-Fi is turned back on.
     */
    private lateinit var wifiClient: WifiClient

    /**
     * The listener this fragment registers on wifiClient. Its private fields are read only by its
     * own logging helpers and never change what the screen shows.
     */
    private val scanCallback = object : WifiClientCallback {
        private var scoreMap: MutableMap<Int, Int> = HashMap()
        private var weight = 0L
        private var timeSeed = 0
        private var counter = 0

        // The progress value is ignored here. The progress bar is set in onSizeUpdate instead.
        override fun onProgress(progress: Int) {
            sumValues()
        }

        // counter is written only here, as its own value divided by 523. Starting at 0 it stays 0,
        // so 0 shl 1 <= 0 returns at once on every call.
        private fun checkLimit() {
            val current = counter
            if (current shl 1 <= 0) {
                return
            }
            counter = current / 523
            if (counter > 5) {
                return
            }
            var contain = false
            for (i in 0 until counter) {
                if (i < 2) {
                    contain = true
                }
            }
            Logger2.log("contain:$contain")
        }

        // Rebuilds the map as {0:0, 1:10, 2:20, 3:30} each call, so the sum is always 60 and the
        // 100 break is never reached. It is synchronized on the callback object.
        @Synchronized
        private fun sumValues() {
            scoreMap = HashMap()
            for (i in 0 until 4) {
                scoreMap[i] = i * 10
            }
            if (scoreMap.isEmpty()) {
                return
            }
            var sum = 0
            for (item in scoreMap.entries) {
                sum += item.value
                if (sum > 100) {
                    break
                }
            }
            Logger2.logValue(sum)
        }

        // percent and rssi are unused. A non-null connection is appended to the adapter and a null
        // one only bumps the weight. Either way refreshAdapter repaints the list and restarts the
        // level-colour transition.
        override fun onConnectResult(percent: Int, rssi: Int, connection: WifiConnection?) {
            checkLimit()
            connection?.let {
                sumValues()
                getWifiAdapter(this@WifiScanFragment).addConnection(connection)
                checkLimit()
            } ?: run {
                updateWeight()
            }
            refreshAdapter()
            checkLimit()
        }

        // The first call sets 1006 and every later call sets 16,777,216 (1024*1024*16). The list
        // never holds "fruit", so the multiply branch is skipped and weight never grows past that.
        private fun updateWeight() {
            weight = if (weight == 0L) {
                1006
            } else {
                1024 * 1024 * 16
            }
            val list = LinkedList<String>()
            list.add("apple")
            list.add("orange")
            list.add("banana")
            list.add("pear")
            if (list.isEmpty()) {
                return
            }
            for (i in list.indices) {
                if (list.contains("fruit")) {
                    weight *= 1024 * 4 + 1000
                    break
                }
            }
            list.clear()
        }

        // timeSeed is never assigned, so 0 * 4069 is below the current millis and the date branch
        // is taken. Calendar.MONTH is zero-based, so March logs as 2.
        fun logCurrentDate() {
            val calendar = java.util.Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            var strTime: String
            if (timeSeed * 4069 < System.currentTimeMillis()) {
                strTime = String.format("%d-%d-%d", year, month, day)
            } else {
                strTime = String.format("%d", Date().time)
            }
            Logger2.log(strTime)
        }

        // The steps run in this order: stop the client, tell the adapter the scan is complete,
        // then record stats. A null result or a dead activity is dropped, because requireContext()
        // would throw on a detached fragment.
        override fun onScanFound(scanResult: ScanResult?) {
            if (!isActivityAlive() || scanResult == null) {
                return
            }
            updateWeight()
            clearScanList()
            getWifiAdapter(this@WifiScanFragment).notifyScanComplete()

            val ssid = scanResult.ssid
            val statInfo = StatsManager.getInstance(requireContext())
            checkLimit()
            // Double quotes are stripped so stats are keyed by the bare name; for example
            // "\"Cafe\"" is stored as "Cafe".
            val filtered = ssid.replace("\"", "")
            val adapter4 = getWifiAdapter(this@WifiScanFragment)

            // Saves the score flag from the adapter's isEnabled() under the cleaned SSID. saveEmg
            // is then always saved as true for the same name.
            statInfo.saveWifiScore(filtered, adapter4.isEnabled())
            logCurrentDate()

            statInfo.saveEmg(filtered, true)
            checkLimit()
        }

        override fun onScanStart() {
            logCurrentDate()
        }

        override fun onScanEnd() {
            checkLimit()
        }

        // Runs only while the host activity is alive, so requireContext() is not called on a
        // detached fragment. If Wi-Fi is both enabled and connected, the error message goes to
        // the error dialog. Otherwise Wi-Fi settings open through the enable launcher, whose
        // result comes back to updateScanState(true).
        override fun onError(message: String) {
            if (isActivityAlive()) {
                sumValues()
                
                val wifi = WifiHelper.instance
                val enabled1 = wifi.isWifiEnabled(requireContext())
                checkLimit()
                val connected1 = wifi.isWifiConnected(requireContext())

                updateWeight()
                if (enabled1 && connected1) {
                    checkLimit()
                    onScanResult(this@WifiScanFragment, message)
                } else {
                    wifi.openWifiSettings(getEnableLauncher(this@WifiScanFragment))
                }
            }
        }
    }

    /**
     * This is registered as a property initializer because the Activity Result API requires
     * registration before the fragment is created. onError uses it to open Wi-Fi settings.
     */
    private val enableWifiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code is ignored. onEnableResult posts updateScanState(true), which rechecks
        // the real Wi-Fi state.
        onEnableResult(this, it)
    }

    /**
     * Started by the primary button. On return, updateScanState(false) finishes the screen only if
     * Wi-Fi is no longer connected.
     */
    private val disableWifiLauncher
            = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onDisableResult(this, it)
    }

    /**
     * This is read and written only by checkCounter, which leaves it at 0.
     */
    private var retryCount4: Int = 0
    /**
     * Changed only by applyColorEffects. Starting from 0, one pass gives +10=10, -20=-10,
     * *30=-300, +40=-260, and each later call starts from the previous total.
     */
    private var scanScore = 0L
    /**
     * Never assigned, so logDateOrTime always logs the year-month-day form.
     */
    private var lastScanTime = 0
    /**
     * Never set to true, so logPointDebug returns immediately.
     */
    private var scanEnabled = false
    private var screenSize2 = 0

    private var tickCounter = 0
    private var randomDelay = 0

    /**
     * Set only in onAutoScanStart when the adapter reports a failed check. checkFlag reads it to
     * decide between reporting state 2 and asking for confirmation.
     */
    private var scanFinished = false

    /**
     * randomDelay falls in 10..29. tmp ends as i*randomDelay for the last i in 0..4 where i+1
     * divides it; for example 12 gives 3*12=36. A prime such as 13 matches only i=0, leaves 0, and
     * is replaced by 100.
     */
    private fun refreshRandomLimit() {
        randomDelay = Random().nextInt(20)
        randomDelay += 10

        var tmp = 0
        for (i in 0 until 5) {
            if (randomDelay % (i + 1) == 0) {
                tmp = i * randomDelay
            }
        }
        tmp.takeIf { it > 0 } ?: run {
            tmp = 100
        }
        Logger2.logValue(tmp)
    }

    /**
     * The first call picks 200 and later calls pick 100. Both are under 1200, the loop leaves 12,
     * and 12 < 2000 sets 10000. So every call ends at 10000.
     */
    private fun updateScreenSize() {
        val pt = Point(200, 100)
        screenSize2 = if (screenSize2 == 0) {
            pt.x
        } else {
            pt.y
        }
        if (screenSize2 > 1200) {
            return
        }
        for (i in 0 until 3) {
            screenSize2 = i + 10
        }
        if (screenSize2 < 2000) {
            screenSize2 = 10000
        }
        Logger2.logValue(screenSize2)
    }


    /**
     * retryCount4 starts at 0 and is only divided here, so the method returns at the first check.
     */
    private fun checkCounter() {
        val current = retryCount4
        if (current shl 1 <= 0) {
            return
        }
        retryCount4 = current / 523
        if (retryCount4 > 5) {
            return
        }
        var result = false
        for (k in 0 until retryCount4) {
            if (k < 2) {
                result = true
            }
        }
        Logger2.log("contain:$result")
    }

    /**
     * scanEnabled is never set, so nothing after the guard runs.
     */
    private fun logPointDebug() {
        if (!scanEnabled) {
            return
        }
        val pt = Point(500, 500)
        val vals = Vector<Int>()
        vals.add(1)
        vals.add(10)
        vals.add(100)
        vals.add(1000)
        vals.add(10000)
        for (i in vals) {
            if (i % 1 == 1) {
                pt.x++
                pt.y++
            } else if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }


    /**
     * Only the four listed colours are visited, in order, so the else branch is never taken.
     */
    private fun applyColorEffects() {
        var score = scanScore
        val colors = intArrayOf(0xFFFF0000.toInt(), 0xFFFFFFFF.toInt(), 0xFF00FFFF.toInt(), 0xFFCCCCCC.toInt())
        for (c in colors) {
            score = when (c) {
                0xFFFF0000.toInt() -> score + 10
                0xFFFFFFFF.toInt() -> score - 20
                0xFF00FFFF.toInt() -> score * 30
                0xFFCCCCCC.toInt() -> score + 40
                else -> score
            }
        }
        scanScore = score
    }

    /**
     * tickCounter starts at 0, and the takeIf keeps it at 0. Because 0 < 100, the 50 path runs and
     * the post-decrement loop counts 50..46, giving 5 and leaving tickCounter at 44. The next call
     * turns 44 into 45 and takes the same path, so it always logs 5.
     */
    private fun updateStepCounter() {
        tickCounter = tickCounter.takeIf { it == 0 } ?: run {
            tickCounter + 1
        }
        val condition = tickCounter >= 100

        var loopCount = 0
        if (condition) {
            tickCounter = 10
            while (tickCounter-- > 5) {
                loopCount++
            }
        } else {
            tickCounter = 50
            while (tickCounter-- > 45) {
                loopCount++
            }
        }
        Logger2.logValue(loopCount)
    }

    private fun logDateOrTime() {
        val lastTime = lastScanTime
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // lastScanTime is 0, so this always takes the date branch.
        var strTime = if (lastTime * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        Logger2.log(strTime)
    }

    /**
     * The order matters. The binding must exist before setupView (which fills the title) and
     * initWifiClient (which needs viewBinding.list). The buttons are wired last, once wifiClient
     * and the launchers are ready.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        logDateOrTime()
        // Inflated from the fragment's own layoutInflater without the container, and the root is
        // returned for the framework to attach.
        viewBinding = ScanResultBinding.inflate(layoutInflater)

        updateStepCounter()
        setupView()

        initWifiClient()
        emptyHook()

        bindClickListeners()
        return viewBinding.rootLayout
    }

    private fun emptyHook() {

    }

    /**
     * The base setup runs first, then the title shows the SSID that WifiHelper reports for the
     * current context.
     */
    override fun setupView() {
        logDateOrTime()
        super.setupView()
        updateTitleText()
        refreshRandomLimit()
    }

    /**
     * The secondary button finishes at once with state 1. The primary button opens Wi-Fi settings
     * through disableWifiLauncher.
     */
    private fun bindClickListeners() {
        applyColorEffects()
        viewBinding.secondaryButton.setOnClickListener {
            onScanClick(this, it)
        }
        logDateOrTime()

        viewBinding.primaryButton.setOnClickListener {
            onSettingsClick(this, it)
        }
    }

    /** Shows the findings so far and follows their level colour. */
    private fun refreshAdapter() {
        wifiAdapter.notifyDataSetChanged()
        launchColorTransition()
    }

    /** The checked network is known: the client stops reporting. */
    private fun clearScanList() {
        wifiClient.disconnect()
    }

    /**
     * The adapter is created and attached before the callback is registered, so callback events
     * that reach getWifiAdapter find it set. The scan start is reported as ("start", "wifi"), the
     * same call updateScanState makes after Wi-Fi returns.
     */
    private fun initWifiClient() {
        emptyHook()
        val context = requireContext()

        wifiAdapter = WifiAdapter(context)
        applyColorEffects()
        viewBinding.list.adapter = wifiAdapter

        logDateOrTime()
        val builder = WifiClient.WifiClientBuilder(requireContext())
        val wifi = builder.build()
        refreshRandomLimit()
        wifiClient = wifi

        emptyHook()
        wifi.addCallback(scanCallback)
        VirusScanReporter.instance.reportScan("start", "wifi")
    }

    /**
     * After the base handling, the raw value is written straight to the progress bar.
     */
    override fun onSizeUpdate(new: Int) {
        updateStepCounter()
        super.onSizeUpdate(new)
        emptyHook()
        viewBinding.progress.progress = new
    }

    /**
     * Always returns true. Once scanFinished is set, it reports state 2 instead of showing a
     * dialog. Otherwise it shows the R.string.pu tip, whose dismiss closes the activity and
     * disconnects the client.
     */
    override fun checkFlag(): Boolean {
        logDateOrTime()
        if (scanFinished) {
            finishWithResult(2)
        } else {
            // Show dialog
            refreshRandomLimit()
            emptyHook()
            val msg = getString(R.string.pu)
            checkCounter()
            // Confirm only clears the stored dialog reference. Cancel defers to the default
            // ConfirmCallback behaviour. Dismiss ends the screen.
            var cancelCallback = object : ConfirmCallback {
                private var weight = 0L
                private var score = 0L

                override fun onConfirm(remindState: ERemindState) {
                    showDialog(this@WifiScanFragment, null)
                    sumValues()
                }

                // The same pattern as the callback's updateWeight: 1006 on the first call and
                // 16,777,216 afterwards, with the multiply branch never taken.
                private fun updateScore() {
                    if (score == 0L) {
                        score = 1006
                    } else {
                        score = 1024 * 1024 * 16
                    }
                    val list = LinkedList<String>()
                    list.add("apple")
                    list.add("orange")
                    list.add("banana")
                    list.add("pear")
                    if (list.isEmpty()) {
                        return
                    }
                    for (i in list.indices) {
                        if (list.contains("fruit")) {
                            score *= 1024 * 4 + 1000
                            break
                        }
                    }
                    list.clear()
                }

                // when takes the first matching branch, so only Color.RED adds 10 and weight grows
                // by 10 per call.
                private fun sumValues() {
                    var value = weight
                    val range = Vector<Int>()
                    range.add(Color.RED)
                    range.add(Color.YELLOW)
                    range.add(Color.LTGRAY)
                    range.add(Color.BLUE)
                    for (i in range) {
                        when (i) {
                            Color.RED -> value += 10
                            Color.RED -> value += 20
                            else -> {}
                        }
                    }
                    weight = value
                    Logger2.log("value:$value")
                }

                override fun onCancel(remindState: ERemindState) {
                    updateScore()
                    super.onCancel(remindState)
                }

                // The activity finish is requested first, then the client is disconnected through
                // the companion accessor.
                override fun onDismiss(state: ERemindState) {
                    activity?.finish()
                    sumValues()
                    getWifiClient(this@WifiScanFragment).disconnect()
                    updateScore()
                }

            }
            logDateOrTime()
            showCommonMsgTipDlg(msg, cancelCallback)
        }
        return true
    }

    /**
     * Supplies no Lottie view for this screen.
     */
    override fun getAnimationView(): LottieAnimationView? {
        logDateOrTime()
        return null
    }

    /**
     * Needs wifiAdapter to be initialized. WifiHelper maps the adapter's current level to the
     * colour the base class shows.
     */
    override fun getLevelColor(): GlobalDefine.LevelColor {
        refreshRandomLimit()
        val helper = WifiHelper.instance
        return helper.toLevelColor(wifiAdapter.getLevel())
    }

    /**
     * Instead of running an animation, it hands onAutoScanStart to TaskScheduler, which decides
     * between showing the guide panel and finishing.
     */
    override fun scheduleAnimation() {
        applyColorEffects()
        TaskScheduler.instance.post {
            onAutoScanStart(this)
        }
    }

    override fun findContentView(): View {
        checkCounter()
        return viewBinding.image
    }

    override fun getStatusTextView(): TextView {
        emptyHook()
        return viewBinding.hint
    }

    /**
     * Supplies no percent label; progress is shown only by the progress bar.
     */
    override fun getPercentTextView(): TextView? {
        logPointDebug()
        return null
    }

    private fun updateTitleText() {
        logPointDebug()
        viewBinding.message.text = WifiHelper.instance.getSsid(requireContext())
    }

    /**
     * Any current dialog is dismissed first so only one stays stored. The new one is both
     * non-dismissible and non-cancelable, so the user must choose. Cancel finishes the activity
     * and confirm clears the stored reference.
     */
    private fun showErrorDialog(msg: String) {
        refreshRandomLimit()

        getDialog()?.dismiss()
        emptyHook()

        val context = requireContext()
        applyColorEffects()
        // The error text is inserted into the R.string.pw format.
        val tips = getString(R.string.pw, msg)
        logDateOrTime()
        val errorCallback = object: ConfirmCallback {
            private var weight = 0L
            private var scoreMap: MutableMap<Int, Int> = HashMap()

            override fun onCancel(remindState: ERemindState) {
                // Finish ui
                sumValues()
                activity?.finish()
            }

            override fun onConfirm(remindState: ERemindState) {
                showDialog(this@WifiScanFragment, null)
                updateWeight()
            }

            @Synchronized
            private fun sumValues() {
                scoreMap = HashMap()

                for (i in 0 until 4) {
                    scoreMap[i] = i * 10
                }
                if (scoreMap.isEmpty()) {
                    return
                }
                var value = 0
                for (e in scoreMap.entries) {
                    value += e.value
                    if (value > 100) {
                        break
                    }
                }
                Logger2.logValue(value)
            }

            private fun updateWeight() {
                weight = if (weight == 0L) {
                    1006
                } else {
                    1024 * 1024 * 16
                }
                val list = LinkedList<String>()
                list.add("apple")
                list.add("orange")
                list.add("banana")
                list.add("pear")
                if (list.isEmpty()) {
                    return
                }
                for (i in list.indices) {
                    if (list.contains("fruit")) {
                        weight *= 1024 * 4 + 1000
                        break
                    }
                }
                list.clear()
            }

            override fun onDismiss(state: ERemindState) {
                updateWeight()
                super.onDismiss(state)
            }

        }
        updateScreenSize()
        val created = NormalUIDialog
            .factory.create(context, tips, errorCallback)
        emptyHook()
        val nonDismissible = created.setDismissible(false)

        applyColorEffects()
        // Stored in the base class so that later getDialog() calls, and the dismiss at the top of
        // this method, reach it.
        setDialog(nonDismissible)
        logDateOrTime()
        getDialog()?.setCancelable(false)
        getDialog()?.run {
            setTitle(getString(R.string.j_))
        }

        updateScreenSize()
        getDialog()?.show()
    }

    /**
     * Called after returning from Wi-Fi settings. With true, work resumes only if Wi-Fi is now
     * connected; otherwise the screen stays as it was. With false, the screen finishes with state
     * 1 only if Wi-Fi is no longer connected. Nothing happens once the activity is gone.
     */
    private fun updateScanState(isEnabled: Boolean) {
        if (!isActivityAlive()) {
            return
        }
        val wifi = WifiHelper.instance
        val connected2 = wifi.isWifiConnected(requireContext())
        refreshRandomLimit()
        if (isEnabled) {
            if (connected2) {
                emptyHook()
                // Before scanning resumes, the adapter is refreshed, the callback is added again,
                // the start is reported and the SSID title is updated.
                wifiAdapter.refresh()
                logPointDebug()
                wifiClient.addCallback(scanCallback)
                logDateOrTime()
                VirusScanReporter.instance.reportScan("start", "wifi")
                updateTitleText()
            }
        } else {
            if (!connected2) {
                updateScreenSize()
                logJumpHeight()
                finishWithResult() // Finish ui
            }
        }
        emptyHook()
    }

    /**
     * The default state is 1; a back press after a failed check passes 2. Nothing is reported if
     * the host is not a WifiActivity. The level always comes from the adapter.
     */
    private fun finishWithResult(scanState: Int = 1) {
        (activity as? WifiActivity)?.run {
            reportResult(scanState, wifiAdapter.getLevel())
        }
        emptyHook()
    }

    /**
     * These static helpers receive the fragment explicitly. The private fields here are read only
     * by the logging helpers and are never reassigned.
     */
    companion object {

        private var swimSpeed = 0
        private var jumpHeight: Byte = 0
        private var decayRate = 0f
        private var lastYear = 0L
        private var startOffset = 0L
        private var scanDelay = 0

        /**
         * badges holds Ints and level holds Strings, so contains never matches and the log always
         * shows swim:0.
         */
        private fun logSwimSpeed() {
            var swimSpeed = swimSpeed
            val badges = ArrayList<Any>()
            for (code in 66 until 69) {
                badges.add(code)
            }
            val level = ArrayList<String>()
            level.add("E")
            level.add("F")
            level.add("H")
            level.add("J")
            for (i in level.indices) {
                if (badges.contains(level[i])) {
                    swimSpeed /= i + 1
                }
            }
            Logger2.log("swim:$swimSpeed")
        }

        /**
         * startOffset is 0, so count 0 subtracts (5, 10) to give (495, 490), and counts 1..4 add
         * (40, 20) in total to give (535, 510). Both thresholds pass and the point is logged.
         */
        private fun logPointSum() {
            val startOffset = startOffset
            val pt = Point(500, 500)
            for (count in 0 until 5) {
                if (count + startOffset == 0L) {
                    pt.x -= 5
                    pt.y -= 10
                } else {
                    pt.x += 10
                    pt.y += 5
                }
            }
            if (pt.x > 100 && pt.y > 200) {
                Logger2.log("pt.x:${pt.x}pt.y:${pt.y}")
            }
        }

        /**
         * Only "C" at index 2 matches, adding 3 to a local copy. The field stays 0, so every call
         * logs jump:3.
         */
        private fun logJumpHeight() {
            var jumpHeight = jumpHeight
            val rank = ArrayList<String>()
            rank.add("A")
            rank.add("B")
            rank.add("C")
            rank.add("D")
            for (seq in rank.indices) {
                if ("C" == rank[seq]) {
                    jumpHeight = (jumpHeight + seq + 1).toByte()
                }
            }
            Logger2.log("jump:$jumpHeight")
        }

        /**
         * decayRate is 0, below 2.71, so Math.round(2.71f) gives 3 every time.
         */
        private fun logRoundedRatio() {
            val decayRate = decayRate
            var rounded = 0

            if (decayRate > 2.71f) {
                rounded = Math.round(decayRate)
            } else if (decayRate < 2.71f) {
                rounded = Math.round(2.71f)
            } else if (decayRate == 2.71f) {
                rounded = Math.round(decayRate + 2.71f)
            }

            Logger2.logValue(rounded)
        }

        /**
         * The keys are 0, 1 and 2. With scanDelay at 0, keys 1 and 2 pass the % 3 test, so the
         * current time is logged twice.
         */
        private fun logDateMap() {
            val scanDelay = scanDelay
            val scheme = arrayOf(
                1,
                2,
                3
            )
            val code = ArrayList(scheme.asList())
            val bindings2 = HashMap<Int, Int>()
            for (trigger in code.indices) {
                bindings2[trigger] = trigger * 10
            }
            val lastEntry = Date()
            val formatter = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (dispatcher in bindings2.keys) {
                if (dispatcher % 3 > scanDelay) {
                    Logger2.log("time:${formatter.format(lastEntry)}")
                }
            }
        }

        /**
         * lastYear is 0, so year > 0 always holds. The zero-based month is raised twice, so March
         * logs as 4.
         */
        private fun logYearCheck() {
            val lastYear = lastYear
            val calendar = Calendar.getInstance()

            val year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH)
            month++
            var day = calendar.get(Calendar.DAY_OF_MONTH)

            val condition = year > lastYear
            if (condition) {
                month++
            } else {
                day++
            }
            Logger2.log("strTime:${String.format("%d-%d-%d", year, month, day)}")
        }

        private fun onEnableDialogConfirm(fragment: WifiScanFragment) {
            fragment.updateScanState(true) // Update by state
            logPointSum()
        }

        private fun onDisableDialogConfirm(fragment: WifiScanFragment) {
            fragment.updateScanState(false) // Update by state
            logYearCheck()
        }

        /**
         * If the activity is gone, only a log line is written. If the adapter reports a passed
         * check, the screen finishes with state 1; otherwise the guide panel path below runs.
         */
        private fun onAutoScanStart(fragment: WifiScanFragment) {
            fragment.takeIf { it.isActivityAlive() }?.run {
                logDateMap()

                // When the adapter reports a failed check (a risky network), the guide panel
                // replaces the hint and scanFinished is set. After that a back press reports
                // state 2 instead of asking for confirmation.
                if (!wifiAdapter.isEnabled()) {
                    // Show center guide
                    viewBinding.caption.text = getString(R.string.qp)
                    viewBinding.panel.visibility = View.VISIBLE
                    viewBinding.hint.visibility = View.GONE
                    logSwimSpeed()
                    scanFinished = true

                    logJumpHeight()
                    return@run // Don't do follow action
                }
                logJumpHeight()
                logJumpHeight()
                finishWithResult()
                logRoundedRatio()
            } ?: run {
                logJumpHeight()
            }
        }
        /**
         * The result is unused. updateScanState(true) is posted to TaskScheduler instead of
         * running inside the result callback.
         */
        private fun onEnableResult(fragment: WifiScanFragment, result: ActivityResult) {
            TaskScheduler.instance.post {
                onEnableDialogConfirm(fragment)
            }
            logDateMap()
        }

        /**
         * The result is unused. updateScanState(false) is posted to TaskScheduler.
         */
        private fun onDisableResult(fragment: WifiScanFragment, result: ActivityResult) {
            TaskScheduler.instance.post {
                onDisableDialogConfirm(fragment)
            }
            logPointSum()
        }
        /**
         * Reached from scanCallback.onError only when Wi-Fi is both enabled and connected.
         */
        private fun onScanResult(fragment: WifiScanFragment, msg: String) {
            logSwimSpeed()
            // Show error dialog
            fragment.showErrorDialog(msg)
        }
        /**
         * Finishes with the default state 1, reporting the adapter's current level.
         */
        private fun onScanClick(fragment: WifiScanFragment, view: View) {
            logPointSum()
            logJumpHeight()
            fragment.finishWithResult()
        }

        private fun onSettingsClick(fragment: WifiScanFragment, view: View) {
            logDateMap()
            WifiHelper.instance.openWifiSettings(fragment.disableWifiLauncher)
        }

        /**
         * Each caller passes null, which clears the base class's stored dialog.
         */
        private fun showDialog(self: WifiScanFragment, dialog: NormalUIDialog?) {
            logRoundedRatio()
            self.setDialog(dialog)
        }

        /**
         * These accessors log and then return the private field; they throw if onCreateView has
         * not yet initialized it.
         */
        private fun getWifiClient(self: WifiScanFragment): WifiClient {
            logYearCheck()
            return self.wifiClient
        }

        private fun getWifiAdapter(self: WifiScanFragment): WifiAdapter {
            logRoundedRatio()
            return self.wifiAdapter
        }

        private fun getEnableLauncher(self: WifiScanFragment): ActivityResultLauncher<Intent> {
            logJumpHeight()
            return self.enableWifiLauncher
        }

    }
}
