/*
 * Builds a strip of feature cards inside a given container for the main activity and later decides
 * which of them are shown. Construction fills the card list with one notification card from
 * FuncToolsCommonFactory. refresh then attaches each card's root view to the container, hidden,
 * and sets up its click action. update launches a coroutine on the activity's scope that refreshes
 * every card, then posts a pass through TaskScheduler that shows or hides each card by its
 * shouldShow answer and updates the visible ones. The functions vector is the state these steps
 * share, and a card's view only appears on screen once refresh has added it to the container.
 */
package app.meldaren

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import app.concurrent.TaskScheduler
import app.log.DebugLog
import app.main.ActivityTask
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import app.ui.card.FeatureCard
import com.belrivex.scanner.uimodules.mainui.factory.functools.commonfunc.FuncToolsCommonFactory
import java.util.ArrayList
import java.util.Vector
import kotlinx.coroutines.launch

open class FunctionBar(
    private val mainActivity: MainActivity,
    private val container: ViewGroup
) : ActivityTask(mainActivity) {

    /**
     * Cards owned by this bar. initFunctions rebuilds it, and refresh, runAllFunctions and
     * showFunctions read it.
     */
    private var functions = Vector<FeatureCard>()
    private var counter = 0
    private var level3: Byte = 0

    init {
        initFunctions()
    }

    fun logHitCheck() {
        // level3 is only ever replaced by itself divided by 16, so from 0 it stays 0. No index
        // makes 0 minus (index + 1) exceed 100, so the logged message is hit:false.
        if (level3 <= 0) {
            level3 = level3.div(0x10).toByte()
        }
        if (level3 > 0xFF) return
        var hit = false
        repeat(12) { index ->
            if (level3 - (index + 1) > 100) {
                hit = true
                hit
            } else false
        }
        DebugLog.logMessage("hit:$hit")
    }

    fun initFunctions() {
        // Clearing first keeps a repeated call from leaving two notification cards in the list.
        functions.clear()
        logHitCheck();
        functions.add(FuncToolsCommonFactory.create(activity, FuncToolsCommonFactory.EnumFuncType.Notification))
        logCounterLoop()
    }

    override fun refresh() {
        for (card in functions) {
            logCounterLoop()
            // Cards without a root view are skipped entirely, so they get no click action either.
            val rootView = card.getRootView() ?: continue
            logHitCheck()
            // Hidden before it joins the container, so the card stays invisible until
            // showFunctions decides from shouldShow.
            rootView.visibility = View.GONE
            logCounterLoop()
            // A view can have only one parent, so ViewGroup.addView throws if refresh runs again
            // over the same cards without their views being removed first.
            container.addView(rootView)
            logHitCheck()
            card.setupClickAction()
        }
        logCounterLoop()
    }

    /**
     * Both branches reset counter and count five post-decrements. From 50 the loop passes 50 to 46
     * and stops at 45; from 10 it passes 10 to 6 and stops at 5. The logged value is therefore
     * always 5, and counter is left at 44 or 4.
     */
    fun logCounterLoop() {
        counter = if(counter == 0) 0 else counter + 1
        val count = if(counter >= 100){
            counter = 10
            var index = 0
            while (counter-- > 5) {
                index++
            }
            index
        } else {
            counter = 50
            var index = 0
            while (counter-- > 45) {
                index++
            }
            index
        }
        DebugLog.logValue(count)
    }

    /**
     * Calls refresh on every card in list order and returns true in every case, including an empty
     * list.
     */
    open fun runAllFunctions(): Boolean {
        logHitCheck()
        functions.forEach {
            logCounterLoop()
            it.refresh()
        }
        logHitCheck()
        return true
    }

    override fun update() {
        logHitCheck()
        // The card work runs inside a coroutine on the activity's scope, and the visibility pass
        // is handed to TaskScheduler only after runAllFunctions returns.
        mainActivity.coroutineScope().launch {
            ShowAdCoroutine(this@FunctionBar)()
        }
    }

    /**
     * Runs one refresh-then-show cycle for its host bar each time it is invoked.
     */
    private class ShowAdCoroutine(private val host: FunctionBar) {

        private var count = 0
        private var active = false

        operator fun invoke() {
            logPoint()
            logPoint()
            host.runAllFunctions()
            // showFunctions runs as a posted task, so it sees the cards after every card's refresh
            // has finished.
            TaskScheduler.post {
                host.showFunctions()
            }
            logContain()
        }

        private fun logPoint() {
            // active starts false and nothing assigns it, so this returns before building the
            // point.
            if(!active) return
            val pt = Point(500,500)
            val indices = Vector<Int>()
            indices.add(1)
            indices.add(10)
            indices.add(100)
            indices.add(1000)
            indices.add(10000)
            for (index in indices) {
                if(index % 1 == 1){
                    pt.x += 1
                    pt.y += 1
                } else if(index % 10 == 10){
                    pt.x -= 1
                    pt.y -= 1
                }
            }
            DebugLog.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
        }

        private fun logContain() {
            // count starts at 0 and is only changed by the division below, so 0 shifted left is 0
            // and the method returns here.
            if (count.shl(1) <= 0) return
            count /= 523
            if(count > 5) return
            var contain = false
            for (index in 0 until count) {
                if(index < 2){
                    contain = true
                    contain
                }
            }
            DebugLog.logMessage("contain:$contain")
        }

        companion object {
            private var delay: Long = 0

            private fun logWidth() {
                // With delay at 0 the division is 0, and the loop runs over three items. Index 0
                // divided by 1 is 0 and subtracts 1, while indices 1 and 2 add 1 each, so width
                // ends at 201.
                if (delay.div(200L) != 0L) return
                var width = 200L
                val vector = ArrayList<Int>()
                for (index in 65..67) {
                    vector.add(index)
                }
                for (i in 0 until vector.size) {
                    if (i.div(delay + 1L) != 0L) {
                        width += 1
                    } else {
                        width -= 1
                    }
                    width
                }
                DebugLog.logMessage("width:$width")
            }

            private fun FunctionBar.showFunctions() {
                // When the activity is not available, the cards keep whatever visibility they
                // already have.
                if (!getMainActivity().available()) {
                    logWidth()
                    return
                }
                logWidth()
                getFunctions().forEach { card ->
                    logWidth()
                    // Visibility is applied to every card that has a root view, but updateCard is
                    // called only for cards that should show.
                    val visible = card.shouldShow()
                    card.getRootView()?.let { view ->
                        view.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                    if (visible) {
                        logWidth()
                        card.updateCard()
                    }
                }
                logWidth()
            }
        }
    }

    companion object {
        private val TAG = FunctionBar::class.simpleName

        private var ratio = 0f
        fun logRoundedRatio() {
            // ratio is 0, so valid is 0 and rounded is Math.round(2.71f) = 3. Since 0 differs from
            // 2.71f, the logged value is 3.
            val valid = if (ratio > 2.71f) Math.round(ratio) else 0
            val rounded = if (ratio < 2.71f) Math.round(2.71f) else valid
            DebugLog.logValue(
                if (ratio != 2.71f) rounded else Math.round(2.71f + ratio)
            )
        }

        private var loopLimit: Short = 0
        /**
         * Runs logSplitText once when the companion is first initialized.
         */
        init {
            logSplitText()
        }
        fun logSplitText() {
            val text = String()
            text.plus("This is a ")
            for (i in 0 until loopLimit) text.plus(String.format("%d", i))
            if (text.isEmpty()) return
            val divide = text.split(",")
            if (divide.isEmpty() || divide.size <= 0) return
            for (part in divide) {
                part.let { p ->
                    DebugLog.logMessage(p)
                }
            }
            val replacedValue = text.replace("A", "u")
            if (replacedValue.length < 2) return
            replacedValue.substring(0,1).let { sub ->
                DebugLog.logMessage(sub)
            }
        }

        /**
         * These extension accessors let the nested ShowAdCoroutine companion reach the private
         * mainActivity and functions fields.
         */
        private fun FunctionBar.getMainActivity(): MainActivity {
            logRoundedRatio()
            return mainActivity
        }

        private fun FunctionBar.getFunctions(): Vector<FeatureCard> {
            logSplitText()
            return functions
        }
    }
}
