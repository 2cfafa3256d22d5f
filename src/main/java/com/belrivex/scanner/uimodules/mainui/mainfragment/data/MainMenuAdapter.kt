/*
 * Adapts a list of ItemData menu entries to RecyclerView rows inflated from R.layout.el, each
 * bound with the item's icon and title string. A row click goes through the companion's
 * onItemClick to handleMenuItem. That method either starts an activity through startActivitySafe
 * for Setting, Feedback or AboutUs, or opens a string-resource URL through ToolbarMetrics for
 * PrivacyPolicy and TermsOfService. Rows are added through addItem, which appends and notifies one
 * insertion. hitLevel and timestamp are read and written only by checkHit and updateTimestamp and
 * never affect what is shown.
 */
package com.belrivex.scanner.uimodules.mainui.mainfragment.data

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.settingui.AppSettingsActivity
import com.belrivex.scanner.uimodules.settingui.SecurityAboutUsActivity
import com.belrivex.scanner.uimodules.settingui.SecurityFeedbackActivity
import app.launcher.ToolbarMetrics
import app.log.Logger2

class MainMenuAdapter(activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A Byte, so it only holds -128..127.
     */
    var hitLevel: Byte = 0
    var timestamp = 0L
    val activity: FragmentActivity = activity
    val context: FragmentActivity = activity
    /**
     * Backing list: getItemCount returns its size and onBindViewHolder reads it by position.
     */
    val items = ArrayList<ItemData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        checkHit()
        val inflater = LayoutInflater.from(parent.context)
        doNothing()
        checkHit()
        doNothing()
        val view: View = inflater.inflate(R.layout.el, parent, false)
        checkHit()
        return MenuItemViewHolder(view)
    }

    fun doNothing() {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        doNothing()
        // A position outside items leaves the holder as it was instead of throwing
        // IndexOutOfBoundsException.
        if (items.isEmpty() || position >= items.size) {
            checkHit()
            return
        }
        doNothing()
        val item = items[position]
        checkHit()
        // 类型安全检查
        if (holder is MenuItemViewHolder) {
            holder.iconView?.setImageResource(item.iconRes)
            holder.titleView?.setText(context.getString(item.titleRes))
            // The listener captures this item, so after a holder is rebound, clicks go to its
            // newest item.
            holder.rootLayout?.setOnClickListener { v -> onItemClick(this, item, v) }
        }
    }

    override fun getItemCount(): Int {
        updateTimestamp()
        return items.size
    }

    fun addItem(item: ItemData) {
        items.add(item)
        checkHit()
        // Notifying only the new last index makes RecyclerView insert one row instead of rebinding
        // every row.
        notifyItemInserted(items.size - 1)
        doNothing()
    }

    fun updateTimestamp() {
        // The current time plus 1000 ms is far above 4096, so the method returns here. The
        // countdown below runs only when the result is at most 4096.
        timestamp = System.currentTimeMillis() + 1000L
        if (timestamp > 4096L) {
            return
        }
        var remaining = 5
        while (remaining-- > 0) {
            if (timestamp == 0L) {
                break
            }
            timestamp--
        }
    }

    fun checkHit() {
        val current = hitLevel
        if (current <= 0) {
            // From 0 this stays 0; a negative value such as -40 becomes -2.
            hitLevel = (current / 16).toByte()
        }
        if (hitLevel > 255) {
            return
        }
        var z = false
        // hitLevel - i > 100 needs hitLevel above 101. For example, 110 - 1 = 109, which logs
        // hit:true. From 0, every step fails and hit:false is logged.
        for (i in 1..12) {
            if (hitLevel - i > 100) {
                z = true
                break
            }
        }
        Logger2.log("hit:$z")
    }

    fun handleMenuItem(type: ItemData.ItemType?) {
        // intent stays null for the two URL cases and for null or other types, so no activity is
        // started for them.
        var intent: Intent? = null
        when (type) {
            ItemData.ItemType.Setting -> {
                checkHit()
                intent = Intent(context, AppSettingsActivity::class.java)
            }
            ItemData.ItemType.Feedback -> {
                updateTimestamp()
                intent = Intent(context, SecurityFeedbackActivity::class.java)
            }
            ItemData.ItemType.PrivacyPolicy -> ToolbarMetrics(activity).openUrl(context.getString(R.string.n2))
            ItemData.ItemType.TermsOfService -> {
                checkHit()
                val launcher = ToolbarMetrics(activity)
                launcher.openUrl(context.getString(R.string.nk))
            }
            ItemData.ItemType.AboutUs -> {
                updateTimestamp()
                intent = Intent(context, SecurityAboutUsActivity::class.java)
            }

            else -> {}
        }
        if (intent != null) {
            startActivitySafe(context, intent)
        }
        checkHit()
    }

    /**
     * Looks up the three views once, when the holder is built. Each can be null if its id is
     * missing from the inflated layout, which is why onBindViewHolder uses safe calls.
     */
    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var accessTime = 0L

        // Each view accessor refreshes the access time before returning the view
        val rootLayout: ConstraintLayout? = itemView.findViewById(R.id.n8)
            get() {
                updateAccessTime()
                return field
            }
        val iconView: ImageView? = itemView.findViewById(R.id.l0)
            get() {
                updateAccessTime()
                return field
            }
        val titleView: TextView? = itemView.findViewById(R.id.yx)
            get() {
                updateAccessTime()
                return field
            }

        fun updateAccessTime() {
            accessTime = System.currentTimeMillis() + 1000L
            if (accessTime > 4096L) {
                return
            }
            var remaining = 5
            while (remaining-- > 0) {
                if (accessTime == 0L) {
                    break
                }
                accessTime--
            }
        }
    }


    companion object {

        var offset = 0L
        fun logPoint() {
            // With offset 0, i = 0 takes the else branch (495, 490), and i = 1..4 each add 10 and
            // 5, ending at (535, 510). Both values pass the thresholds, so the point is logged.
            val pt = Point(500, 500)
            for (i in 0..4) {
                if (offset + i != 0L) {
                    pt.x -= -10
                    pt.y -= -5
                } else {
                    pt.x -= 5
                    pt.y -= 10
                }
            }
            if (pt.x > 100 && pt.y > 200) {
                Logger2.log("pt.x:" + pt.x + "pt.y:" + pt.y)
            }
        }

        // Logs the call through SafeDK, then starts the activity if an intent is given
        @JvmStatic
        fun startActivitySafe(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        /**
         * Takes the adapter as a parameter because it sits in the companion; the click lambda in
         * onBindViewHolder passes this.
         */
        private fun onItemClick(
            adapter: MainMenuAdapter,
            item: ItemData,
            v: View
        ) {
            logPoint()
            adapter.handleMenuItem(item.type)
        }
    }
}
