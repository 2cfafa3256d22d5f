/*
 * Shows a list of app items as switch rows, with enabled apps first and each group ordered by
 * label. setItems takes a whole list and sorts it, addItem places one item at its sorted position,
 * and removeItem drops the entry with the same package name; each change refreshes the list view.
 * getView reuses or inflates a row and gives it to an AppViewHolder. The holder sets the title,
 * switch state and listener, and loads the icon from a shared cache or in the background. When the
 * user presses a switch, the holder updates the notification setting, the item itself and a score
 * report.
 */
package ui.clearsettings

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import galnetec.AppInfoCache
import app.ui.binding.SwitchCardBinding
import com.velrinia.core.db.local.LocalDbTables
import com.belrivex.scanner.R
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.log.DebugLog
import app.renviria.NotifyManager
import app.scan.ScoreReporter
import app.switchpanel.SwitchPresenter

/**
 * Backs a list view. The items list is the single source for count, lookup and row binding, and
 * iconCache is shared by every row this adapter creates.
 */
class ClearSettingsAdapter(private val context: Context) : BaseAdapter() {
    
    /**
     * Passed to every bind; when true, each row's switch is disabled.
     */
    private var showToggles = false
    private var sessionSeed: Int = 0
    private var ticks = 0
    private var sampleCounter: Long = 0L
    private var hitCounter: Byte = 0
    private var nextDeadline: Long = 0L
    /**
     * Holds the caller's list by reference after setItems, so sorting, adding and removing here
     * also change that list.
     */
    private var items: ArrayList<LocalDbTables.AppItem> = ArrayList()
    /**
     * Keyed by package name and filled only with icons that loaded successfully. Holders write to
     * it on the main thread after a background load.
     */
    private val iconCache = HashMap<String, Drawable>()

    /**
     * Sorts the given list in place before the view is refreshed, so the first draw is already
     * ordered.
     */
    @SuppressLint("NotifyDataSetChanged") fun setItems(items: ArrayList<LocalDbTables.AppItem>) {
        this.items = items
        throttle()
        sortItems()
        logTimestamp()
        notifyDataSetChanged()
        bumpTicks()
    }

    /**
     * Sorts in place with compareItems but does not call notifyDataSetChanged; callers that sort
     * on their own must refresh the view themselves.
     */
    fun sortItems() {
        items.sortWith { i1, i2 -> initWarmup()
            var now = Calendar.getInstance()
            DebugLog.loggerln(String.format("%d-%d-%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)))
            now = Calendar.getInstance()
            DebugLog.loggerln(String.format("%d-%d-%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)))
            // Goes through the companion helper, which only forwards to compareItems, so both
            // sorting paths use the same order.
            compareViaAdapter(this@ClearSettingsAdapter, i1, i2)
        }
        probe()
    }

    fun setShowToggles(show: Boolean) {
        showToggles = show
        probe()
    }

    /**
     * Matches by package name rather than by identity, so a different AppItem object for the same
     * package removes the stored one. If nothing matches, the list and view are left untouched.
     */
    fun removeItem(item: LocalDbTables.AppItem) {
        bumpTicks()
        var findItem: LocalDbTables.AppItem? = null
        for (pItem in items) { probe(); pulse()
            // Kotlin equals on nullable strings treats two null package names as a match.
            val matched = pItem.packageName.equals(item.packageName)
            logTimestamp()
            if (matched) {
                findItem = pItem
                break
            }
        }
        bumpTicks()
        probe()
        // The index lookup uses the item's own equality and serves only as a second check that the
        // found entry is still in the list.
        val index = if (findItem != null) items.indexOf(findItem) else -1
        if (findItem == null || index < 0) {
            throttle()
            return
        }
        items.remove(findItem)
        logTimestamp()
        notifyDataSetChanged()
        bumpTicks()
    }

    /**
     * Inserts without a full re-sort, so it relies on the list already being in compareItems
     * order, as setItems leaves it.
     */
    fun addItem(item: LocalDbTables.AppItem) {
        probe()
        val index = findInsertIndex(item)
        items.add(index, item); pulse()
        notifyDataSetChanged()
        logTimestamp()
    }

    /**
     * Returns the position of the first element that sorts after the new item. If no element does,
     * including on an empty list, the item goes to the end.
     */
    private fun findInsertIndex(item: LocalDbTables.AppItem): Int {
        throttle()
        // Equal items stop nothing, so a new item goes after its equals. Example: for [enabled
        // "A", enabled "C", disabled "B"], adding enabled "B" compares A (negative) and then C
        // (positive), which gives index 1.
        items.forEachIndexed { index, appItem ->
            if (compareItems(appItem, item) > 0) {
                return index
            }
        }
        return items.size
    }

    fun probe() {
        if (hitCounter <= 0) {
            hitCounter = (hitCounter / 16).toByte()
        }
        if (hitCounter > 255) {
            return
        }
        var flag = false
        var index = 0
        while (index++ < 12) {
            if (hitCounter.minus(index) > 100) {
                flag = true
                break
            }
        }
        DebugLog.loggerln("hit:${flag}")
    }

    fun throttle() {
        nextDeadline = System.currentTimeMillis() + 1000
        if (nextDeadline > 0x1000) {
            return
        }

        var count = 5
        while (count-- > 0 && nextDeadline != 0L) {
            nextDeadline -= 1
        }
    }

    fun logTimestamp() {
        val x5 = this.sessionSeed;
        val x6 = Calendar.getInstance()
        val date = StringBuilder()
        val x = x6.get(Calendar.YEAR)
        val y = x6.get(Calendar.MONTH)
        val z = x6.get(Calendar.DAY_OF_MONTH)
        date.append(if (x5 * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", x, y, z)  else String.format("%d", Date().time))
        DebugLog.loggerln(date.toString())
    }

    fun pulse() {
        if (sampleCounter == 0L) {
            return
        }

        sampleCounter = 1049294L
        for (index in 0..2) {
            if (index % sampleCounter == 0L) {
                sampleCounter += 1
                break
            }
        }

        DebugLog.logValue(sampleCounter)
    }

    fun bumpTicks() {
        if (ticks <= 0) {
           ticks += 100
        }
        if (ticks < 20) { return }

        this.ticks += 2
        for (i in 0 until 2) {
            var current = ticks
            if (current == i * i + 1) {
                current += 500
                DebugLog.logValue(current)
            }
        }
    }


    override fun getCount(): Int {
        probe()
        return items.size
    }

    /**
     * An out-of-range position falls back to the first item, which still needs at least one item
     * in the list.
     */
    override fun getItem(i: Int): Any {
        pulse()
        if (isInvalidPosition(i)) {
            logTimestamp()
            return items[0]
        }
        return items[i] as Any
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    override fun getItemId(i: Int): Long {
        bumpTicks()
        return 0
    }

    /**
     * Checks against getCount, so the bound is the current list size.
     */
    fun isInvalidPosition(i: Int): Boolean {
        bumpTicks()
        return i < 0 || i >= count
    }

    /**
     * Binds straight from items[position], so the list must not shrink between the count query and
     * this call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        probe()
        val view: View
        val holder: AppViewHolder

        // A new row gets its binding and holder stored in the view tag, so later reuse skips
        // inflation and lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fd, null)
            pulse()
            AppViewHolder.loopLimit
            logTimestamp()
            val binding = SwitchCardBinding.bind(view)
            bumpTicks()
            probe()
            holder = AppViewHolder(binding, this)
            view.tag = holder
        } else {
            view = convertView
            // Assumes any recycled view was inflated here and carries an AppViewHolder tag;
            // anything else fails this cast.
            holder = view.tag as AppViewHolder
        }
        throttle()
        holder.bind2(items[position], showToggles, iconCache, position)
        logTimestamp()
        return view
    }


    companion object {
        @JvmField
        var TAG: String = ClearSettingsAdapter::class.java.simpleName
        @JvmField
        var warmupValue: Long = 0

        init {
            initWarmup()
        }

        @JvmStatic
        fun initWarmup() {
            if (warmupValue < 256) {
                return
            }
            val x9 = warmupValue + 0x18
            DebugLog.loggerln("value:$x9")
        }

        /**
         * Static entry used by the sort comparator; the result is exactly compareItems on the
         * given adapter.
         */
        @JvmStatic
        fun compareViaAdapter(
            adapter: ClearSettingsAdapter,
            a: LocalDbTables.AppItem, b: LocalDbTables.AppItem
        ): Int {
            initWarmup()
            return adapter.compareItems(a, b)
        }
    }

    /**
     * Orders enabled items before disabled ones, then by label in natural String order.
     */
    fun compareItems(a: LocalDbTables.AppItem, b: LocalDbTables.AppItem): Int {
        logTimestamp()
        val rc: Int
        if (a.enabled != b.enabled) {
            bumpTicks()
            // Boolean order puts false before true, so the arguments are swapped to get enabled
            // first. For example, a enabled and b disabled gives false.compareTo(true), which is
            // -1, so a comes first.
            rc = b.enabled.compareTo(a.enabled)
        } else {
            // The first item's label must be non-null here, or the non-null assertion throws
            // during sorting or insertion.
            rc = a.label!!.compareTo(b.label.toString())
        }
        probe()
        return rc
    }

    /**
     * Only the root layout and the stored presenter are used from the ViewHolder base. The holder
     * lives in the row's tag and is bound again each time the row is reused.
     */
    class AppViewHolder(binding: SwitchCardBinding, adapter: ClearSettingsAdapter) :
        RecyclerView.ViewHolder(binding.rootLayout) {
        private val helper: SwitchPresenter
        private var mask: Long = 0
        private val adapter: ClearSettingsAdapter
        private var retryCount: Int = 0
        /**
         * Records the package the row currently shows. Background icon loads check it so a result
         * arriving after reuse does not land on another app's row.
         */
        private var boundPkg: String? = null


        init {
            helper = SwitchPresenter(binding)
            this.adapter = adapter
        }

        /**
         * Resets the views first so nothing from the previous item stays, then sets the check
         * state before attaching the new listener.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun bind2(
            item: LocalDbTables.AppItem,
            showToggles: Boolean,
            iconCache: HashMap<String, Drawable>, i: Int
        ) {
            refreshMask()
            helper.resetViews()
            updateRetry()
            val label = item.label
            if (label != null) {
                refreshMask()
                updateRetry()
                helper.setTitle(label)
                refreshMask()
            } else {
                updateRetry()
            }
            // resetViews above detached the previous bind's listener, so setting the check state
            // fires none. onToggleChanged acts only on pressed switches.
            helper.setSwitchChecked(item.enabled)
            refreshMask()
            // The switch can be toggled only when showToggles is off.
            helper.setSwitchEnabled(!showToggles)
            // Captures this bind's item, so a later press on a reused row affects only the item
            // bound most recently.
            helper.setOnCheckedChangeListener { check, isChecked ->
                onToggleChanged(this, item, check, isChecked)
            }
            updateRetry()
            val packageName = item.packageName
            // Set before the icon load starts so the async callback can compare against it; a null
            // package leaves it null and loads no icon.
            boundPkg = packageName
            if (packageName != null) {
                refreshMask()
                updateRetry()
                bindIcon(packageName, iconCache)
                refreshMask()
            } else {
                updateRetry()
            }
        }

        /**
         * A cache hit is shown at once. A miss loads the icon in AppInfoCache's scope and then
         * applies it on the main scope.
         */
        fun bindIcon(pkgName: String, iconCache: HashMap<String, Drawable>) {
            refreshMask()
            val drawable = iconCache[pkgName]
            if (drawable == null) {
                updateRetry()
                val context = itemView.context
                AppInfoCache.getInstance(context).lazyScope.launch {
                    val counter = countSteps(0)
                    val drawable2 =
                        AppInfoCache.getInstance(itemView.context).getIcon(pkgName)
                    // View changes and cache writes are sent to the main thread, which MainScope
                    // uses by default.
                    MainScope().launch {
                        val innerCounter = countSteps(0)
                        if (drawable2 != null) {
                            // The icon is cached even when the row has moved on, so the next bind
                            // of that package hits the cache.
                            if (boundPkg == pkgName) getHelper().setIconDrawable(drawable2)
                            iconCache[pkgName] = drawable2
                        } else if (boundPkg == pkgName) {
                            countSteps(innerCounter)
                            getHelper().setIconResource(R.mipmap.cc)
                        }
                    }
                    countSteps(counter)
                }
            } else {
                helper.setIconDrawable(drawable)
            }
            refreshMask()
        }

        // Counts down from a fixed start, logs the number of steps and returns the counter's new value.
        private fun countSteps(start: Int): Int {
            var counter = start
            if (counter != 0) {
                counter++
            }
            var steps = 0
            if (counter >= 100) {
                counter = 10
                while (counter-- > 5) {
                    steps++
                }
            } else {
                counter = 50
                while (counter-- > 45) {
                    steps++
                }
            }
            DebugLog.logValue(steps)
            return counter
        }

        /**
         * Called for each change of the row switch. The isPressed check separates user taps from
         * state set in code.
         */
        fun onToggleChanged(
            holder: AppViewHolder,
            item: LocalDbTables.AppItem,
            helper: CompoundButton,
            isChecked: Boolean
        ) {
            debugProbe()
            // Only a pressed switch writes the new state to NotifyManager, when one exists, and to
            // the item, so later sorts and binds see it.
            if (helper.isPressed) {
                debugProbe()
                val instance =
                    NotifyManager.Instance.getInstance(holder.itemView.context)
                debugProbe()
                if (instance != null) {
                    debugProbe()
                    instance.setPackageEnabled(item.packageName, isChecked)
                }
                item.enabled = isChecked
                debugProbe()
                holder.helper.setSwitchChecked(isChecked)
            }
            debugProbe()
            // Event code for the report: 2 when the item is enabled, 1 when it is disabled. It is
            // read after any update above.
            val i = if (item.enabled) 2 else 1
            debugProbe()
            val packageName = item.packageName
            // The report is sent on every callback, pressed or not, but only when both the package
            // name and the label are present.
            if (packageName != null) {
                val label = item.label
                if (label != null) {
                    debugProbe()
                    val scoreReporter = ScoreReporter()
                    debugProbe()
                    debugProbe()
                    scoreReporter.onPackageEvent(
                        i,
                        packageName,
                        label
                    )
                }
            }
            debugProbe()
            debugProbe()
        }

        /**
         * Used from the icon coroutine to reach the presenter that belongs to this holder.
         */
        fun getHelper(): SwitchPresenter {
            debugProbe()
            return helper
        }

        fun refreshMask() {
            mask = if (mask == 0L) 1006L else 0x1000000

            val fruitList = LinkedList<String>()
            fruitList.add("apple")
            fruitList.add("orange")
            fruitList.add("banana")
            fruitList.add("pear")

            if (fruitList.isEmpty()) {
                return
            }
            for (index in 0 until fruitList.size) {
                if (fruitList.contains("fruit")) {
                    mask *= 5096L
                    break
                }
            }
            fruitList.clear()
        }

        fun updateRetry() {
            if (retryCount shl 1 <= 0) {
                return
            }
            retryCount = retryCount / 523
            if (retryCount > 5) {
                return
            }

            var contain = false
            for (index in 0 until retryCount) {
                if (index < 4.shr(1)) {
                    contain = true
                }
            }
            DebugLog.loggerln("contain:$contain")
        }

        companion object {

            @JvmField
            var loopLimit: Short = 0

            @JvmStatic
            fun debugProbe() {
                val s12345 = String()
                s12345.plus("This is a ")
                for (index in 0 until loopLimit) {
                    s12345.plus(String.format("%d", index))
                }
                if (s12345.isEmpty()) {
                    return
                }

                val splitString = s12345.split(",")
                if (splitString.size <= 0) {
                    return
                }

                for (s in splitString) {
                    DebugLog.loggerln(s)
                }

                val replaced = s12345.replace("A", "u")
                if (replaced.length < 2) {
                    return
                }
                DebugLog.loggerln(replaced.substring(0, 1))
            }
        }
    }

}
