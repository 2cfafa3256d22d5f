package app.renviria

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import app.filter.AppLauncher
import app.launcher.PreferenceStore
import app.notify.NotificationListenerCheck
import com.velrinia.core.NotifyMgr.INotifyMgrEngine
import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType
import com.velrinia.core.db.local.INotifyDao
import com.velrinia.core.db.local.LocalDbTables
import com.velrinia.core.db.local.LocalDbTables.AppItem
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import galnetec.AppInfoCache

/**
 * The notification-cleaner engine of this process. It keeps the per-app switches and the records
 * in [LocalDbTables], and tells its listeners of every change through its [GalreRaReceiver]
 * (a broadcast, so the listeners of the other process hear it as well).
 */
class NotifyManager private constructor(private val context: Context) : INotifyMgrEngine {

    private val dao: INotifyDao = LocalDbTables(context)
    private val receiver = GalreRaReceiver(context, this)
    private var switches = HashMap<String, Boolean>()
    private var appItems: ArrayList<AppItem>? = null
    private var registeredListener: GalreRaListener? = null

    @Volatile
    private var ready = false

    init {
        switches = dao.querySwitches()
        receiver.registerClean()
    }

    override val isEngineReady: Boolean
        get() = ready

    /** The master switch is the feature flag that [PreferenceStore.saveFlag] writes. */
    override fun isSwitchOn(): Boolean = PreferenceStore(context).isEnabled()

    override fun setEnabled(enabled: Boolean) {
        receiver.sendSwitchChangedBroadcast()
    }

    /** True when notifications of [packageName] are to be removed and recorded. */
    override fun hasPackage(packageName: String?): Boolean {
        if (packageName == null || packageName == context.packageName) return false
        if (NotificationListenerCheck.isWhitelisted(packageName) || !isSwitchOn()) return false
        return synchronized(this) { switches[packageName] == true }
    }

    override fun setPackageEnabled(packageName: String?, enabled: Boolean) {
        if (packageName == null) return
        dao.saveSwitch(packageName, enabled)
        synchronized(this) { switches[packageName] = enabled }
        receiver.sendAppSwitchChangedBroadcast(packageName, enabled)
    }

    override fun findAppItem(packageName: String?): AppItem? = synchronized(this) {
        appItems?.firstOrNull { it.packageName == packageName }
    }

    /** Copies of the app list, so callers may change them without touching the engine's state. */
    fun getAppItems(): List<AppItem>? {
        val items = synchronized(this) { appItems } ?: loadAppItems()
        return synchronized(this) { ArrayList(items.map { it.copy() }) }
    }

    fun refreshSwitches() {
        val loaded = dao.querySwitches()
        synchronized(this) {
            switches = loaded
            appItems?.forEach { it.enabled = loaded[it.packageName] == true }
        }
    }

    override fun insert(row: LocalNotificationRow?) {
        if (row == null) return
        dao.insertRecord(row)
        val expired = dao.trimRecords(MAX_RECORDS, System.currentTimeMillis() - RECORD_LIFETIME_MS)
        receiver.sendRecordBlockedBroadcast(row)
        if (expired > 0) {
            // The broadcast reaches only the other process's listeners; this one's are told here.
            receiver.sendTimeExpireBroadcast()
            receiver.copyListeners().forEach {
                it.onRecordChanged(RefreshFromType.TimeExpire_Or_LimitCount, mutableListOf())
            }
        }
    }

    override fun deleteRecord(row: LocalNotificationRow) {
        dao.deleteRecord(row.id)
        receiver.sendRecordChangedBroadcast(row)
    }

    override fun deleteAll() {
        dao.deleteAllRecords()
        receiver.sendDeleteAllBroadcast()
    }

    /** Hands the stored records, newest first, to every listener's onRecordsRemoved. */
    override fun loadRecords() {
        receiver.dispatchRecordList(dao.queryRecords())
    }

    fun reloadRecords() {
        loadRecords()
    }

    fun refreshAll() {
        refreshSwitches()
        loadRecords()
    }

    /** Opens the app of a record (through the listener service when it runs) and drops the record. */
    fun openRecord(row: LocalNotificationRow) {
        if (receiver.recordOpenListener != null) {
            // The listener service opens it and drops the record.
            receiver.openRecordAsync(row)
            return
        }
        launchApp(row.packageName)
        deleteRecord(row)
    }

    fun launchApp(packageName: String?) {
        if (packageName == null) return
        val intent: Intent? = AppLauncher.getLaunchIntent(context, packageName)
        if (intent != null) AppLauncher.startActivity2(context, intent)
    }

    fun findRecord(id: Long): LocalNotificationRow? = dao.queryRecords().firstOrNull { it.id == id }

    /**
     * Reloads switches (and the app list when [force] is set or it was never loaded), then
     * hands the app list and the records to the listeners.
     */
    fun sync(force: Boolean) {
        refreshSwitches()
        val items = if (force || synchronized(this) { appItems } == null) loadAppItems()
        else synchronized(this) { appItems!! }
        ready = true
        receiver.dispatchCleanAppSwitchItems(synchronized(this) { items.map { it.copy() } })
        loadRecords()
    }

    fun syncEngine() {
        sync(false)
    }

    fun addListener(listener: GalreRaListener?) {
        receiver.addListener(listener)
    }

    fun removeListener(listener: GalreRaListener?) {
        receiver.removeListener(listener)
    }

    fun addSwitchListener(listener: GalreRaListener?) {
        receiver.addListener(listener)
    }

    fun addRecordListener(listener: RecordOpenListener?) {
        receiver.setRecordOpenListener(listener)
    }

    /** One listener slot: registering replaces (and detaches) the one registered before. */
    fun registerListener(listener: GalreRaListener?) {
        unregisterListener()
        registeredListener = listener
        receiver.addListener(listener)
    }

    fun unregisterListener() {
        receiver.removeListener(registeredListener)
        registeredListener = null
    }

    /** Launchable apps other than this one and the system whitelist, sorted by label. */
    private fun loadAppItems(): ArrayList<AppItem> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val labels = AppInfoCache.getInstance(context)
        val items = ArrayList<AppItem>()
        val seen = HashSet<String>()
        val current = synchronized(this) { switches }
        for (info in pm.queryIntentActivities(launcher, 0)) {
            val pkg = info.activityInfo?.packageName ?: continue
            if (pkg == context.packageName || NotificationListenerCheck.isWhitelisted(pkg) || !seen.add(pkg)) continue
            items.add(AppItem(pkg, labels.getLabel(pkg) ?: pkg, current[pkg] == true))
        }
        items.sortBy { it.label }
        synchronized(this) { appItems = items }
        return items
    }

    companion object Instance {
        private const val MAX_RECORDS = 200
        private const val RECORD_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: NotifyManager? = null

        @JvmStatic
        fun get(context: Context): NotifyManager {
            instance?.let { return it }
            synchronized(this) {
                return instance ?: NotifyManager(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun getInstance(context: Context): NotifyManager? = get(context)

        @JvmStatic
        fun getManager(context: Context): NotifyManager? = get(context)
    }
}
