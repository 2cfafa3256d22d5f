/*
 * Builds the main page's function entries as plain views: each id from loadFunctionIds becomes a
 * horizontal row holding a title and a hidden red dot. Each dot is kept in a map by id so later
 * red-dot decisions can reach it. The parent presenter drives the order of calls: update refreshes
 * its state and then rebuilds the rows, refreshView hides every dot, and applyRedDot shows or
 * hides one dot per card.
 */
package app.functions

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import app.sollefen.ui.SolleFenCard
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId

/**
 * The entry grid of the main page: one entry per function of the host's function list, drawn
 * into the host's target view, each with a red dot that [showEntries] decides. A tap opens the
 * function through the launcher.
 */
class FunctionEntryGrid(host: app.main.MainScreenHost) : FuncListPresenter(host) {

    /**
     * Holds only the dots of the rows currently in the grid; initViews clears it on every rebuild,
     * so no view that has left the grid is updated.
     */
    private val dots = HashMap<SFunctionId, View>()

    /**
     * The parent's function list is used when there is one, otherwise the host's function manager.
     */
    override fun loadFunctionIds(): List<SFunctionId>? =
        (getParent() ?: activity.functionsManager()).getFunctionIds().toList()

    override fun prepareData() {
    }

    override fun initViews() {
        val grid = activity.getTargetView() as? ViewGroup ?: return
        // The rebuild is skipped only when updateFunctionIds() returns false and the grid already
        // has one child per id, so the existing dots keep their visibility.
        if (!updateFunctionIds() && grid.childCount == getFunctionIds().size) {
            return
        }
        grid.removeAllViews()
        dots.clear()
        val context = activity.context
        val density = context.resources.displayMetrics.density
        for (id in getFunctionIds()) {
            val entry = LinearLayout(context)
            entry.orientation = LinearLayout.HORIZONTAL
            entry.gravity = Gravity.CENTER_VERTICAL
            // Sizes are dp times density; at density 2.0 the padding is 24 px, the dot 16 px
            // square and its margin 8 px.
            val pad = (12 * density).toInt()
            entry.setPadding(pad, pad, pad, pad)
            val title = TextView(context)
            title.text = context.getString(titleOf(id))
            entry.addView(title)
            val dot = View(context)
            val size = (8 * density).toInt()
            val params = LinearLayout.LayoutParams(size, size)
            params.marginStart = (4 * density).toInt()
            dot.layoutParams = params
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.RED)
            }
            // Dots start hidden; only applyRedDot shows them.
            dot.visibility = View.GONE
            entry.addView(dot)
            entry.setOnClickListener {
                val param = CallParam(id).setSource(FromSource.MainPageHomeTop)
                ToolbarMetrics(activity.fragmentActivity()).checkFragmentAndRun(param)
            }
            grid.addView(entry)
            dots[id] = dot
        }
    }

    override fun update() {
        // The parent updates first, so initViews sees the refreshed ids.
        super.update()
        initViews()
    }

    override fun refreshView() {
        for (dot in dots.values) {
            dot.visibility = View.GONE
        }
    }

    override fun applyRedDot(card: SolleFenCard, show: Boolean) {
        // Cards whose function has no row here are ignored.
        dots[card.functionId]?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Whether the entry of id shows its red dot. */
    fun isRedDotShown(id: SFunctionId): Boolean = dots[id]?.visibility == View.VISIBLE

    /**
     * Ids without their own string fall back to the generic title.
     */
    private fun titleOf(id: SFunctionId): Int = when (id) {
        SFunctionId.VirusQuick -> R.string.screens_func_virus_quick
        SFunctionId.VirusFull -> R.string.screens_func_virus_full
        SFunctionId.TrashClean -> R.string.screens_func_trash
        SFunctionId.WifiSecurity -> R.string.screens_func_wifi
        SFunctionId.GalreRa -> R.string.screens_func_notification
        else -> R.string.screens_func_other
    }
}
