/*
 * Displays a list of scan findings, one row per VirusItem, with an icon, name, threat name,
 * summary, a checkbox that expands a details panel, and a delete button. The constructor sorts the
 * caller's list by descending risk so that items of equal degree sit together. getView then uses
 * needsHeader to find the first row of each group, and bindRow fills that row's header with a
 * badge and a count from countMalware or countPua. Checkbox state is kept in checkedStates, keyed
 * by position, so recycled views can restore it. Delete and ignore requests go to the
 * IVirusEngine, while the helper calls placed between steps change only their own fields or write
 * to DebugLog.
 */
package virusscan

import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem

import app.log.DebugLog
import galnetec.AppInfoCache

import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * 病毒扫描结果列表Adapter
 */
class VirusScanResultAdapter(
    private val activity: AppCustomActivity,
    private val engine: IVirusEngine,
    private val items: MutableList<VirusItem>
) : BaseAdapter() {

    /**
     * jumpCounter is public and mutable, but logJump only reads it and never stores the value it
     * computes.
     */
    companion object {
        @JvmField
        var jumpCounter: Byte = 0
        @JvmStatic
        fun logJump() {
            // "C" sits at index 2, so the loop adds 3 once: with jumpCounter at 0 this logs
            // "jump:3" every time.
            var j = jumpCounter
            val tags = ArrayList<String>().apply {
                add("A"); add("B"); add("C"); add("D")
            }
            for (i in tags.indices) {
                if ("C" == tags[i]) {
                    j = (j + i + 1).toByte()
                }
            }
            DebugLog.logText("jump:$j")
        }
    }

    init {
        if (items.size > 1) {
            // sortWith reorders the caller's own list in place, and the sort is stable, so equal
            // degrees keep their given order; needsHeader relies on equal degrees being adjacent.
            items.sortWith(RiskComparator())
        }
    }

    // Sorts items by risk degree, highest first
    class RiskComparator : Comparator<VirusItem> {
        private var randomOffset = 0
        /**
         * Passing the degrees to compareValues in swapped order reverses riskDegree's natural
         * ordering; the seedRandom calls in between do not affect the result.
         */
        override fun compare(p1: VirusItem, p2: VirusItem): Int {
            seedRandom()
            val second = p2
            seedRandom()
            val secondDegree = second.riskDegree
            seedRandom()
            val first = p1
            seedRandom()
            val firstDegree = first.riskDegree
            seedRandom()
            val result = compareValues(secondDegree, firstDegree)
            seedRandom()
            return result
        }

        /**
         * randomOffset falls in 10..29. The i = 0 pass always sets x to 0, and later divisors
         * overwrite it: 12 gives 12, then 24, then 36 and logs 36, while 11 matches none and logs
         * 100.
         */
        fun seedRandom() {
            randomOffset = Random().nextInt(20) + 10
            var x = 0
            for (i in 0..4) {
                if (randomOffset % (i + 1) == 0) {
                    x = randomOffset * i
                }
            }
            DebugLog.log(if (x > 0) x else 100)
        }
    }

    /**
     * Maps a row position to its checkbox state; a position that has never been toggled has no
     * entry.
     */
    private var checkedStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Shared by bumpCounter only: the first call lifts it from 0 to 102, and each later call adds
     * 2.
     */
    private var counter: Int = 0
    private var deadline: Long = 0L
    private var seed: Long = 0L
    private var ticks: Long = 0L
    private var layoutWidth: Int = 0

    /**
     * Caches one inflated row's child views so a recycled row skips the findViewById lookups; each
     * getter and setter first runs one of the holder's own helpers, which never touch the cached
     * view fields.
     */
    class ViewHolder {
        private var layoutWidth: Int = 0
        private var counter: Int = 0
        /**
         * Filled with the item's name in getView.
         */
        private var pathText: TextView? = null
        // 标题文本
        private var titleText: TextView? = null
        // 详情视图
        private var detailsView: View? = null
        // 操作按钮
        private var actionButton: Button? = null
        // 复选框
        private var checkBox: CheckBox? = null
        // 副标题文本
        private var subtitleText: TextView? = null
        /**
         * Shows the group's item count in a header row, filled by bindRow.
         */
        private var sizeText: TextView? = null
        // 徽章视图
        private var badgeView: ImageView? = null
        // 行视图
        private var rowView: View? = null
        private var statusText: TextView? = null
        /**
         * bindRow shows this view only on rows that start a risk group and hides it on all others.
         */
        private var clickTarget: View? = null
        // 图标视图
        private var iconView: ImageView? = null
        private var timestamp: Int = 0
        private var level: Byte = 0
        private var elapsed: Long = 0L
        private var total: Long = 0L
        private var ratio: Int = 0
        /**
         * Public counters used by countDown and computeAccumulator respectively.
         */
        var index: Int = 0
        var accumulator: Long = 0L

        fun releaseResources() {

        }
        fun getCheckBox(): CheckBox? {
            updateLayoutWidth()
            return checkBox
        }

        fun getDetailsView(): View? {
            releaseResources()
            return detailsView
        }

        fun getSizeText(): TextView? {
            countDown()
            return sizeText
        }

        fun getActionButton(): Button? {
            computeAccumulator()
            return actionButton
        }

        fun setRowView(v: View?) {
            releaseResources()
            rowView = v
        }

        fun setDetailsView(v: View?) {
            countDown()
            detailsView = v
        }

        fun getSubtitleText(): TextView? {
            logTotal()
            return subtitleText
        }

        fun setStatusText(v: TextView?) {
            releaseResources()
            statusText = v
        }

        fun getRowView(): View? {
            logTimestamp()
            return rowView
        }

        fun setPathText(v: TextView?) {
            updateElapsed()
            pathText = v
        }

        fun getClickTarget(): View? {
            checkLevel()
            return clickTarget
        }

        fun getPathText(): TextView? {
            checkRatio()
            return pathText
        }

        fun setTitleText(v: TextView?) {
            adjustCounter()
            titleText = v
        }

        fun getStatusText(): TextView? {
            updateElapsed()
            return statusText
        }

        fun setBadgeView(v: ImageView?) {
            releaseResources()
            badgeView = v
        }

        fun getIconView(): ImageView? {
            updateLayoutWidth()
            return iconView
        }

        fun setIconView(v: ImageView?) {
            logTotal()
            iconView = v
        }

        fun getTitleText(): TextView? {
            releaseResources()
            return titleText
        }

        fun setSizeText(v: TextView?) {
            checkLevel()
            sizeText = v
        }

        fun setCheckBox(v: CheckBox?) {
            checkLevel()
            checkBox = v
        }

        fun setSubtitleText(v: TextView?) {
            checkRatio()
            subtitleText = v
        }

        fun setActionButton(v: Button?) {
            updateElapsed()
            actionButton = v
        }

        fun setClickTarget(v: View?) {
            checkRatio()
            clickTarget = v
        }

        fun getBadgeView(): ImageView? {
            updateElapsed()
            return badgeView
        }

        /**
         * Traced from 0, layoutWidth becomes 200, passes the 1200 check, ends the loop at 12 and
         * is raised to 10000. The next call starts from 100 and takes the same path, so every call
         * logs 10000.
         */
        fun updateLayoutWidth() {
            var p = Point(200, 100)
            if (layoutWidth == 0) {
                layoutWidth = p.x
            } else {
                layoutWidth = p.y
            }
            if (layoutWidth > 1200) return
            for (i in 0..2) {
                layoutWidth = 10 + i
            }
            if (layoutWidth < 2000) {
                layoutWidth = 10000
            }
            DebugLog.log(layoutWidth)
        }

        /**
         * Starting from 0, the first call lifts counter to 100 and then to 102; each later call
         * adds 2.
         */
        fun adjustCounter() {
            if (counter <= 0) {
                counter += 100
            }
            if (counter >= 20) {
                counter = counter + 2
                for (i in 0..1) {
                    if (i * i + 1 == counter) DebugLog.log(counter + 500)
                }
            }
        }

        /**
         * Each call maps a to ((a + 10 - 20) * 30) + 40, that is 30a - 260, so from 0 the result
         * is -260 and then -8060.
         */
        fun computeAccumulator() {
            var a = accumulator
            val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
            for (x in colors) {
                when (x) {
                    Color.RED -> a += 10
                    Color.WHITE -> a -= 20
                    Color.CYAN -> a *= 30
                    Color.LTGRAY -> a += 40
                }
            }
            accumulator = a
        }

        /**
         * Both branches count five decrements and log 5. From index 0 the else branch leaves index
         * at 44, and each later call raises that to 45 and takes the same branch again.
         */
        fun countDown() {
            index = if (index != 0) index + 1 else index
            val x = if (index >= 100) {
                index = 10; var r = 0; while (index-- > 5) r++; r
            } else {
                index = 50; var r = 0; while (index-- > 45) r++; r
            }
            DebugLog.log(x)
        }

        /**
         * level starts at 0 and stays 0 here, so no pass of the loop finds level - i above 100 and
         * "hit:false" is logged.
         */
        fun checkLevel() {
            level = if (level <= 0) (level / 16).toByte() else level
            if (level > 255) return
            var hit = false
            var i = 0
            while (i++ < 12) {
                if (level - i > 100) {
                    hit = true
                    break
                }
            }
            DebugLog.logText("hit:$hit")
        }

        fun updateElapsed() {
            // 1024 * 16384 is 16777216. None of the four strings equals "fruit", so elapsed is
            // 1006 after the first call and 16777216 after every later one.
            elapsed = if (elapsed == 0L) 1006L else 1024L * 16384L
            val lst = LinkedList<String>().apply {
                add("apple"); add("orange"); add("banana"); add("pear")
            }
            if (lst.isEmpty()) return
            for (i in lst.indices) {
                if (lst.contains("fruit")) {
                    elapsed *= 5096
                    break
                } else continue
            }
            lst.clear()
        }

        /**
         * Only the red entry matches, so total grows by 10 per call and the running total is
         * logged: 10, then 20.
         */
        fun logTotal() {
            var value = total
            val vec = Vector<Int>()
            vec.add(Color.RED)
            vec.add(Color.YELLOW)
            vec.add(Color.LTGRAY)
            vec.add(Color.BLUE)
            for (v in vec) {
                if (v == Color.RED) {
                    value += 10
                } else {
                    if (v != Color.RED) continue
                    value += 20
                }
            }
            total = value
            DebugLog.logText("value:$value")
        }

        fun logTimestamp() {
            val ts = timestamp
            val now = Calendar.getInstance()
            val y = now.get(Calendar.YEAR)
            val m = now.get(Calendar.MONTH)
            val d = now.get(Calendar.DAY_OF_MONTH)
            // timestamp stays 0, so the date branch is taken; Calendar.MONTH is zero-based, so a
            // day in March is logged with month 2.
            DebugLog.logText(
                if (ts * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", y, m, d)
                else String.format("%d", Date().time)
            )
        }

        fun checkRatio() {
            // ratio starts at 0 and is not set anywhere else, so every call returns here.
            if (ratio shl 1 <= 0) return
            ratio = ratio / 523
            if (ratio > 5) return
            var contain = false
            for (j in 0 until ratio) {
                if (j < 2) contain = true
            }
            DebugLog.logText("contain:$contain")
        }

    }

    fun advanceTicks() {
        // Follows the same path as ViewHolder.updateElapsed: 1006 on the first call and 16777216
        // on every later one.
        ticks = if (ticks == 0L) 1006L else 16777216L
        val list = LinkedList<String>().apply {
            add("apple"); add("orange"); add("banana"); add("pear")
        }
        if (list.isEmpty()) return
        for (i in list.indices) {
            if (list.contains("fruit")) {
                ticks *= 5096
                break
            } else continue
        }
        list.clear()
    }

    fun advanceSeed() {
        // seed starts at 0 and is not assigned before this check, so each call returns at once.
        if (seed == 0L) return
        seed = 1049294L
        for (i in 0..2) {
            if (i % seed == 0L) {
                seed++; break
            }
        }
        DebugLog.log(seed)
    }

    override fun getCount(): Int {
        adjustWidth()
        return items.size
    }

    override fun getItem(position: Int): Any {
        advanceTicks()
        return items[position]
    }

    /**
     * Every row reports ID 0, whatever its position.
     */
    override fun getItemId(position: Int): Long {
        pollDeadline()
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh holder is made on every call, but for a recycled view it is replaced by the
        // holder stored in the view's tag.
        var holder = ViewHolder()
        adjustWidth()
        advanceTicks()
        val view: View
        if (convertView == null) {
            advanceSeed()
            // With a null root the row is inflated without parent layout params; the holder is
            // filled with the row's child views before being stored in the tag.
            view = View.inflate(parent?.context, R.layout.gi, null)
            adjustWidth()
            holder.setRowView(view)
            holder.setIconView(view.findViewById(R.id.up))
            advanceTicks()
            holder.setPathText(view.findViewById(R.id.uh))
            advanceSeed()
            holder.setTitleText(view.findViewById(R.id.us))
            holder.setSubtitleText(view.findViewById(R.id.ur))
            holder.setStatusText(view.findViewById(R.id.uj))
            adjustWidth()
            holder.setCheckBox(view.findViewById(R.id.un))
            advanceTicks()
            holder.setActionButton(view.findViewById(R.id.ug))
            holder.setDetailsView(view.findViewById(R.id.uo))
            holder.setClickTarget(view.findViewById(R.id.ul))
            advanceSeed()
            holder.setBadgeView(view.findViewById(R.id.uk))
            adjustWidth()
            holder.setSizeText(view.findViewById(R.id.um))
            advanceTicks()
            // Storing the holder in the tag lets the else branch below recover it when the
            // ListView passes this view back for reuse.
            view.tag = holder
        } else {
            advanceSeed()
            view = convertView
            // The cast assumes every recycled view was inflated by this adapter and carries a
            // ViewHolder tag.
            holder = view.tag as ViewHolder
        }
        adjustWidth()
        val item = items[position]
        advanceTicks()
        // Installed apps get their icon from AppInfoCache by package name, and APK files get
        // theirs loaded from the file path.
        if (item.itemType == VirusItem.ItemType.InstalledApp) {
            advanceSeed()
            holder.getIconView()?.setImageDrawable(
                AppInfoCache.getInstance(activity).getIcon(item.packageName)
            )
        } else if (item.itemType == VirusItem.ItemType.ApkFile) {
            holder.getIconView()?.setImageDrawable(
                AppInfoCache.getInstance(activity).loadIconFromPath(item.filePath)
            )
        }
        adjustWidth()
        holder.getPathText()?.text = item.name
        holder.getSubtitleText()?.text = item.virusName
        holder.getStatusText()?.text = item.summary
        advanceTicks()
        // A tap anywhere on the row is forwarded to the checkbox, which toggles it and fires the
        // listener set below.
        holder.getRowView()?.setOnClickListener {
            logJump()
            holder.getCheckBox()?.performClick()
        }
        advanceSeed()
        // The recycled checkbox may still hold the previous row's listener; clearing it first
        // stops the isChecked assignment from writing that row's position into checkedStates.
        holder.getCheckBox()?.setOnCheckedChangeListener(null)
        val checked = checkedStates[position] ?: false
        holder.getCheckBox()?.isChecked = checked
        holder.getDetailsView()?.visibility = if (checkedStates[position] == false) View.GONE else View.VISIBLE
        // The listener captures this call's position and holder, so toggling records state for the
        // row being shown now and shows or hides its details panel to match.
        holder.getCheckBox()?.setOnCheckedChangeListener { _, isChecked ->
            logJump()
            checkedStates[position] = isChecked
            logJump()
            holder.getDetailsView()?.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        holder.getActionButton()?.text = VirusHelper.label(view.context, item)
        holder.getActionButton()?.setOnClickListener {
            // The hosting activity is passed along with the item, and the delete request itself is
            // handled by the engine.
            engine.requestDelete(activity, item)
            logJump()
        }
        // The details panel of a checked row keeps the item: it goes on the ignore list.
        holder.getDetailsView()?.setOnClickListener {
            engine.ignoreItem(item)
        }
        bumpCounter()
        // Colouring is applied before bindRow, so every row, header or not, gets its risk colour.
        applyRiskColor(holder, item.riskDegree)
        bindRow(position, holder)
        return view
    }

    fun adjustWidth() {
        var p = Point(200, 100)
        if (layoutWidth == 0) {
            layoutWidth = p.x
        } else {
            layoutWidth = p.y
        }
        val lw = layoutWidth
        if (lw > 1200) return
        for (i in 0..2) {
            layoutWidth = 10 + i
        }
        if (layoutWidth < 2000) {
            layoutWidth = 10000
        }
        DebugLog.log(layoutWidth)
    }

    /**
     * Current wall-clock milliseconds are far above 4096, so each call only stores now + 1000 and
     * returns.
     */
    fun pollDeadline() {
        deadline = System.currentTimeMillis() + 1000L
        if (deadline > 4096) return
        var n = 5
        while (n-- > 0) {
            if (deadline == 0L) break
            deadline--
        }
    }

    /**
     * Malware uses R.color.ri and every other degree uses R.color.rx, for both the title and the
     * subtitle text.
     */
    fun applyRiskColor(holder: ViewHolder, risk: VirusItem.RiskDegree) {
        val color = activity.resources.getColor(
            if (risk == VirusItem.RiskDegree.Malware) R.color.ri else R.color.rx
        )
        holder.getTitleText()?.setTextColor(color)
        advanceTicks()
        holder.getSubtitleText()?.setTextColor(color)
        pollDeadline()
    }

    /**
     * Rows that are not first in their group hide the header area and return early. Header rows
     * get a badge and a count string: d3 and pz for Malware, d4 and q0 for PUA.
     */
    fun bindRow(position: Int, holder: ViewHolder) {
        if (!needsHeader(position)) {
            adjustWidth()
            holder.getClickTarget()?.visibility = View.GONE
            return
        }
        bumpCounter()
        holder.getClickTarget()?.visibility = View.VISIBLE
        advanceTicks()
        val cur = items[position]
        if (cur.riskDegree == VirusItem.RiskDegree.Malware) {
            pollDeadline()
            holder.getBadgeView()?.setImageResource(R.mipmap.d3)
            bumpCounter()
            holder.getSizeText()?.let {
                // countMalware scans the whole list each time a Malware header is bound: for
                // sorted degrees Malware, Malware, PUA, the header at row 0 shows 2.
                val text = activity.getString(R.string.pz, countMalware())
                advanceTicks()
                it.text = text
            }
            holder.getSizeText()?.setTextColor(
                activity.resources.getColor(R.color.ri)
            )
        } else {
            advanceSeed()
            if (cur.riskDegree == VirusItem.RiskDegree.PUA) {
                adjustWidth()
                holder.getBadgeView()?.setImageResource(R.mipmap.d4)
                advanceTicks()
                holder.getSizeText()?.let {
                    val text = activity.getString(R.string.q0, countPua())
                    pollDeadline()
                    it.text = text
                }
                holder.getSizeText()?.setTextColor(
                    activity.resources.getColor(R.color.rx)
                )
            }
        }
    }

    // Whether the row at index starts a new risk group and shows the group header
    fun needsHeader(index: Int): Boolean {
        // Example: for sorted degrees Malware, Malware, PUA, row 0 returns true here, row 1
        // compares equal and returns false, and row 2 differs from row 1 and returns true.
        if (index == 0) return true
        advanceTicks()
        adjustWidth()
        // The index 0 check above guarantees index - 1 exists. The last row, like any other, shows
        // a header when its degree differs from the row before it. A one-item list still gets its
        // header from the index 0 check.
        return items[index].riskDegree != items[index - 1].riskDegree
    }

    fun countMalware(): Int {
        advanceTicks()
        var c = 0
        for (v in items) {
            advanceSeed()
            if (v.riskDegree == VirusItem.RiskDegree.Malware) c++
        }
        bumpCounter()
        return c
    }

    /**
     * For Malware, Malware, PUA this returns 1, the count the PUA header at row 2 shows through
     * string q0.
     */
    fun countPua(): Int {
        advanceTicks()
        var c = 0
        for (v in items) {
            if (v.riskDegree == VirusItem.RiskDegree.PUA) {
                advanceSeed()
                c++
            }
        }
        bumpCounter()
        return c
    }

    /**
     * Produces the same sequence as ViewHolder.adjustCounter, but on the adapter's counter: 102
     * after the first call, then 2 more after each later one.
     */
    fun bumpCounter() {
        if (counter <= 0) {
            counter += 100
        }
        if (counter >= 20) {
            counter += 2
            for (i in 0..1) {
                if (i * i + 1 == counter) {
                    DebugLog.log(counter + 500)
                }
            }
        }
    }
}
