/*
 * Shows a Lottie overlay while notification records are loaded, and forwards removed records to
 * the hosting activity. onCreateView registers resultListener with NotifyManager and then asks it
 * to load records. onDestroyView unregisters the same listener, so callbacks stop once the view is
 * gone. On removal, the listener posts work through TaskScheduler, and that task copies the list
 * and passes it to GalreRaMainActivity.showRemovedNotifications. The timestamp and logging helpers
 * only update a field or write to DebugLog.
 */
package app.galrera

import app.log.DebugLog

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.concurrent.TaskScheduler
import app.renviria.NotifyManager
import app.ui.binding.LottieOverlayBinding
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import app.renviria.GalreRaListener
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import java.util.Vector

class NotifyListFragment  : ScanResultFragment()  {
    init {
        getDisplayConfig ()
            .setEnabled (true)
            .setVisible (true)
    }

    private var timestamp = 0L

    /**
     * A single instance kept in a field, so onDestroyView can remove the same object that
     * onCreateView added.
     */
    private val resultListener = object : GalreRaListener {
        private var threshold = 0L
        private var enabled = false

        private fun logThreshold() {
            val current = threshold
            // threshold is never changed from 0, so this returns before logging.
            if (current < 256L) {
                return
            }
            DebugLog.Logger2.log("value:" + (current + 24L))
        }

        private fun logPoint() {
            // enabled is never set to true, so this returns at once.
            if (!enabled) {
                return
            }
            val point = Point(500, 500)
            val vector = Vector<Int>()
            vector.add(1)
            vector.add(10)
            vector.add(100)
            vector.add(1000)
            vector.add(10000)
            for (integer in vector) {
                if (integer % 1 == 1) {
                    point.x++
                    point.y++
                    continue
                }
                if (integer % 10 == 10) {
                    point.x--
                    point.y--
                }
            }
            DebugLog.Logger2.log("pt.x:" + point.x + ", pt.y:" + point.y)
        }

        override fun onRecordsRemoved(removed: List<LocalNotificationRow>?) {
            // Hands the removed records to the hosting activity
            fun onListChanged(fr: List<LocalNotificationRow>?, fragment: NotifyListFragment) {
                logThreshold()
                // A null list leads to no call on the activity.
                if (fr != null) {
                    logThreshold()
                    // Read when the posted task runs, not when the callback arrives, so a fragment
                    // detached in between has no activity and nothing is shown.
                    val par = fragment.activity
                    if (par is GalreRaMainActivity) {
                        // The records are copied into a new mutable list before being handed over.
                        val req = fr.toMutableList()
                        logThreshold()
                        par.showRemovedNotifications(req)
                    }
                }
                logThreshold()
                logThreshold()
            }

            // Defers delivery to TaskScheduler; the callback continues without waiting for the
            // posted task.
            TaskScheduler.instance.post(
                { onListChanged(
                    removed,
                    this@NotifyListFragment
                )
                }
            )
            logPoint()
        }
    }

    private fun updateTimestamp() {
        // Epoch millis plus 1000 exceeds 4096, so the method returns here with that value stored.
        timestamp = System.currentTimeMillis() + 1000L
        if (timestamp > 4096L) {
            return
        }
        var i = 5
        while (true) {
            val next = i - 1
            if (i <= 0) {
                return
            }
            val current = timestamp
            if (current == 0L) {
                break
            }
            timestamp = current - 1L
            i = next
        }
    }

    private lateinit var binding: LottieOverlayBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        updateTimestamp()
        binding = LottieOverlayBinding.inflate(inflater, container, false)
        updateTimestamp()

        // Registration comes before loadRecords, so the listener is in place for any callback the
        // load triggers; with a null context neither step runs.
        context?.let {
            updateTimestamp()
            updateTimestamp()
            NotifyManager.Instance.getManager(it)?.addListener(resultListener)
        }
        updateTimestamp()
        updateTimestamp()

        context?.let {
            updateTimestamp()
            updateTimestamp()
            NotifyManager.Instance.getManager(it)?.loadRecords()
        }
        updateTimestamp()
        updateTimestamp()
        return binding.root
    }

    override fun onDestroyView() {
        updateTimestamp()
        super.onDestroyView()
        updateTimestamp()
        // Removes the exact listener added in onCreateView; a null context skips the removal.
        context?.let {
            updateTimestamp()
            NotifyManager.Instance.getManager(it)?.removeListener(resultListener)
        }
        updateTimestamp()
        updateTimestamp()
    }
}
