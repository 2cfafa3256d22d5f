/*
 * Shows Wi-Fi state as an icon, label and button, and hands off to WifiActivity once Wi-Fi is
 * connected. onCreateView inflates the binding and wires the button, then onResume and each
 * settings result re-read the state through WifiHelper.instance in updateStatus. A click either
 * forwards a connection to the activity or opens Wi-Fi settings through a launcher whose result
 * schedules a refresh on TaskScheduler. logPoint, logHit, logSum and computeSwim write to the log
 * and do not change what is shown.
 */
package com.belrivex.scanner.uimodules.wifi

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.ScanResultFragment
import app.concurrent.TaskScheduler
import app.ui.binding.ButtonRowBinding
import app.log.Logger2
import java.util.Vector

class WifiStatusFragment : ScanResultFragment() {

    /**
     * Assigned in onCreateView; updateStatus and bindListeners read it, so they must not run
     * before the view exists.
     */
    lateinit var binding: ButtonRowBinding
    private var valueMap: MutableMap<Int, Int> = HashMap()
    /**
     * Registered as a field initializer, before the fragment is created, as the Activity Result
     * API requires.
     */
    private val wifiSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSettingsResult(result) }

    private var level: Byte = 0
    private var enabled: Boolean = false

    /**
     * Returns while enabled is false; otherwise no branch can match, since x % 1 is 0 and x % 10
     * stays below 10, so 500, 500 is logged.
     */
    private fun logPoint() {
        if (!enabled) return
        val pt: Point
        pt = Point()
        pt.x = 500
        pt.y = 500
        val vec = Vector<Int>()
        vec.add(1)
        vec.add(10)
        vec.add(100)
        vec.add(1000)
        vec.add(10000)
        for (it in vec) {
            if (it % 1 == 1) {
                pt.x++
                pt.y++
            } else if (it % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logSum()
        binding = ButtonRowBinding.inflate(inflater, container, false)
        logPoint()
        bindListeners()
        return binding.root
    }

    override fun onResume() {
        logHit()
        super.onResume()
        // Re-reads Wi-Fi state on every resume, so changes made outside the app show up.
        updateStatus()
        logSum()
    }
    private fun logHit() {
        // Levels at or below 0 are divided by 16 (0 stays 0, -32 becomes -2); a Byte never exceeds
        // 0xFF, so hit is true only from 102 and false for the starting 0.
        if (level <= 0)
            level = (level / 16).toByte()
        val isExisted: Boolean = level > 0xFF || level.toInt() - 1 > 100
        Logger2.log("hit:" + isExisted)
    }



    fun bindListeners() {
        logPoint()
        updateStatus()
        binding.button.setOnClickListener { view -> onWifiButtonClick(view) }
        logHit()
    }

    /**
     * The result itself is not read; the state is re-read on TaskScheduler.
     */
    fun onSettingsResult(result: ActivityResult) {
        computeSwim()
        TaskScheduler.instance.execute {
            refreshAfterResult()
        }
    }

    private fun refreshAfterResult() {
        refresh()
        computeSwim()
    }

    fun onWifiButtonClick(view: View) {
        // Ignores clicks once isActivityAlive reports false.
        if (!isActivityAlive()) return
        computeSwim()
        val helper = WifiHelper.instance
        // The cast throws unless the host is a WifiActivity; when not connected, the settings
        // return goes to onSettingsResult.
        if (helper.isWifiConnected(requireContext())) {
            computeSwim()
            // WiFi已连上，交给WifiActivity处理
            (activity as WifiActivity).onWifiConnected()
        } else {
            computeSwim()
            helper.openWifiSettings(wifiSettingsLauncher)
        }
    }

    fun refresh() {
        updateStatus()
        logPoint()
    }

    fun updateStatus() {
        // Returns when detached, since the helper calls need a Context.
        val activity = activity ?: return
        logSum()
        val helper = WifiHelper.instance
        val enabled = helper.isWifiEnabled(activity)
        logPoint()
        val connected = helper.isWifiConnected(activity)
        logHit()
        // Wi-Fi off and not connected, Wi-Fi on but not connected, or connected, which hands off
        // to WifiActivity; a connection reported while Wi-Fi is off also lands in the last case.
        if (!enabled && !connected) {
            binding.icon.setImageResource(R.mipmap.df)
            logSum()
            binding.label.text = getString(R.string.qg)
            logPoint()
            binding.button.text = getString(R.string.qh)
        } else if (!connected) {
            binding.icon.setImageResource(R.mipmap.dg)
            logHit()
            binding.label.text = getString(R.string.qf)
            logSum()
            binding.button.text = getString(R.string.qe)
        } else {
            // WiFi已连接时，调用WifiActivity.onWifiConnected
            (getActivity() as WifiActivity).onWifiConnected()
        }
    }

    /**
     * Rebuilds the map as 0→0, 1→10, 2→20, 3→30; the sum 60 never passes 100, so all entries count
     * and 60 is logged. The lock is the fragment instance.
     */
    @Synchronized
    private fun logSum() {
        valueMap = HashMap()
        for (i in 0..3) {
            valueMap.put(i, i * 10)
        }
        if (valueMap.isEmpty()) return
        var sum = 0
        for ((_, value) in valueMap) {
            sum += value
            if (sum > 100) break
        }
        Logger2.logValue(sum)
    }

    companion object {
        var swim: Int = 0
        /**
         * The range gives 66, 67, 68, whose two-character hex strings match none of the single
         * letters, so no division happens and swim is logged unchanged.
         */
        @JvmStatic
        fun computeSwim() {
            var result = swim
            val numbersInRange = IntRange(0x42, 0x44).toList()
            val letters = listOf("E", "F", "H", "J")
            val numberMap = letters.withIndex().filter { it.value in numbersInRange.map { num -> num.toString(16).uppercase() } }
            for (item in numberMap) {
                result /= item.index+1
            }
            Logger2.log("swim:${result}")
        }

    }


}
