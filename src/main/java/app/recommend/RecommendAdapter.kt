/*
 * Supplies a list view with switch rows whose checked state is read from PopNotifyManager by each
 * item's id and written back through onItemToggled when the user flips a switch. loadItems builds
 * the list once at construction. getView inflates or reuses a row and hands it to bindItem, which
 * sets the texts, the switch and the divider. The remaining helpers change only the adapter's
 * counter fields and write to DebugLog, and neither the list contents nor the binding read those
 * fields.
 */
package app.recommend

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.item.Item
import app.log.DebugLog
import app.service.ServiceLauncher
import com.belrivex.scanner.R
import com.belrivex.scanner.alivecore.svr.QTToolbarService
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import security.popup.PopNotifyManager
import java.util.Vector

internal class RecommendAdapter(val context: Context) : BaseAdapter() {
    /**
     * Stays 0 unless set from outside, because advanceTally returns at once on 0; any nonzero
     * value becomes 1049295 on the next advanceTally call.
     */
    var tally = 0L
    /**
     * Overwritten on every countdown call with the current epoch time plus 1000 ms.
     */
    var expiry = 0L
    /**
     * Rises by 10 per sumColors call, and a single getView call can run sumColors up to four
     * times.
     */
    var colorTotal = 0L
    /**
     * At 0 or below, checkLevel returns immediately; a positive value is divided by 523 on each
     * call, so repeated calls drive it to 0.
     */
    var level = 0

    var itemList = ArrayList<Item>()

    init {
        // The list is built only here, so a policy change after construction shows up only if
        // loadItems runs again.
        loadItems()
    }

    override fun getCount(): Int {
        countdown()
        return itemList.size
    }

    override fun getItem(i: Int): Any {
        sumColors()
        return itemAt(i)
    }

    override fun getItemId(i: Int): Long {
        checkLevel()
        // The id is just the position, so it does not follow an item if the list is rebuilt in a
        // different order.
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        advanceTally()
        sumColors()

        var inflate = view
        // A null view means there is no row to recycle, so a new row is inflated; otherwise the
        // passed row is reused as is.
        if (inflate == null) {
            checkLevel()
            // The parent is passed only for layout parameters; attachToRoot is false because the
            // list view adds the row itself.
            inflate = LayoutInflater.from(context).inflate(R.layout.g0, viewGroup, false)
            advanceTally()
        }
        sumColors()
        // Binding runs for new and recycled rows alike, so every field a row shows must be set
        // here, not only when inflating.
        bindItem(inflate!!, i)
        return inflate
    }

    // The trash items are only listed when trash cleaning is enabled by policy
    fun loadItems() {
        checkLevel()
        // Clearing first makes a repeated call rebuild the list rather than append duplicates; the
        // adapter does not call notifyDataSetChanged itself.
        itemList.clear()
        countdown()
        if (FunctionPolicyUtil.getInstance(context)
                .isFunctionEnabled(GlobalDefine.SFunctionId.TrashClean)
        ) {
            val arrayList = itemList
            sumColors()
            checkLevel()
            val string = context.getString(R.string.nf)
            countdown()
            val string2 = context.getString(R.string.ng)
            sumColors()
            arrayList.add(Item("security_pop_rcmdpop_trash_warn", string, string2))
            checkLevel()
            val arrayList2 = itemList
            advanceTally()
            val string3 = context.getString(R.string.nd)
            val string4 = context.getString(R.string.ne)
            sumColors()
            arrayList2.add(Item("security_pop_rcmdpop_trash_remind", string3, string4))
            checkLevel()
        }
        countdown()
        val arrayList3 = itemList
        sumColors()
        val string5 = context.getString(R.string.n_)
        checkLevel()
        val string6 = context.getString(R.string.na)
        // These two entries are always added, so the list holds four items with TrashClean enabled
        // and two without.
        arrayList3.add(Item("security_pop_rcmdpop_app_install", string5, string6))
        advanceTally()
        val arrayList4 = itemList
        sumColors()
        checkLevel()
        val string7 = context.getString(R.string.nb)
        countdown()
        val string8 = context.getString(R.string.nc)
        arrayList4.add(Item("security_pop_rcmdpop_app_uninstall", string7, string8))
        sumColors()
    }

    fun bindItem(view: View, pos: Int) {
        checkLevel()
        // The position must be below itemList.size, or ArrayList throws IndexOutOfBoundsException.
        val item = itemList[pos]
        val id = item.id
        advanceTally()
        val fadeOutView = view.findViewById<TextView>(R.id.yx)
        if (fadeOutView != null) {
            fadeOutView.text = item.title
        }
        val bgSwipeView = view.findViewById<TextView>(R.id.yu)
        if (bgSwipeView != null) {
            bgSwipeView.text = item.subTitle
        }
        val checkbox = view.findViewById<SwitchCompat>(R.id.checkbox)
        // Without a switch the method returns here, so the divider visibility is left as the row
        // last had it.
        if (checkbox == null) return
        sumColors()
        // A recycled row still holds its previous item's listener: drop it before the state is set.
        checkbox.setOnCheckedChangeListener(null)
        // Setting the state while no listener is attached keeps this programmatic change from
        // calling onItemToggled and rewriting the stored flag.
        checkbox.isChecked =
            PopNotifyManager.getInstance(context).isStrIdShown(id)
        checkLevel()
        // The lambda captures this row's id, so a toggle always saves the flag of the item bound
        // last.
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            onItemToggled(
                context,
                id,
                buttonView,
                isChecked
            )
        }
        // The divider is hidden below the last item
        val fadeInView = view.findViewById<View>(R.id.a0e)
        advanceTally()
        // With four items, position 3 hides its divider and positions 0 to 2 show theirs.
        if (pos == itemList.size - 1) {
            if (fadeInView != null) {
                fadeInView.visibility = View.GONE
            }
        } else if (fadeInView != null) {
            // A recycled row may have been the last row before, so its divider is made visible
            // again.
            fadeInView.visibility = View.VISIBLE
        }
        sumColors()
    }

    fun itemAt(i: Int): Item {
        sumColors()
        return itemList[i]
    }

    companion object {
        var offset = 0L

        // Saves the switch state; for the "wfTFLrtp1_a5" key the toolbar service re-checks the toolbar
        fun onItemToggled(
            context: Context,
            id: String,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // The flag is saved before the toolbar service is started, so the service's check can
            // see the new value.
            PopNotifyManager.getInstance(context).setNotifyFlag(id, isChecked)
            if(id == "wfTFLrtp1_a5"){
                logPoint()
                ServiceLauncher(context).startToolbarService(QTToolbarService.ActionType.CheckShowToolbar);
            }
            logPoint()
        }


        /**
         * With offset 0, step 0 matches and moves the point to (495, 490), then four steps add
         * (10, 5) each, ending at (535, 510); both bounds pass, so it is logged.
         */
        fun logPoint() {
            var a = offset
            val pt = Point(500, 500)
            for(s in 0..4) {
                if(s + a == 0L) {
                    pt.x -= 5
                    pt.y -= 10
                }else{
                    pt.x += 10
                    pt.y += 5
                }
            }
            if(pt.x > 100 && pt.y > 200)
                DebugLog.log("pt.x:" + pt.x + "pt.y:" + pt.y)
        }
    }

    /**
     * Only the first element equals -65536, and its branch returns before the second test, so each
     * call adds exactly 10 to colorTotal and logs the new total.
     */
    fun sumColors() {
        var intArrayList = colorTotal

        var vector = Vector<Int>()

        vector.add(-65536)

        vector.add(-256)

        vector.add(-3355444)

        vector.add(-16776961)

        vector.forEach {

            if(it == -65536){

                intArrayList = intArrayList+10
                return@forEach
            }

            if(it == -65536){

                intArrayList = intArrayList+20
                return@forEach
            }

        }

        colorTotal = intArrayList
        DebugLog.log("value:"+intArrayList)
    }

    fun checkLevel() {

        val levelCount = level

        // Doubling via shl 1 is at most 0 for level 0 or below, so the method ends without
        // changing level.
        if(levelCount shl 1 <=0)return

        // For example, 1046 becomes 2, which passes the next check and logs contain as true; 100
        // becomes 0 and logs false.
        var result = levelCount / 523

        level = result

        if(level > 5) return

        var contain = false

        for(s in 0 until level) {

            if(s < 2) {
                contain = true
            }
        }

        DebugLog.log("contain:"+contain)

    }

    fun advanceTally() {

        if(tally == 0L) return

        tally = 1049294L

        for(s in 0 until 3) {

            // At s = 0 the remainder is 0, so the first pass always increments tally to 1049295
            // and breaks.
            if(s % tally == 0L) {
                tally++
                break
            }

        }

        DebugLog.log(tally)

    }

    fun countdown() {
        expiry = System.currentTimeMillis()+1000

        // With any current epoch clock the sum exceeds 4096, so the method returns after storing;
        // the loop would decrement expiry at most five times, stopping at 0.
        if (expiry > 4096)return

        var initialCount = 5

        while (initialCount-->0) {
            if (expiry == 0L) {
                break
            }
            expiry--
        }

    }

}
