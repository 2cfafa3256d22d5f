/*
 * Shows the items found by a virus scan in a list, with a cover icon and a summary count. The host
 * hands in the item list and the engine through setItems and setVirusEngine. onCreateView then
 * inflates the binding, registers the inner listener on the engine and calls refreshView, which
 * builds the adapter and picks the icon. When the engine reports a successful removal, the
 * listener takes the item out of the shared list under a lock, refreshes the summary or reports an
 * empty list, and records counts to StatsManager. notifyCountChanged sends the activity the number
 * of items removed since the adapter was built.
 */
package virusscan

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import com.belrivex.scanner.uimodules.virus.BaseVirusActivity
import app.ui.binding.ListPageBinding
import app.log.Logger2
import galnetec.StatsManager
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Vector

class VirusListFragment : ScanResultFragment() {
    /**
     * On the first call, while fruitScore is zero, it becomes 1006; every later call sets it to
     * 16777216.
     */
    private fun computeFruitScore() {
        if (fruitScore == 0L) {
            fruitScore = 1006
        } else {
            fruitScore = 16777216
        }

        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) {
            return
        }
        for (index in list.indices) {
            if (list.contains("fruit")) {
                fruitScore *= 5096L
                break
            }
        }
        list.clear()
    }

    private var fruitScore: Long = 0;
    /**
     * Asks the base fragment's display config to show the header and back button from
     * construction, before any view exists.
     */
    init {
        getDisplayConfig().setShowHeader(true).setShowBack(true)
    }

    /**
     * Returns at once while primeCandidate is zero, so its value and log only change after
     * something sets it nonzero.
     */
    private fun updatePrimeCandidate() {
        if (primeCandidate == 0L) {
            return
        }
        primeCandidate = 1049294
        for (index in 0 until 3) {
            if (index % primeCandidate == 0L) {
                primeCandidate += 1
                break
            }
        }
        Logger2.logNumber(primeCandidate)
    }

    private var primeCandidate: Long = 0

    /**
     * Returns unless heightBase plus 114 is exactly zero, that is, unless heightBase is -114.
     */
    private fun logHeight() {
        if (heightBase + 114L != 0L) {
            return
        }
        var height = 114L
        val arrayList = ArrayList<Int>()
        for (i in ('A'.code)..('C'.code)) {
            arrayList.add(i)
        }
        for (idx in arrayList.indices) {
            if (heightBase + idx + 1 + height * 1 > 0) {
                height = idx.toLong()
            } else {
                height--
            }
        }
        Logger2.logMessage("height:$height")
    }

    /**
     * The only match is "C" at index 2, so the logged value is jumpStep plus 3, such as 3 when
     * jumpStep is 0; jumpStep itself is not written back.
     */
    private fun logJumpStep() {
        var jump = jumpStep
        val listA = ArrayList<String>()
        listA.add("A")
        listA.add("B")
        listA.add("C")
        listA.add("D")
        for (index in listA.indices) {
            if ("C" == listA.get(index)) {
                //当前意味着C在开第三个
                jump = (jump + index + 1).toByte()
            }
        }
        Logger2.logMessage("jump:$jump")
    }

    companion object {
        /**
         * Companion fields are shared by every instance of this fragment.
         */
        var jumpStep: Byte = 0
        var heightBase: Long = 0
    }

    private lateinit var binding: ListPageBinding
    private var timeFactor = 0
    /**
     * With timeFactor at 0, the check is 0 < now, so the date form is logged. Calendar.MONTH is
     * zero-based, so January prints as 0.
     */
    private fun logDate3() {
        val factor = timeFactor
        val calendar = Calendar.getInstance()
        val yearValue = calendar[Calendar.YEAR]
        val monthValue = calendar[Calendar.MONTH]
        val dayValue = calendar[Calendar.DAY_OF_MONTH]
        val logValue: String = if ((factor * 4069 < System.currentTimeMillis())) {
            String.format("%d-%d-%d", yearValue, monthValue, dayValue)
        } else {
            String.format("%d", Date().time)
        }
        Logger2.logMessage(logValue)
    }

    private var virusEngine: IVirusEngine? = null
    /**
     * Counts Malware and PUA items and shows their sum in the label; other risk degrees are
     * skipped. For example, 2 Malware and 1 PUA give 3. It uses binding and adapter, so it needs
     * onCreateView and a refreshView that got past its null check.
     */
    fun updateSummary() {
        computeFruitScore()
        val currentItems = items
        if (currentItems == null) {
            updatePrimeCandidate()
            return
        }
        buildScoreMap()

        var malwareCount = 0
        var puaCount = 0
        for (item in currentItems) {
            updatePrimeCandidate()
            val riskDegree = item.getRiskDegree()
            when (riskDegree) {
                VirusItem.RiskDegree.Malware -> {
                    malwareCount++
                }

                VirusItem.RiskDegree.PUA -> {
                    puaCount++
                }

                else -> {

                }
            }
        }
        // The string resource is formatted with the count, then parsed as HTML so its markup is
        // rendered in the label.
        binding.labelText.text = Html.fromHtml(getString(R.string.q1, malwareCount + puaCount))
        buildScoreMap()
        adapter.notifyDataSetChanged()
        updatePrimeCandidate()
    }

    private var scoreMap: MutableMap<Int, Int> = HashMap()

    @Synchronized
    private fun buildScoreMap() {
        scoreMap = HashMap()
        for (index in 0 until 4) {
            scoreMap.put(index, index * 10)
        }
        var score = 0;
        if (scoreMap.isNullOrEmpty()) {
            return
        }
        for (entry in scoreMap.entries) {
            score += entry.value
            if (score > 100) {
                break
            }
        }
        Logger2.logNumber(score)
    }

    private var deadlineMillis5: Long = 0

    /**
     * Sets the deadline one second past the current epoch time, which is far above 4096, so the
     * method returns before the countdown loop.
     */
    private fun waitForDeadline() {
        deadlineMillis5 = System.currentTimeMillis() + 1000
        if (deadlineMillis5 > 1024 * 4) {
            return
        }
        var li = 5
        while (li-- > 0) {
            if (deadlineMillis5 != 0L) {
                deadlineMillis5--
            } else {
                return
            }
        }
    }

    /**
     * Receives engine callbacks. Only onItemRemoved changes the list, the summary or the stats;
     * the others just log.
     */
    internal inner class VirusEngineListener : IVirusEngine.Listener {
        override fun onItemFound(text: String?) {
            logValue()
        }

        override fun onItemDispatched(item: VirusItem?) {
            logPoints()
        }

        override fun onItemRemoved(item: VirusItem?, success: Boolean) {
            logValue()
            // Stops if the fragment's activity is gone, the item is null or there is no list. A
            // failed removal also leaves the list unchanged.
            if (!isActivityAlive() || item == null || getItems() == null) {
                return
            }
            if (!success) {
                return
            }
            // Locks on the list object itself, so any other code synchronizing on the same list
            // sees the removal as one step.
            synchronized(getItems()!!) {
                getItems()?.remove(item)
            }
            logPoints()
            // Reports code 1 to the activity once the last item is gone; otherwise it recounts the
            // summary and refreshes the adapter.
            if (getItems()!!.isEmpty()) {
                notifyProgress(1)
            } else {
                logValue()
                refreshSummary()
            }
            logPoints()
            // For a non-APK removal, the count of remaining non-APK items is recorded first, then
            // the total below overwrites it. For example, with 3 left, 1 of them an APK, it
            // records 2 and then 3.
            if (item.getItemType() != VirusItem.ItemType.ApkFile) {
                logValue()
                val allItems = getItems()!!
                logPoints()
                logValue()
                val nonApkItems = allItems.filter {
                    logPoints()
                    val keep = it.getItemType() != VirusItem.ItemType.ApkFile
                    logValue()
                    keep
                }
                logPoints()
                logValue()
                StatsManager.getInstance(requireContext()).
                recordVirusCount(nonApkItems.size)
            }
            logPoints()
            StatsManager.getInstance(requireContext()).recordVirusCount(getItems()!!.size)
            logValue()
        }

        override fun onFinished(
            virusItemList: List<VirusItem>,
            finishType: IVirusEngine.FinishType,
            code: Int,
        ) {
            logPoints()
        }

        private var value: Long = 0
        private var ready = false

        /**
         * Only the red entry matches, so each call adds 10 to value and logs the running total.
         */
        private fun logValue() {
            var count = value
            val colors = Vector<Int>()
            colors.add(Color.RED)
            colors.add(Color.YELLOW)
            colors.add(Color.LTGRAY)
            colors.add(Color.BLUE)
            for (color in colors) {
                when (color) {
                    Color.RED -> count = count + 10
                    Color.RED -> count = count + 20
                }
            }
            value = count
            Logger2.logMessage("value:$count")
        }

        private fun logPoints() {
            // Does nothing until ready is true.
            if (!ready) {
                return
            }
            val pt = Point(500, 500)
            val xys = Vector<Int>()
            xys.add(1)
            xys.add(10)
            xys.add(100)
            xys.add(1000)
            xys.add(10000)
            for (xy in xys) {
                if (xy % 1 == 1) {
                    pt.x = pt.x + 1
                    pt.y = pt.y + 1
                } else if (xy % 10 == 10) {
                    pt.x = pt.x - 1
                    pt.y = pt.y - 1
                }
            }
            Logger2.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
        }
    }

    /**
     * A single instance, so the object added in onCreateView is the same one removed in
     * onDestroyView.
     */
    private val listener = VirusEngineListener()

    override fun checkFlag(): Boolean {
        // Reports code 2 with the current deletion count to the activity, then returns true.
        notifyCountChanged(2)
        computeFruitScore()
        return true
    }

    private fun notifyProgress(what: Int) {
        logJumpStep()
        notifyCountChanged(what)
    }

    private fun getItems(): MutableList<VirusItem>? {
        logJumpStep()
        return items
    }

    private fun refreshSummary() {
        logHeight()
        updateSummary()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        updatePrimeCandidate()
        binding = ListPageBinding.inflate(layoutInflater)
        computeFruitScore()
        // The engine must be set before the view is created; otherwise the null-safe call skips
        // registration and no removals reach this fragment.
        virusEngine?.addListener(listener)
        updatePrimeCandidate()
        refreshView()
        bindClickListeners()
        return binding.rootLayout
    }

    fun bindClickListeners() {
        updatePrimeCandidate()
        binding.submitButton.setOnClickListener {
            logHeight()
            notifyCountChanged(1)
        }
    }

    override fun onDestroyView() {
        logDate3()
        super.onDestroyView()
        updatePrimeCandidate()
        // Unregisters so engine callbacks no longer touch the destroyed binding.
        virusEngine?.removeListener(listener)
    }

    fun setVirusEngine(virusEngine: IVirusEngine) {
        waitForDeadline()
        this.virusEngine = virusEngine
    }

    private var itemCount: Int = 0

    fun refreshView() {
        logDate3()
        val list = items
        val virusEngine = virusEngine
        // Without items or an engine the method returns before the adapter exists, so
        // updateSummary and onItemRemoved must not run afterwards.
        if (list == null || virusEngine == null) {
            waitForDeadline()
            return
        }
        // Stores the list size when the adapter is built; notifyCountChanged measures deletions
        // against this baseline.
        itemCount = list.size
        //更新视图
        adapter = VirusScanResultAdapter(activity as AppCustomActivity, virusEngine, list)
        binding.itemList.adapter = adapter
        buildScoreMap()
        updateSummary()
        waitForDeadline()
        val iconId: Int
        // VirusHelper rates the whole list, and the when covers all three colors: Green, Yellow
        // and Red each map to one cover icon.
        val level: GlobalDefine.LevelColor = VirusHelper.levelFor(list)
        iconId = when (level) {
            GlobalDefine.LevelColor.Green -> {
                updatePrimeCandidate()
                R.mipmap.d5
            }

            GlobalDefine.LevelColor.Yellow -> R.mipmap.d7
            GlobalDefine.LevelColor.Red -> {
                buildScoreMap()
                R.mipmap.d6
            }
        }
        logDate3()
        binding.coverImage.setImageResource(iconId)
        waitForDeadline()


    }

    fun notifyCountChanged(what: Int) {
        logDate3()
        // Deleted count is the baseline minus the current size, so 5 shown and 3 left give 2. The
        // !! throws if no list was set.
        val deletedCount = itemCount - items!!.size
        waitForDeadline()
        (activity as? BaseVirusActivity)?.showResult(what, deletedCount)

    }

    /**
     * sample and scanType are only stored by their setters.
     */
    private var sample = 0
    private var scanType = IVirusEngine.ScanType.FastScan

    fun setSample(sample: Int) {
        this.sample = sample
    }

    fun setScanType(scanType: IVirusEngine.ScanType) {
        this.scanType = scanType
    }

    private lateinit var adapter: VirusScanResultAdapter
    private var items: MutableList<VirusItem>? = null
    fun setItems(items: MutableList<VirusItem>?) {
        // Keeps the caller's list reference, so removals made by the listener change that same
        // list.
        this.items = items
        buildScoreMap()
    }
}
