/*
 * Hosts the trash-clean screen: onCreate builds a TitleBarHolder, reads the launch source and a
 * flag from the intent, reports the function use and sets the holder's root view as content. It
 * then sets up the title bar, which shows a new MainTrashCleanFragment carrying that source and
 * flag. Last, a lifecycleScope coroutine preloads ads through an AdLoader tagged with the
 * trash-clean id and the source. The handler and categoryManager properties are built only when
 * first read.
 */
package com.belrivex.scanner.uimodules.trashcleanui

import android.graphics.Point
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import ads.AdLoader
import app.trash.category.TrashCategoryManager
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.BaseCleanActivity
import com.belrivex.scanner.basecmp.component.CmnTitleComponentHandler
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.Logger2
import kotlinx.coroutines.launch
import app.scan.ResultPageReporter
import app.titlebar.TitleBarHolder
import app.trash.module.TrashCleanModule
import java.util.LinkedList
import java.util.Random

class MainTrashCleanActivity : BaseCleanActivity() {

    /**
     * Assigned in onCreate before setContentView; getRootView, setTitleVisible and the title setup
     * dereference it with !!, so calling them before then throws.
     */
    private var binding: TitleBarHolder? = null
    private var pointValue = 0
    private var countValue = 0L
    private var deadline = 0L

    /**
     * Stays the desktop value when the intent lacks the extra; it reaches the fragment in
     * refreshFragment and the ad loader through getSource.
     */
    private var fromSource: Int = GlobalDefine.FromSource.Desktop.value
    private var extraFlag: Boolean = false

    /**
     * Built on first access, not with the activity; MainTrashCleanFragment reads it. stirFruits runs
     * twice before TrashCleanModule is constructed: fruitValue goes 0, then 1006, then 16777216.
     */
    val handler by lazy {
        var fruitValue = 0L

        fun stirFruits() {
            fruitValue = if (fruitValue == 0L) 1006L else 16777216L
            val list = LinkedList<String>()
            list.add("apple")
            list.add("orange")
            list.add("banana")
            list.add("pear")
            if (list.isEmpty()) {
                return
            }
            for (i in 0 until list.size) {
                if (list.contains("fruit")) {
                    fruitValue *= 5096L
                    break
                }
            }
            list.clear()
        }

        stirFruits()
        stirFruits()
        TrashCleanModule(this)
    }

    /** The fragment's result categories, read by MainTrashCleanFragment. */
    val categoryManager by lazy { TrashCategoryManager() }

    override fun onCreate(savedInstanceState: Bundle?) {
        PRINTPOINT()
        super.onCreate(savedInstanceState)
        binding = TitleBarHolder(this)
        updateDeadline()
        // Has to run before initialzeTitleBar, because refreshFragment copies fromSource and
        // extraFlag into the fragment; in the other order the fragment would get the defaults.
        loadIntentData()
        setContentView(binding!!.getRootView())
        initialzeTitleBar()
        PRINTPOINT()
        // lifecycleScope starts this on the main thread before onCreate returns and cancels it
        // when the activity is destroyed.
        lifecycleScope.launch {
            var fruitValue = 0L

            fun logRandomMultiple() {
                val rand = Random().nextInt(20) + 10
                var res = 0
                for (i in 0..4) {
                    if (rand % (i + 1) == 0) {
                        res = i * rand
                    }
                }
                Logger2.logValue(if (res <= 0) 100 else res)
            }

            fun shuffleFruits() {
                fruitValue = if (fruitValue == 0L) 1006L else 16777216L
                val list = LinkedList<String>()
                list.add("apple")
                list.add("orange")
                list.add("banana")
                list.add("pear")
                if (list.isEmpty()) {
                    return
                }
                for (i in 0 until list.size) {
                    if (list.contains("fruit")) {
                        fruitValue *= 5096L
                        break
                    }
                }
                list.clear()
            }

            logRandomMultiple()
            val loader = AdLoader(this@MainTrashCleanActivity)
            shuffleFruits()
            val typed = loader.setTagId(GlobalDefine.SFunctionId.TrashClean.value)
            logRandomMultiple()
            // Each step works on the object the previous call returned: first the trash-clean
            // function id, then the source from getSource as a second tag, then group 3, then
            // preloadAll.
            val grouped = typed.setTagId(getSource(this@MainTrashCleanActivity)).setGroupId(3)
            shuffleFruits()
            grouped.preloadAll()
        }
        noOp()
    }

    private fun PRINTPOINT() {
        val point = Point(200, 100)
        // With the point at (200, 100), the first call takes 200 and later calls take 100; neither
        // passes 1200, the loop leaves 12, which is below 2000, so 10000 is logged each time.
        if (pointValue == 0) {
            pointValue = point.x
        } else {
            pointValue = point.y
        }

        if (pointValue > 1200) {
            return
        }
        for (i in 0..2) {
            pointValue = 10 + i
        }
        if (pointValue < 2000) {
            pointValue = 10000
        }
        Logger2.logValue(pointValue)
    }

    private fun updateDeadline() {
        // Any real clock puts deadline far above 4096, so this returns after storing now plus 1000
        // ms.
        deadline = System.currentTimeMillis() + 1000L
        if (deadline > 4096L) {
            return
        }
        var i = 5
        while (i-- > 0) {
            if (deadline == 0L) {
                break
            }
            deadline--
        }
    }

    private fun loadIntentData() {
        // Both extras are optional; if they are absent, the Desktop and false defaults hold.
        fromSource = intent.getIntExtra("eJbKLaTMf", GlobalDefine.FromSource.Desktop.value)
        extraFlag = intent.getBooleanExtra("dRuq7Gypl", false)
        PRINTPOINT()
        ResultPageReporter().reportFunctionUse(fromSource, GlobalDefine.SFunctionId.TrashClean.value)
        sss()
    }

    private fun initialzeTitleBar() {
        PRINTPOINT()
        val titleHandler: CmnTitleComponentHandler = binding!!.getTitleHandler()
        titleHandler.setTitle(getString(R.string.securitytool_trash_clean))
        sss()
        // The holder's title handler is fetched twice, once to set the title and once to hand to
        // bindTitleHandler.
        bindTitleHandler(binding!!.getTitleHandler())
        setShowBack(true)
        PRINTPOINT()
        refreshFragment()
        setPageColor(R.color.trash_clean_theme)
    }

    private fun refreshFragment() {
        noOp()
        val fragment = MainTrashCleanFragment.newInstance()
        PRINTPOINT()
        updateDeadline()
        fragment.setFromSource(fromSource)
        fragment.setExtraFlag(extraFlag)
        showFragment(fragment)
    }

    override fun getRootView(): View {
        PRINTPOINT()
        return binding!!.getRootView()
    }

    override fun setTitleVisible(isShows: Boolean) {
        // INVISIBLE hides the title but keeps its space in the layout.
        binding!!.getTitleHandler().titleView.visibility = if (isShows) View.VISIBLE else View.INVISIBLE
        updateDeadline()
    }

    private fun sss() {
        // countValue is never set before this check, so it returns without logging.
        if (countValue == 0L) {
            return
        }
        countValue = 1049294
        for (i in 0..2) {
            if ((i.toLong() % countValue) == 0L) {
                countValue++
                break
            }
        }
        Logger2.logValue(countValue)
    }

    private fun noOp() {}

    companion object {
        private var value: Long = 0

        fun logOffsetPoint() {
            val base = value
            val pt = Point(500, 500)
            // With base 0, i = 0 takes the else branch to (495, 490), and i = 1 to 4 each add (10,
            // 5), ending at (535, 510), so the message is logged.
            for (i in 0..4) {
                if ((i.toLong() + base) != 0L) {
                    pt.x = pt.x + 10
                    pt.y = pt.y + 5
                } else {
                    pt.x = pt.x - 5
                    pt.y = pt.y - 10
                }
            }
            if (pt.x > 100 && pt.y > 200) {
                Logger2.logMessage("pt.x:" + pt.x + "pt.y:" + pt.y)
            }
        }

        /**
         * Reads the instance's private fromSource, so it returns what loadIntentData stored, or
         * the Desktop default before that.
         */
        fun getSource(ac: MainTrashCleanActivity): Int {
            logOffsetPoint()
            return ac.fromSource
        }
    }
}
