package app.trash.module

import android.content.Context
import app.JunkScanService
import app.mireria.ImageLoader
import app.mireria.ProcessJunkItem
import app.mireria.TrashCategory
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.velrinia.core.mireria.engine.service.IJunkService
import galnetec.StatsManager
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE

/**
 * The trash-clean screen's engine side: owns the engine categories, runs JunkScanService and
 * files each finished type's results into its category. Listener calls arrive on the main thread.
 */
class TrashCleanModule(context: Context) {

    private val context: Context = context.applicationContext ?: context
    private val service = JunkScanService()
    private val categories = LinkedHashMap<CategoryType, TrashCategory>()

    init {
        service.init(this.context)
        for (type in CATEGORY_ORDER) categories[type] = TrashCategory(this.context, type)
    }

    fun findCategory(type: CategoryType): TrashCategory? = categories[type]

    fun getCategories(): List<TrashCategory> = ArrayList(categories.values)

    /** Sum of the categories' sizes. */
    fun getTotalSize(): Long = categories.values.sumOf { it.totalSize }

    /** Starts a full scan; false while another scan or clean runs. */
    fun startScan(listener: IJunkService.Listener?): Boolean {
        // A refused scan must not empty the categories the running scan or clean still uses.
        if (service.status != IJunkService.ServiceStatus.IDLE) return false
        for (type in CATEGORY_ORDER) categories[type] = TrashCategory(context, type)
        val sizes = HashMap<EM_JUNK_DATA_TYPE, Long>()
        return service.startScan(IJunkService.ScanConfig(IJunkService.ScanType.STD), object : IJunkService.Listener {
            override fun onStart() {
                categories.values.forEach { it.setStatus(TrashDataType.Status.Scanning) }
                listener?.onStart()
            }

            override fun onScanPath(path: String) {
                listener?.onScanPath(path)
            }

            override fun onJunkFound(junk: JunkBean) {
                val type = uiType(junk.dataType)
                sizes[type] = (sizes[type] ?: 0L) + junk.size
                categoryOf(type)?.putSize(type, sizes[type]!!)
                listener?.onJunkFound(junk)
            }

            override fun onSizeChanged(size: Long) {
                listener?.onSizeChanged(size)
            }

            override fun onTypeFinished(type: EM_JUNK_DATA_TYPE) {
                fileType(type)
                if (type == EM_JUNK_DATA_TYPE.SYS_CACHE && ProcessJunkItem.isRecentlyScanned(context)) {
                    val bean = ProcessJunkItem.createJunkBean(context)
                    categoryOf(EM_JUNK_DATA_TYPE.PROCESS)?.scanType(EM_JUNK_DATA_TYPE.PROCESS, listOf(bean))
                }
                listener?.onTypeFinished(type)
            }

            override fun onFinished(totalSize: Long) {
                // Types no task reports (or a cancelled scan) still end their sub-categories.
                for (type in EM_JUNK_DATA_TYPE.values()) categoryOf(uiType(type))?.scanType(uiType(type), emptyList<JunkBean>())
                categories.values.forEach { it.setStatus(TrashDataType.Status.ScanOver) }
                StatsManager.getInstance(context).setTrashSize(getTotalSize())
                listener?.onFinished(getTotalSize())
            }
        })
    }

    /** Stops a running scan or clean. */
    fun stop() {
        service.stop()
    }

    /** Deletes the given items' junk; onFinished gets the bytes removed. */
    fun startClean(items: Collection<ImageLoader>, listener: IJunkService.Listener): Boolean {
        val map = HashMap<EM_JUNK_DATA_TYPE, MutableList<JunkBean>>()
        for (item in items) map.getOrPut(item.bean.dataType) { ArrayList() }.add(item.bean)
        return service.startClean(map, listener)
    }

    private fun fileType(type: EM_JUNK_DATA_TYPE) {
        val data = service.getJunkData(type)
        if (type == EM_JUNK_DATA_TYPE.SD_CACHE) {
            // One task reports both plain and advertisement SD-card caches.
            fileType(EM_JUNK_DATA_TYPE.SD_CACHE_ADV)
        }
        val target = uiType(type)
        categoryOf(target)?.scanType(target, data)
    }

    private fun categoryOf(type: EM_JUNK_DATA_TYPE): TrashCategory? =
        categories.values.firstOrNull { it.containsType(type) }

    companion object {
        private val CATEGORY_ORDER = listOf(
            CategoryType.SYSTEM_CACHE, CategoryType.APP_RESIDUE, CategoryType.APK_FILE,
            CategoryType.ADVERTISEMENT, CategoryType.DEEPEN
        )

        /** SD_CACHE_ADV beans are shown under the advertisement category. */
        private fun uiType(type: EM_JUNK_DATA_TYPE): EM_JUNK_DATA_TYPE =
            if (type == EM_JUNK_DATA_TYPE.SD_CACHE_ADV) EM_JUNK_DATA_TYPE.ADVERTISEMENT else type
    }
}
