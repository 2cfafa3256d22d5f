package com.velrinia.core.mireria.engine.service

import android.content.Context
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE

/**
 * Contract of the junk engine: scan for junk, clean selected junk, read the results.
 * Listener calls arrive on the main thread.
 */
interface IJunkService {

    fun init(context: Context)

    /** Cancels a running scan or clean; onFinished is still delivered. */
    fun stop()

    fun startScan(cfg: ScanConfig, listener: Listener): Boolean

    fun startClean(cleanResultsMap: HashMap<EM_JUNK_DATA_TYPE, MutableList<JunkBean>>, listener: Listener): Boolean

    fun getJunkData(dataType: EM_JUNK_DATA_TYPE): List<JunkBean>

    fun getJunkSize(dataType: EM_JUNK_DATA_TYPE): Long

    interface Listener {
        fun onStart()
        fun onScanPath(path: String)
        fun onJunkFound(junk: JunkBean)
        fun onSizeChanged(size: Long)
        fun onTypeFinished(type: EM_JUNK_DATA_TYPE)
        fun onFinished(totalSize: Long)
    }

    /** What to scan: STD scans everything; SOFT only the given packages. */
    class ScanConfig(@JvmField var scanType: ScanType, @JvmField var packages: List<String>? = null)

    enum class ScanType { STD, SOFT }

    enum class ServiceStatus { IDLE, SCANNING, CLEANING }

    enum class ServiceType { SERVICE_TYPE_SCAN, SERVICE_TYPE_CLEAN }

    /** The task tag is the enum name. */
    enum class JunkTaskID { SysCache, SdCache, apkTempLog, PathClean }
}
