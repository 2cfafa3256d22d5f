package app.scan3

import android.content.Context
import app.ixvotia.IxvoTiaManager
import cloudscan.CloudScanListener
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.data.IxvoTiaItem
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import com.trustlook.sdk.data.AppInfo

/**
 * One engine scan: hands the cloud client's callbacks on to the scan's listener until cancelled,
 * and on a normal finish stores the threats it found as the cached result of this scan type and
 * records the scan time, which the cache replay and shouldScan read.
 */
class ScanTask(
    private val context: Context,
    private val scanType: IVirusEngine.ScanType,
    private val listener: CloudScanListener,
    private val onEnd: () -> Unit = {}
) : CloudScanListener() {

    @Volatile
    private var active = true

    fun isActive(): Boolean = active

    fun cancel() {
        active = false
    }

    override fun onItemFound(processed: Int, total: Int, appInfo: AppInfo) {
        if (active) listener.onItemFound(processed, total, appInfo)
    }

    override fun onScanComplete(virusList: List<AppInfo>) {
        if (active) onEnd()
        if (!active) return
        val cached = virusList.filter { it.score >= VirusItem.SCORE_PUA }.map { info ->
            IxvoTiaItem().also { it.setAppInfo(info) }
        }
        IxvoTiaManager.getCache(context, scanType).replaceItems(cached)
        AbstractVirusScanner.recordScan(context, scanType)
        listener.onScanComplete(virusList)
    }

    override fun onCancelled() {
        if (active) onEnd()
        listener.onCancelled()
    }

    override fun onScanError(errorCode: Int, errorInfo: String?) {
        if (active) onEnd()
        if (active) listener.onScanError(errorCode, errorInfo)
    }
}
