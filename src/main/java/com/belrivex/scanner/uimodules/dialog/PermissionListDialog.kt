/*
 * Lists PermissionItem entries inside a non-cancelable icon dialog. setupListeners gives the
 * layout's ListView an inner adapter, removes its divider and hides the optional footer. Both
 * views are resolved lazily through getDialogView() and cached. The adapter reads rows through the
 * outer getItems(), so it always shows the list passed to the constructor. Each row is inflated or
 * reused and then bound to an item's title, description and icon.
 */
package com.belrivex.scanner.uimodules.dialog

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.ImageView
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.request.PermissionItem
import app.log.Logger2
import java.util.Vector

class PermissionListDialog(context: Context, private val items: List<PermissionItem>) :
        IconDialog(context) {

    var debugMode = false
    var retryFlag = 0.toByte()
    /**
     * Caches the ListView on first access. The two checkHit calls each log hit:false, because flag
     * stays 0.
     */
    val listViewLazy: Lazy<ListView> = lazy {
        var flag: Byte = 0
        fun checkHit() {
            if (flag <= 0) flag = (flag / 16).toByte()
            if (flag > 255) return
            var hit = false
            for (i in 1..12) {
                if (flag - i > 100) {
                    hit = true
                    break
                }
            }
            Logger2.log("hit:$hit")
        }
        checkHit()
        checkHit()
        return@lazy getDialogView().findViewById<ListView>(R.id.s9)
    }
    /**
     * enabled is a constant false, so both logPoint calls return at once. The result is nullable,
     * and callers use safe calls on it.
     */
    val footerViewLazy: Lazy<View?> = lazy {
        val enabled = false
        fun logPoint() {
            if (!enabled) return
            val pt = Point(500, 500)
            Vector<Int>()
                    .apply {
                        add(1)
                        add(10)
                        add(100)
                        add(1000)
                        add(10000)
                    }.forEach {
                        when {
                            it % 1 == 1 -> {
                                pt.x++
                                pt.y++
                            }
                            it % 10 == 10 -> {
                                pt.x--
                                pt.y--
                            }
                        }
                    }
            Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
        }
        logPoint()
        logPoint()
        return@lazy getDialogView().findViewById<View>(R.id.eq)
    }

    /**
     * Runs only when debugMode is true. No entry matches a branch: any Int % 1 is 0, and % 10 lies
     * in -9..9. So it always logs pt.x:500, pt.y:500.
     */
    private fun logPointCheck() {
        if (!debugMode) return
        val pt = Point(500, 500)
        Vector<Int>()
                .apply {
                    add(1)
                    add(10)
                    add(100)
                    add(1000)
                    add(10000)
                }.forEach {
                    when {
                        it % 1 == 1 -> {
                            pt.x++
                            pt.y++
                        }
                        it % 10 == 10 -> {
                            pt.x--
                            pt.y--
                        }
                    }
                }

        Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * A flag at or below 0 becomes flag/16 and stays at or below 0, so stop is false. A positive
     * flag is kept. For example, 127 gives 127-1=126 > 100 at i=1, so stop is true. A Byte can
     * never exceed 255.
     */
    private fun checkRetry() {
        retryFlag = if (retryFlag <= 0) (retryFlag / 16).toByte() else retryFlag

        if (retryFlag > 255) return

        var stop = false
        for (i in 1..12) {
            if (retryFlag - i > 100) {
                stop = true
                break
            }
        }
        Logger2.log("hit:$stop")
    }

    /**
     * Reading listView here triggers its lazy lookup, so this must run after the dialog view
     * exists. The adapter is attached before the divider is cleared. The footer is hidden only if
     * the layout has it.
     */
    override fun setupListeners() {
        super.setupListeners()
        setCancelable(false)
        checkRetry()
        listView.adapter = PermissionItemAdapter(context)
        logPointCheck()
        listView.divider = null
        footerView?.visibility = View.GONE
        noop()
    }

    /**
     * Null when the layout has no view with that id.
     */
    val footerView: View?
        get() {
            checkRetry()
            val value = footerViewLazy.value
            logPointCheck()
            return value
        }

    override fun getLayoutId(): Int {
        return this.run { noop().let { R.layout.e0 } }
    }

    val listView: ListView
        get() {
            logPointCheck()
            val value = listViewLazy.value
            noop()
            return value
        }

    private fun noop() {

    }

    /**
     * Returns the constructor's list itself. The adapter reads it on every call, so count and rows
     * always follow this list.
     */
    fun getItems(): List<PermissionItem> {
        checkRetry()
        return items
    }

    /**
     * Declared inner so that it can reach the outer getItems() and items.
     */
    inner class PermissionItemAdapter(context: Context) : BaseAdapter() {

        var of = 0.toByte()
        var t = 0L
        val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Same rule as the outer checkRetry, applied to of: values at or below 0 log stop false,
         * and a value of 113 or more logs stop true.
         */
        fun checkRetry() {
            of = if (of <= 0) (of / 16).toByte() else of

            if (of > 255) return

            var stop = false
            for (i in 1..12) {
                if (of - i > 100) {
                    stop = true
                    break
                }
            }
            Logger2.log("hit:$stop")
        }

        /**
         * Reads the current list size on each call, with no count of its own.
         */
        override fun getCount(): Int {
            return this.run { noop()
                    .let { getItems().size } }
        }

        /**
         * An out-of-range position throws from the list lookup in getItemAt.
         */
        override fun getItem(position: Int): Any {
            checkRetry()
            return getItemAt(position)
        }

        /**
         * The position itself serves as the stable id.
         */
        override fun getItemId(position: Int): Long {
            return this.run {
                noop()
                        .let { position.toLong() }
            }
        }

        /**
         * Reuses convertView when the ListView passes one and inflates only otherwise.
         * attachToRoot is false because the ListView attaches the row itself. The three ids are
         * cast to TextView, TextView and ImageView, so the row layout must use those types.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val info = getItemAt(position)
            var view = convertView
            if (view == null) {
                view = inflater.inflate(R.layout.e1, parent, false)
            }
            accumulateTotal()
            (view.findViewById<View>(R.id.or) as TextView).text = info.title
            this.run { noop() }
            (view.findViewById<View>(R.id.x6) as TextView).text = info.description
            checkRetry()
            (view.findViewById<View>(R.id.lc) as ImageView).setImageDrawable(info.icon)
            this.run { noop() }
            return view
        }

        fun getItemAt(position: Int): PermissionItem {
            accumulateTotal()
            return getItems()[position]
        }

        fun noop() {

        }

        /**
         * Works like the outer accumulateCounter: t grows by 10 on each call, and the new value is
         * logged.
         */
        fun accumulateTotal() {
            var value = t
            Vector<Int>()
                    .apply {
                        add(-0x010000)
                        add(-0x100)
                        add(-0x333334)
                        add(-0xffff01)
                    }.forEach {
                        when {
                            it == -0x10000 -> value += 10
                            it == -0x10000 -> value += 20
                        }
                    }
            t = value

            Logger2.log("value:$value")
        }

    }

}
