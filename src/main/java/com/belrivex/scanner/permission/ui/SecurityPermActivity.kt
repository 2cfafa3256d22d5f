/*
 * Shows a permission screen of seven cards, each switched between a pending look (activeView) and
 * a done look (inactiveView) from what PermissionManager reports, and lets the user request one
 * permission or all of them. onCreate fetches the manager, inflates the binding, fills the card
 * texts, computes the card states and wires the click handlers. Each click goes through a
 * companion handler into requestPermission or runBundle with one shared callback, and that
 * callback's onResult recomputes every card. onResume recomputes again on each resume after the
 * first. The interleaved helper calls only compute and log numbers or update their own fields, and
 * touch no view.
 */
package com.belrivex.scanner.permission.ui

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View

import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.permission.bundle.LocationBundle
import com.belrivex.scanner.permission.bundle.PermissionBundle
import com.belrivex.scanner.permission.request.PermissionItem.PermissionType
import com.belrivex.scanner.reporter.PermissionInfocReporter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Vector

import app.launcher.CallParam
import app.ui.binding.MainScreenBinding
import app.log.Logger2
import permissions.PermissionManager

/**
 * Holds the binding and the manager for the screen; the companion's static handlers reach them
 * through the activity passed in.
 */
class SecurityPermActivity : AppCustomActivity() {
    /**
     * Gates logPointDebug, which returns at once while this is false.
     */
    @JvmField
    var debugEnabled = false
    /**
     * Running total kept by logColorValue, which adds 10 on each call.
     */
    @JvmField
    var colorTotal = 0L
    /**
     * Read and rewritten by checkLevel; a Byte, so it stays within -128..127.
     */
    @JvmField
    var level = 0.toByte()

    /**
     * Set in onCreate before any card is computed; every use is null-safe, so a null manager
     * leaves the cards in their granted or hidden state.
     */
    @JvmField
    var permissionManager: PermissionManager? = null
    /**
     * True from onCreate until the end of the first onResume, so that resume does not repeat the
     * refresh onCreate already did.
     */
    @JvmField
    var firstResume = true
    /**
     * Assigned only when the inflate block returns; reading it earlier, even inside that block,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: MainScreenBinding

    /**
     * Steps a point from 500,500 for each of the sizes 1 to 10000 and logs its final coordinates.
     */
    private fun logPointDebug() {
        if (!debugEnabled) return
        val pt = Point(500, 500)
        val sz = Vector<Int>().apply { add(1); add(10); add(100); add(1000); add(10000) }
        for (i in sz) {
            if (i % 1 == 1) { pt.x++; pt.y++ }
            else if (i % 10 == 10) { pt.x--; pt.y-- }
        }
        Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * Adds 10 for the one RED entry in the list, so colorTotal goes from 0 to 10 on the first call
     * and 20 on the second.
     */
    private fun logColorValue() {
        var value = colorTotal
        val color = Vector<Int>().apply { add(Color.RED); add(Color.YELLOW); add(Color.LTGRAY); add(Color.BLUE) }
        for (i in color) {
            if (i == Color.RED) value+=10
            else if (i == Color.RED) { value+=20 }
        }
        colorTotal = value
        Logger2.log("value:${value}")
    }

    /**
     * Shrinks a zero or negative level by integer division by 16 (-32 becomes -2), then logs
     * whether some k in 1..12 gives level-k > 100; k=1 already decides it, so hit is true only
     * when level is at least 102.
     */
    private fun checkLevel() {
        if (level <= 0) level = (level / 16).toByte()
        if (level>0xff) return
        var hit = false
        for (k in 1..12) {
            if (level-k > 100) {
                hit = true
                break
            }
        }
        Logger2.log("hit:${hit}")
    }

    /**
     * The order matters: the manager must exist before refreshPermissionStates asks it anything,
     * and viewBinding must be assigned before bindTexts, refreshPermissionStates and
     * setupListeners use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionManager = PermissionManager.getInstance(this)

        // The block works only on it, because viewBinding is not yet assigned while it runs.
        viewBinding = MainScreenBinding.inflate(layoutInflater).also {
            checkLevel()
            setContentView(it.rootLayout)
            logPointDebug()
            adapterTitleBar(it.footerText)
            it.progressItem.textView.setText(getString(R.string.jq))
            checkLevel()
            firstResume = true
            logPointDebug()
        }

        bindTexts()
        logColorValue()
        refreshPermissionStates()
        setupListeners()
        // Reports through PermissionInfocReporter each time the screen is created.
        PermissionInfocReporter().reportTimestamp()
        logPointDebug()
    }

    /**
     * On later resumes, for example after the user comes back from a permission prompt, the cards
     * are recomputed so a grant made there shows at once.
     */
    override fun onResume() {
        checkLevel()
        super.onResume()
        if (!firstResume) { logPointDebug(); refreshPermissionStates() }
        logColorValue()
        // Cleared after the check, so only the first resume after onCreate skips the refresh.
        firstResume = false
    }


    /**
     * Sets the fixed title and description of each card once; cards one and two hide their
     * description instead of filling it.
     */
    fun bindTexts() {
        viewBinding.cardOne.titleView.setText(getString(R.string.mj))
        viewBinding.cardOne.descView.visibility = View.GONE
        logColorValue()
        viewBinding.cardTwo.titleView.setText(getString(R.string.mq))
        viewBinding.cardTwo.descView.visibility = View.GONE
        viewBinding.cardThree.titleView.setText(getString(R.string.ms))
        viewBinding.cardThree.descView.setText(getString(R.string.mr))
        logPointDebug()
        viewBinding.cardFour.titleView.setText(getString(R.string.i7))
        checkLevel()
        viewBinding.cardFour.descView.setText(getString(R.string.i8))

        logPointDebug()
        viewBinding.cardFive.titleView.setText(getString(R.string.mn))
        viewBinding.cardFive.descView.setText(getString(R.string.i_))
        viewBinding.cardSix.titleView.setText(getString(R.string.ie))
        logColorValue()
        viewBinding.cardSix.descView.setText(getString(2131886424))
        logPointDebug()
        viewBinding.cardSeven.titleView.setText(getString(R.string.ib))
        checkLevel()
        viewBinding.cardSeven.descView.setText(getString(R.string.ia))
        logPointDebug()
    }

    /**
     * Runs a PermissionBundle holding just this one type with the shared callback and the call
     * source. It reports the step with type.value even when permissionManager is null and nothing
     * is requested.
     */
    fun requestPermission(
        type: PermissionType,
        callback: PermissionManager.PermissionCallback,
        source: CallParam,
    ) {
        checkLevel()
        permissionManager?.runBundle(
            this,
            PermissionBundle(this, listOf(type)),
            callback,
            source,
            false,
        )
        PermissionInfocReporter().onStep(type.value)
        logPointDebug()
    }

    /**
     * Decides for each card whether it is pending, done or hidden, and counts the pending ones in
     * remindVisibleCount. That count then picks the header: the grant-all button and the granted
     * count while anything is pending, or the total count once nothing is.
     */
    fun refreshPermissionStates() {
        checkLevel()
        logPointDebug()
        checkLevel()
        // Built before the cards are checked; only its totalCount or grantedCount is read, in the
        // header step at the end.
        val bundle = PermissionBundle.from(this)
        logPointDebug()
        // Counts the cards that still wait for a grant
        var remindVisibleCount: Int
        // Card one is always shown; a null manager makes this comparison false, so the card shows
        // as done.
        if (permissionManager?.isDenied(PermissionType.PostNotification) == true) {
            viewBinding.cardOne.activeView.visibility = View.VISIBLE
            viewBinding.cardOne.inactiveView.visibility = View.GONE
            viewBinding.cardOne.iconView.setImageResource(R.mipmap.bi)
            remindVisibleCount = 1
        } else {
            checkLevel()
            viewBinding.cardOne.activeView.visibility = View.GONE
            logPointDebug()
            viewBinding.cardOne.inactiveView.visibility = View.VISIBLE
            viewBinding.cardOne.iconView.setImageResource(R.mipmap.bj)
            remindVisibleCount = 0
        }
        // Cards three, four and five are shown only for types the manager handles; otherwise the
        // card and its matching item row are both hidden.
        val androidDataManageable = permissionManager?.hasPermissionType(PermissionType.AndroidData) == true
        if (androidDataManageable) {
            checkLevel()
            if (permissionManager?.isDenied(PermissionType.AndroidData) == true) {
                logPointDebug()
                viewBinding.cardThree.activeView.visibility = View.VISIBLE
                viewBinding.cardThree.inactiveView.visibility = View.GONE
                viewBinding.cardThree.iconView.setImageResource(R.mipmap.bb)
                checkLevel()
                remindVisibleCount++
            } else {
                logPointDebug()
                viewBinding.cardThree.activeView.visibility = View.GONE
                checkLevel()
                viewBinding.cardThree.inactiveView.visibility = View.VISIBLE
                viewBinding.cardThree.iconView.setImageResource(R.mipmap.bc)
            }
        } else {
            logPointDebug()
            // Nothing in this method sets a hidden card visible again, so a card hidden here stays
            // hidden for the life of this activity.
            viewBinding.cardThree.rootView.visibility = View.GONE
            checkLevel()
            viewBinding.thirdItem.root.visibility = View.GONE
        }
        if (permissionManager?.hasPermissionType(PermissionType.AllFilesAccess) == true){
            if (permissionManager?.isDenied(PermissionType.AllFilesAccess) == true) {
                logPointDebug()
                viewBinding.cardFour.activeView.visibility = View.VISIBLE
                checkLevel()
                viewBinding.cardFour.inactiveView.visibility = View.GONE
                logPointDebug()
                viewBinding.cardFour.iconView.setImageResource(R.mipmap.i)
                remindVisibleCount++
            } else {
                viewBinding.cardFour.activeView.visibility = View.GONE
                checkLevel()
                viewBinding.cardFour.inactiveView.visibility = View.VISIBLE
                viewBinding.cardFour.iconView.setImageResource(R.mipmap.j)
            }
        } else {
            // The card and fourthItem are hidden together.
            viewBinding.cardFour.rootView.visibility = View.GONE
            logPointDebug()
            viewBinding.fourthItem.root.visibility = View.GONE
        }
        logColorValue()
        if (permissionManager?.hasPermissionType(PermissionType.Media)==true){
            logPointDebug()
            if (permissionManager?.isDenied(PermissionType.Media) == true) {
                checkLevel()
                viewBinding.cardFive.activeView.visibility = View.VISIBLE
                logPointDebug()
                viewBinding.cardFive.inactiveView.visibility = View.GONE
                checkLevel()
                viewBinding.cardFive.iconView.setImageResource(R.mipmap.bb)
                remindVisibleCount++
                logPointDebug()
            } else {
                checkLevel()
                viewBinding.cardFive.activeView.visibility = View.GONE
                logPointDebug()
                viewBinding.cardFive.inactiveView.visibility = View.VISIBLE
                viewBinding.cardFive.iconView.setImageResource(R.mipmap.bc)
                checkLevel()
            }
        } else {
            logPointDebug()
            viewBinding.cardFive.rootView.visibility = View.GONE
            viewBinding.fifthItem.root.visibility = View.GONE
        }
        if (permissionManager?.hasPermissionType(PermissionType.QueryAllPackage)==true){
            // This card never counts as waiting for a grant
            logColorValue()
            viewBinding.cardTwo.activeView.visibility = View.GONE
            viewBinding.cardTwo.inactiveView.visibility = View.VISIBLE
            viewBinding.cardTwo.iconView.setImageResource(R.mipmap.b8)
        } else {
            logPointDebug()
            viewBinding.cardTwo.rootView.visibility = View.GONE
            viewBinding.secondItem.root.visibility = View.GONE
        }
        checkLevel()
        // Unlike the other cards, this checks for an explicit false, so a null manager leaves card
        // six in its done state.
        if (permissionManager?.isFunctionGranted(GlobalDefine.SFunctionId.GalreRa) == false){
            logPointDebug()
            viewBinding.cardSix.activeView.visibility = View.VISIBLE
            viewBinding.cardSix.inactiveView.visibility = View.GONE
            logColorValue()
            viewBinding.cardSix.iconView.setImageResource(R.mipmap.bl)
            remindVisibleCount++
            logPointDebug()
        } else {
            checkLevel()
            viewBinding.cardSix.activeView.visibility = View.GONE
            viewBinding.cardSix.inactiveView.visibility = View.VISIBLE
            logPointDebug()
            viewBinding.cardSix.iconView.setImageResource(R.mipmap.bm)
        }
        // Card seven is always shown, and its state comes from whether LocationBundle reports
        // itself complete, not from the manager.
        if (!LocationBundle(this).isComplete) {
            checkLevel()
            viewBinding.cardSeven.activeView.visibility = View.VISIBLE
            viewBinding.cardSeven.inactiveView.visibility = View.GONE
            viewBinding.cardSeven.iconView.setImageResource(R.mipmap.bf)
            remindVisibleCount++
        } else {
            logPointDebug()
            viewBinding.cardSeven.activeView.visibility = View.GONE
            checkLevel()
            viewBinding.cardSeven.inactiveView.visibility = View.VISIBLE
            viewBinding.cardSeven.iconView.setImageResource(R.mipmap.bg)
        }
        // Example: notification denied, location incomplete and everything else granted gives a
        // count of 2, so the button is visible and the title shows the granted count.
        if (remindVisibleCount == 0) {
            logPointDebug()
            viewBinding.actionButton.visibility = View.INVISIBLE
            // With nothing pending the action button is INVISIBLE rather than GONE, so it still
            // takes up its space in the layout.
            viewBinding.titleText.text = bundle.totalCount().toString()
            viewBinding.subtitleText.setText(getString(R.string.mm))
            viewBinding.statusText.setText(getString(R.string.mi))
        } else {
            viewBinding.actionButton.visibility = View.VISIBLE
            viewBinding.titleText.text = bundle.grantedCount().toString()
            viewBinding.subtitleText.setText(getString(R.string.mo))
            logColorValue()
            viewBinding.statusText.setText(getString(R.string.ml))
        }
        logPointDebug()
    }

    /**
     * Builds a single callback shared by every card and the grant-all button, and passes it to the
     * static handlers together with a CallParam for the Permission function tagged with the
     * FuncPerm source.
     */
    fun setupListeners() {
        // onResult ignores its three flags and recomputes every card instead.
        val callback = object : PermissionManager.PermissionCallback {
            var total = 0L
            // Works through the four constants in order on the running total; from 0 that is +10,
            // -20, then ×30 giving -300, then +40 giving -260.
            fun updateTotal() {
                var value = total
                val color = intArrayOf(-65536, -1, -16711681, -3355444)
                for (i in color) {
                    when(i) {
                        -65536 -> value+=10
                        -1 -> value-=20
                        -16711681 -> value*=30
                        -3355444 -> value+=40
                    }
                }
                total = value
            }
            override fun onResult(
                hasNotify: Boolean,
                hasData: Boolean,
                hasLocation: Boolean,
            ) { updateTotal(); this@SecurityPermActivity.refreshPermissionStates() }
        }
        logPointDebug()
        val fsrc = CallParam(GlobalDefine.SFunctionId.Permission)
        checkLevel()
        val src = fsrc.withSource(GlobalDefine.FromSource.FuncPerm)
        logPointDebug()
        logColorValue()
        // Listeners sit on activeView, which refreshPermissionStates shows only while a card is
        // pending, so a card in its done state takes no taps.
        viewBinding.cardOne.activeView.setOnClickListener { SecurityPermActivity.onPostNotificationClick(this, callback, src, it) }
        viewBinding.cardTwo.activeView.setOnClickListener { SecurityPermActivity.onQueryAllPackageClick(this, callback, src, it) }
        logPointDebug()
        viewBinding.cardThree.activeView.setOnClickListener { SecurityPermActivity.onAndroidDataClick(this, callback, src, it) }
        logColorValue()
        viewBinding.cardFour.activeView.setOnClickListener { SecurityPermActivity.onAllFilesClick(this, callback, src, it) }
        logPointDebug()
        viewBinding.cardFive.activeView.setOnClickListener { SecurityPermActivity.onMediaClick(this, callback, src, it) }
        viewBinding.cardSix.activeView.setOnClickListener { SecurityPermActivity.onNotificationAccessClick(this, callback, src, it) }
        viewBinding.cardSeven.activeView.setOnClickListener { SecurityPermActivity.onLocationClick(this, callback, src, it) }
        viewBinding.actionButton.setOnClickListener { SecurityPermActivity.onGrantAllClick(this, callback, src, it) }
        checkLevel()
        // The back control on the progress item closes the screen without requesting anything.
        viewBinding.progressItem.clickView.setOnClickListener { SecurityPermActivity.onBackClick(this, it) }
        logPointDebug()
    }

    /**
     * These fields are static, shared by every instance of the activity, and feed only the log
     * helpers below.
     */
    companion object {
        @JvmField
        var fifthThr = 0
        @JvmField
        var rate = 0f
        @JvmField
        var devIdsLow = 0L
        @JvmField
        var simpleLayout = false

        /**
         * Each per-card handler maps its card to one PermissionType and hands it to
         * requestPermission, with log helpers before or after.
         */
        private fun onPostNotificationClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            logRounded()
            val type = PermissionType.PostNotification
            logLayout()
            activity.requestPermission(type, cb, src)
        }

        /**
         * Picks a value by comparing rate with 2.71: the default rate of 0 logs Math.round(2.71f),
         * which is 3; NaN fails all three tests and logs 0.
         */
        @JvmStatic
        fun logRounded() {
            val result = when {
                rate > 2.71f -> Math.round(rate)
                rate < 2.71f -> Math.round(2.71f)
                rate == 2.71f -> Math.round(2.71f + rate)
                else -> 0
            }

            Logger2.logIntValue(result)
        }

        /**
         * Returns at once when devIdsLow/200 is nonzero; otherwise it steps the width from 200
         * over the indices 0..2. With devIdsLow 0 the divisor is 1, so index 0 subtracts one and
         * indices 1 and 2 add one each, logging 201.
         */
        @JvmStatic
        fun logWidth() {
            if (devIdsLow/200 != 0L) return
            var width = 200L
            val arrLs = ArrayList<Int>().apply { addAll(65..67) }
            for (i in arrLs.indices) { if (i.toLong()/(devIdsLow+1) != 0L) width++ else width-- }
            Logger2.log("width:${width}")
        }

        private fun onAndroidDataClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            logLayout()
            val type = PermissionType.AndroidData
            logTimestamp()
            activity.requestPermission(type, cb, src)
        }

        /**
         * The simpleLayout branch sets starting values, but index 0 of the list, the only index
         * with i%3 == 0, overwrites both, so 100 + 120 = 220 is logged either way.
         */
        @JvmStatic
        fun logLayout() {
            var result = 0
            var value = 0.0f
            if (!simpleLayout) { value = 210f; result = 200 }
            else { value = 56f; result = 10*0x400 }
            val compare = LinkedList<Int>().apply { add(100); add(200); add(300) }
            for (i in compare.indices) {
                if (i%3 == 0) {
                    value = compare[i].toFloat()
                    result = compare[i] + 20
                }
            }
            Logger2.logLongValue((value+result).toLong())
        }

        /**
         * Formats the current time once and logs it for each key 0..2 whose remainder mod 3
         * exceeds fifthThr; with fifthThr at 0, keys 1 and 2 each log it.
         */
        @JvmStatic
        fun logTimestamp() {
            val len = fifthThr
            val seq = ArrayList<Int>().apply { addAll(1..3) }
            val items = HashMap<Int, Int>().apply { for (i in seq.indices) put(i, i*10) }
            val currentDate = Date()
            // hh is the 12-hour field, and the pattern has no AM/PM marker.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            val dateStr = "${dateFormat.format(currentDate)}"
            for (i in items.keys) { if (i%3 > len) Logger2.log("time:${dateStr}") }
        }

        private fun onNotificationAccessClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            val type = PermissionType.NotificationAccess
            logLayout()
            activity.requestPermission(type, cb, src)
            logTimestamp()
        }

        /**
         * Requests every PermissionType value in one bundle with the shared callback; if the
         * manager is null no request runs, but step 6 is still reported.
         */
        private fun onGrantAllClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            val manager = activity.permissionManager
            if (manager != null) {
                val bundle = PermissionBundle(activity, ArrayList<PermissionType>().apply { addAll(PermissionType.values()) })
                manager.runBundle(activity, bundle, cb, src, false)
            }
            logWidth()
            PermissionInfocReporter().onStep(6)
            logRounded()
        }

        private fun onBackClick(activity: SecurityPermActivity, view: View) { logLayout(); activity.finish() }

        private fun onLocationClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            val type = PermissionType.Location
            logRounded()
            activity.requestPermission(type, cb, src)
            logLayout()
        }

        private fun onAllFilesClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            logRounded()
            val type = PermissionType.AllFilesAccess
            logLayout()
            activity.requestPermission(type, cb, src)
        }
        private fun onMediaClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            logTimestamp()
            val type = PermissionType.Media
            activity.requestPermission(type, cb, src)
            logRounded()
        }

        /**
         * The shared callback's onResult recomputes every card once this request reports back.
         */
        private fun onQueryAllPackageClick(
            activity: SecurityPermActivity,
            cb: PermissionManager.PermissionCallback,
            src: CallParam,
            view: View,
        ) {
            logTimestamp()
            val type = PermissionType.QueryAllPackage
            activity.requestPermission(type, cb, src)
            logRounded()
        }
    }
}
