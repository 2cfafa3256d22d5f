/*
 * Collects the findings of one Wi-Fi check run and shows each WifiConnection as a two-line row.
 * addConnection, notifyScanComplete and refresh each change the adapter's state and then call
 * notifyDataSetChanged, so the list redraws at once. getLevel counts the unsafe findings, and
 * isEnabled answers true only once the run is marked complete. Call refresh before a new run so
 * that old findings and the complete flag are cleared.
 */
package com.belrivex.scanner.uimodules.wifi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belrivex.scanner.R
import wificlient.WifiConnection

/**
 * The findings of one Wi-Fi check, one row per check. The level is the number of failed checks.
 */
class WifiAdapter(private val context: Context) : BaseAdapter() {
    private val connections = ArrayList<WifiConnection>()
    /**
     * Stays false until notifyScanComplete is called, so a run still in progress with no failures
     * yet does not read as safe.
     */
    private var complete = false

    fun addConnection(connection: WifiConnection) {
        connections.add(connection)
        notifyDataSetChanged()
    }

    fun notifyScanComplete() {
        complete = true
        notifyDataSetChanged()
    }

    /** Whether the finished check found the network safe: no check failed. */
    fun isEnabled(): Boolean = complete && getLevel() == 0

    /**
     * Counts the rows whose check failed. For example, three findings with one unsafe give 1, and
     * an empty list gives 0.
     */
    fun getLevel(): Int = connections.count { !it.safe }

    /** Clears the findings before a new check run. */
    fun refresh() {
        connections.clear()
        complete = false
        notifyDataSetChanged()
    }

    override fun getCount(): Int = connections.size

    override fun getItem(position: Int): Any = connections[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when the list passes one in; otherwise it inflates the platform
        // two-line layout without attaching it to the parent.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        val item = connections[position]
        view.findViewById<TextView>(android.R.id.text1).text = context.getString(
            when (item.check) {
                WifiConnection.Check.Encryption -> R.string.wifi_check_encryption
                WifiConnection.Check.CaptivePortal -> R.string.wifi_check_captive
                else -> R.string.wifi_check_metered
            }
        )
        val verdict = context.getString(if (item.safe) R.string.wifi_check_safe else R.string.wifi_check_risk)
        // Encryption rows show the verdict together with the security type's name. Metered rows
        // show whether the network is metered, not the verdict. All other rows show only the
        // verdict.
        view.findViewById<TextView>(android.R.id.text2).text = when (item.check) {
            WifiConnection.Check.Encryption ->
                context.getString(R.string.wifi_check_security, verdict, item.security.name)
            WifiConnection.Check.Metered ->
                context.getString(if (item.found) R.string.wifi_metered_yes else R.string.wifi_metered_no)
            else -> verdict
        }
        return view
    }
}
