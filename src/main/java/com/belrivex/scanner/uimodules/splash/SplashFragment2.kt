/*
 * Shows a first-run splash screen whose start button records agreement, reports step 2, opens
 * AppStartupActivity and finishes the host activity; two text links open URLs from string
 * resources. The lifecycle drives the flow: onCreate schedules step 1 reporting, onCreateView
 * inflates the layout into rootView and then underlines links, starts the logo animation, wires
 * the clicks and launches an ad load, and the first onResume requests a permission grant. rootView
 * must be set before any helper that dereferences it with !!. The many log helpers compute fixed
 * values from fields such as colorScore and pendingDelay and write them to DebugLog.Logger2.
 */
package com.belrivex.scanner.uimodules.splash

import app.log.DebugLog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.reporter.CommonBasicInfoReporter
import com.belrivex.scanner.uimodules.eggentry.MainEggActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permissions.PermissionManager
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import app.concurrent.TaskScheduler
import ads.AdLoader
import app.service.ServiceLauncher
import galnetec.StatsManager
import kotlinx.coroutines.MainScope
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Vector

class SplashFragment2 : ScanResultFragment() {

    /**
     * Read by advanceCounter: while it is 0 that method returns at once.
     */
    var pendingDelay: Long = 0L
    /**
     * Written by spinDelay as the current time plus 1000 ms.
     */
    var deadlineMillis2: Long = 0L
    /**
     * Running total kept by logValue; each call adds 10, so it reads 10, 20, 30 after three calls.
     */
    var colorScore: Long = 0L
    var rootView: View? = null
    /**
     * Replaced with a new map on every sumPageScores call.
     */
    var pageScores: MutableMap<Int, Int>? = null
    var seed: Int = 0
    /**
     * Cleared by the first onResume so the grant request runs once per onCreate, which sets it
     * back to true.
     */
    var firstResume: Boolean = true

    companion object {

        /**
         * At 0, logWidth passes its early return; values of 200 or more, or -200 or less, make it
         * return without logging.
         */
        var widthSeed: Long = 0L
        /**
         * logHeight only logs when this is exactly -114; the default 0 makes it return.
         */
        var heightSeed: Long = 0L
        /**
         * Has no effect on the logged result, because logSizeSum overwrites size and scale at
         * index 0.
         */
        var altSizing: Boolean = false

        val TAG: String = SplashFragment2::class.java.simpleName

        var debugEnabled: Boolean = false

        /**
         * Runs once when the companion is first loaded; widthSeed is already 0 by then, so it logs
         * width:201.
         */
        init {
            logWidth()
        }

        @JvmStatic
        fun newInstance(): SplashFragment2 {
            logPoint()
            return SplashFragment2()
        }

        /**
         * Only logs when debugEnabled is true, and then always pt.x:500, pt.y:500, since v % 1 is
         * 0 and v % 10 is below 10, so neither branch runs.
         */
        fun logPoint() {
            if (!debugEnabled) return
            val pt = Point(500, 500)
            val values = Vector<Int>()
            values += 1; values += 10; values += 100; values += 1000; values += 10000
            for (v in values) {
                if (v % 1 == 1) {
                    pt.x++; pt.y++
                } else if (v % 10 == 10) {
                    pt.x--; pt.y--
                }
            }
            DebugLog.Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
        }

        fun logWidth() {
            val seedValue = widthSeed
            var l = 200L
            if (seedValue / 200L != 0L) return
            val list = ArrayList<Int>()
            for (i in 65 until 68) list.add(i)
            for (i in 0 until list.size) {
                // With seed 0 the divisor is 1: i = 0 gives 199, then i = 1 and i = 2 give 200 and
                // 201.
                if (i / (seedValue + 1L) != 0L) l += 1L else l -= 1L
            }
            DebugLog.Logger2.log("width:$l")
        }

        fun logHeight() {
            val seedValue = heightSeed
            var l = 114L
            if (seedValue + 114L != 0L) return
            val list = ArrayList<Int>()
            for (i in 65 until 68) list.add(i)
            // With seed -114: i = 0 gives -114 + 0 + 1 + 114 = 1 > 0, so l = 0; i = 1 gives -112,
            // so l = -1; i = 2 gives -112 again, so l = -2, logged as height:-2.
            for (i in 0 until list.size) {
                val index = i.toLong()
                if (seedValue + index + 1L + l > 0L) l = index else l -= 1L
            }
            DebugLog.Logger2.log("height:$l")
        }

        fun logSizeSum() {
            var size: Int
            var scale: Float
            if (altSizing) {
                size = 10240
                scale = 56.0f
            } else {
                scale = 210.0f
                size = 200
            }
            val list = LinkedList<Int>()
            list.add(100)
            list.add(200)
            list.add(300)
            // Only index 0 satisfies i % 3 == 0, setting scale 100 and size 120, so 220 is logged
            // whatever altSizing holds.
            for (i in 0 until list.size) {
                if (i % 3 == 0) {
                    scale = list[i].toFloat()
                    size = list[i] + 20
                }
            }
            DebugLog.Logger2.logInt((size + scale).toLong())
        }

        /**
         * Hands the string resource nk to ToolbarMetrics.openUrl; requireActivity throws if the
         * fragment is detached.
         */
        fun onTermsClick(fragment: SplashFragment2, view: View) {
            val opener = ToolbarMetrics(fragment.requireActivity())
            val url = fragment.requireContext().applicationContext.getString(R.string.nk)
            opener.openUrl(url)
            logWidth()
        }

        /**
         * requireContext in the StatsManager call throws when detached, so the save and step
         * report happen before the activity start; the host activity is finished after the new one
         * is started.
         */
        fun onStartClick(fragment: SplashFragment2, view: View) {
            logHeight()
            StatsManager.getInstance(fragment.requireContext()).saveAgreeTime()
            logSizeSum()
            CommonBasicInfoReporter.reportStep(2)
            logWidth()
            val context = fragment.context
            if (context != null) {
                val intent = Intent(fragment.context, AppStartupActivity::class.java)
                // The extra marks the novice guide as the source for the started activity.
                intent.putExtra("eJbKLaTMf", GlobalDefine.FromSource.NoviceGuide.value)
                logHeight()
                logSizeSum()
                safedkStartActivity(context, intent)
            }
            logWidth()
            val activity: Activity? = fragment.activity
            activity?.finish()
            logHeight()
        }

        fun onPrivacyClick(fragment: SplashFragment2, view: View) {
            logSizeSum()
            val opener = ToolbarMetrics(fragment.requireActivity())
            val url = fragment.requireContext().applicationContext.getString(R.string.n2)
            opener.openUrl(url)
        }

        // Activity start routed through the SafeDK logger
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }
    }

    private fun logDate2() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)
        // With seed 0 the product is 0, so the date branch is taken; Calendar.MONTH is zero-based,
        // so January prints as 0.
        val line = if (seed * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else String.format("%d", Date().time)
        DebugLog.Logger2.log(line)
    }

    /**
     * Locks on the fragment instance while it replaces pageScores.
     */
    @Synchronized
    private fun sumPageScores() {
        val map = HashMap<Int, Int>()
        pageScores = map
        var total = 0

        // Fills 0, 10, 20, 30, whose total 60 never passes 100, so the loop runs to the end and
        // logs 60.
        for (i in 0..3) map[i] = i * 10
        if (map.isEmpty()) return

        for ((_, score) in map) {
            total += score
            if (total > 100) break
        }

        DebugLog.Logger2.logInt(total.toLong())
    }

    /**
     * Same sum of 60 as sumPageScores, but on a local map that leaves pageScores untouched.
     */
    private fun logLocalScores() {
        val scores = HashMap<Int, Int>()
        var total = 0
        for (i in 0..3) scores[i] = i * 10
        if (scores.isEmpty()) return
        for ((_, score) in scores) {
            total += score
            if (total > 100) break
        }
        DebugLog.Logger2.logInt(total.toLong())
    }

    private fun logHit() {
        var level: Byte = 0
        if (level <= 0) level = (level / 16).toByte()
        if (level > 255) return
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) break
            // level stays 0, so level - next runs from -1 to -12 and the loop exits at i = 12 with
            // hit:false.
            if (level - next > 100) {
                hit = true
                break
            }
            i = next
        }
        DebugLog.Logger2.log("hit:$hit")
    }

    private fun spinDelay() {
        deadlineMillis2 = System.currentTimeMillis() + 1000L
        // Any current clock gives a value far above 4096, so the countdown loop below is skipped.
        if (deadlineMillis2 > 4096L) return
        var remaining = 5
        while (remaining-- > 0) {
            if (deadlineMillis2 == 0L) break
            deadlineMillis2--
        }
    }

    private fun logValue() {
        val colors = Vector<Int>().apply {
            add(0xFFFF0000.toInt())
            add(0xFFFFFF00.toInt())
            add(0xFFCCCCCC.toInt())
            add(0xFF0000FF.toInt())
        }
        var v = colorScore
        for (c in colors) {
            // when takes only its first matching branch, so each 0xFFFF0000 entry adds 10 and
            // every other entry continues the loop.
            v += when (c) {
                0xFFFF0000.toInt() -> 10L
                0xFFFF0000.toInt() -> 20L
                else -> continue
            }
        }
        colorScore = v
        DebugLog.Logger2.log("value:$v")
    }

    private fun advanceCounter() {
        if (pendingDelay == 0L) return
        // When nonzero, i = 0 gives 0 % 1049294 == 0, so the value becomes 1049295 and is logged.
        pendingDelay = 1049294L
        for (i in 0..2) {
            if (i % pendingDelay == 0L) {
                pendingDelay++
                break
            }
        }
        DebugLog.Logger2.logInt(pendingDelay)
    }

    fun startLogoAnimation() {
        // R.id.f3 is the same view that setupViews uses as the start button, so the button itself
        // carries the animation.
        val logoView = rootView!!.findViewById<View>(R.id.f3)
        val animation = AnimationUtils.loadAnimation(context, R.anim.y)
        logoView.startAnimation(animation)
        sumPageScores()
    }

    fun setupViews() {
        val startButton = rootView!!.findViewById<View>(R.id.f3)
        startButton.setOnClickListener { v -> onStartClick(this, v) }
        advanceCounter()

        val privacyLink = rootView!!.findViewById<View>(R.id.yo)
        // Safe calls let the layout omit the privacy and terms links without a crash.
        privacyLink?.setOnClickListener { v -> onPrivacyClick(this, v) }

        logValue()
        val termsLink = rootView!!.findViewById<View>(R.id.yv)
        termsLink?.setOnClickListener { v -> onTermsClick(this, v) }

        logDate2()
        val eggView = rootView!!.findViewById<View>(R.id.te)
        MainEggActivity.bindView(eggView)
    }

    fun requestGrant() {
        advanceCounter()
        val activity: FragmentActivity? = activity
        val appContext: Context? = context?.applicationContext
        // Returns when the fragment is detached, which can happen because onResume launches this
        // on MainScope, outside the fragment lifecycle.
        if (activity == null || appContext == null) {
            logValue()
            return
        }

        logDate2()
        val callParam = CallParam(GlobalDefine.SFunctionId.Null)
            .setFromSource(GlobalDefine.FromSource.NoviceGuide.value)
        spinDelay()
        val grantParam = callParam.setOption(false)
        logValue()
        logDate2()

        val pm = PermissionManager.getInstance(activity)
        val callback = object : PermissionManager.PermissionCallback {
            var tally: Long = 0L

            // A grant starts the alive handler on the TaskScheduler scope; tally is then updated
            // twice, once for the grant and once for every result.
            override fun onResult(granted: Boolean, foreground: Boolean, background: Boolean) {
                if (granted) {
                    updateTally()
                    TaskScheduler.getScope().launch {
                        ServiceLauncher(this@SplashFragment2.context).startAliveHandler()
                    }
                }
                updateTally()
            }

            fun updateTally() {
                var x = tally
                // From tally 0: +10 gives 10, -20 gives -10, ×30 gives -300, +40 gives -260.
                for (c in intArrayOf(0xFFFF0000.toInt(), 0xFFFFFFFF.toInt(), 0xFF00FFFF.toInt(), 0xFFCCCCCC.toInt())) {
                    when (c) {
                        0xFFFF0000.toInt() -> x += 10
                        0xFFFFFFFF.toInt() -> x -= 20
                        0xFF00FFFF.toInt() -> x *= 30
                        0xFFCCCCCC.toInt() -> x += 40
                    }
                }
                tally = x
            }
        }

        advanceCounter()
        pm.requestGrant(activity, grantParam, callback)
        logValue()
    }

    fun reportAdEvent() {
        spinDelay()
        val adLoader = AdLoader(getActivity())
        logValue()
        // Ad type 12 is tagged with the novice guide source before loading the open placement.
        val loader = adLoader.setAdType(12).setTagId(GlobalDefine.FromSource.NoviceGuide.value)
        logDate2()
        loader.loadPlacement("s_adid_open")
        spinDelay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Step 1 is reported 200 ms later on TaskScheduler's scope, so it still runs if the
        // fragment is destroyed sooner.
        TaskScheduler.getScope().launch {
            delay(200L)
            CommonBasicInfoReporter.reportStep(1)
        }
        logValue()
        firstResume = true
        sumPageScores()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contextInflater = LayoutInflater.from(requireContext())
        // Inflates through the fragment's own context instead of the passed inflater, and attaches
        // to the container later rather than now.
        val view = contextInflater.inflate(R.layout.eb, container, false)
        // Must be assigned before underlineLinks and setupViews, which dereference rootView with
        // !!.
        rootView = view
        advanceCounter()
        underlineLinks()
        logValue()
        setupViews()
        lifecycleScope.launch {
            logHeight()
            reportAdEvent()
        }
        logDate2()
        return rootView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logValue()
        sumPageScores()
    }

    override fun onResume() {
        advanceCounter()
        super.onResume()
        if (firstResume) {
            logValue()
            firstResume = false
            sumPageScores()
            // MainScope is not tied to this fragment, so requestGrant checks for a missing
            // activity or context itself.
            MainScope().launch {
                logLocalScores()
                logHit()
                logSizeSum()
                requestGrant()
            }
        }
    }

    fun underlineLinks() {
        spinDelay()
        // Underlining the paint draws the link text underlined without changing the text.
        val privacyText = rootView!!.findViewById<TextView>(R.id.yo)
        privacyText?.paint?.isUnderlineText = true
        val termsText = rootView!!.findViewById<TextView>(R.id.yv)
        termsText?.paint?.isUnderlineText = true
        logValue()
        startLogoAnimation()
    }
}
