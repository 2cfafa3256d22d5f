/*
 * Callers take three steps in order. initialize creates the PackageLoader. scanPaths sets the
 * volume roots as file trees that share one name store. scanFiles then loads each item's rules and
 * resolves every rule path before reporting progress. The tree list is guarded by its own lock,
 * and resolve works on a copy, so a scanPaths from another thread does not change the list under a
 * running resolution. collectMatches pairs names with package ids and lets the loader fill in
 * their parameters.
 */
package app.loader

import android.content.Context
import app.cache.filter.DigestHelper
import app.cache.filter.FileTreeCache
import app.cache.filter.RecordParser
import app.cache.filter.ScanEngine
import app.cache.filter.ScanEngine.FileInfo
import app.cache.filter.ScanEngine.ScanHit
import app.cache.filter.ScanEngine.ScanItem
import app.cache.filter.ScanEngine.ScanListener
import app.cache.filter.ScanEngine.ScanQueue
import app.cache.filter.ScanEngine.ScanReport
import app.cache.filter.ScanEngine.ScanTask
import app.cache.filter.ScanEngine.SignatureInfo
import app.cache.filter.StringCache
import app.clean.FileCleaner
import app.doccache.StorageFiles
import regexcache.PatternCache
import java.io.File

/**
 * The cache-rule engine over the local rule database (CacheDB). Packages are keyed by the first
 * eight bytes of the MD5 of their name. PackageLoader turns a package's rules into path texts of
 * hashed folder names; each is resolved on every scanned volume through FileTreeCache, and rules
 * of the file kinds (attempts 3, 4, 7, 8) expand their last part as a regex path with PathScanner.
 */
class ContextCloudQuery(private val context: Context) : ScanEngine {

    /**
     * Null until initialize succeeds; while it is null scanFiles returns false and collectMatches
     * returns its hits unfilled.
     */
    private var loader: PackageLoader? = null
    private val trees = ArrayList<FileTreeCache>()
    /**
     * One string store shared by every tree, also across rescans.
     */
    private val names = StringCache()
    private val patterns = PatternCache()

    override fun initialize(): Boolean {
        if (loader == null) {
            // A failed construction leaves loader null, so the next initialize tries again.
            loader = try {
                PackageLoader(context)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return loader != null
    }

    override fun reset() {
        // The trees stay listed; only their contents are cleared.
        synchronized(trees) {
            for (tree in trees) tree.clear()
        }
    }

    override fun scanPaths(paths: Array<String>): Boolean {
        synchronized(trees) {
            trees.clear()
            for (root in paths) {
                val tree = FileTreeCache()
                tree.setStore(names)
                // Roots that setRootPath rejects are dropped; if none is accepted the call returns
                // false.
                if (tree.setRootPath(root)) trees.add(tree)
            }
            return trees.isNotEmpty()
        }
    }

    override fun scanFiles(items: Collection<ScanItem>, listener: ScanListener, flag: Boolean, retry: Boolean): Boolean {
        val pkgLoader = loader ?: return false
        val tasks = ArrayList<ScanTask>(items.size)
        for (item in items) {
            val task = ScanTask()
            task.file = item
            task.path = item.path
            task.queue = ScanQueue()
            val report = ScanReport()
            // The report is keyed by the package id of the item's path.
            report.pathId = packageId(item.path)
            task.payload = report
            task.errorCode = 1
            tasks.add(task)
        }
        val callback = object : PackageLoader.RecordCallback {
            override fun onRecord(position: Int, task: ScanTask?, listener: ScanListener?) {
                // A cancelled listener stops the record from being resolved or reported.
                if (task == null || listener == null || listener.isCancelled()) return
                val report = task.payload as? ScanReport ?: return
                val infos = ArrayList<FileInfo>()
                report.matches?.let { infos.addAll(it) }
                // The loader processes the matches before each one is resolved against the
                // volumes.
                pkgLoader.processItems(infos)
                for (info in infos) resolve(info, listener)
                listener.onProgress(position, task, infos)
            }
        }
        // Returns whatever loadAll reports; each record reaches the callback with its position.
        return pkgLoader.loadAll(tasks, 0, callback, listener)
    }

    override fun collectMatches(texts: Collection<String>): ArrayList<ScanHit> {
        val hits = ArrayList<ScanHit?>(texts.size)
        for (name in texts) {
            val hit = ScanHit()
            hit.matchText = name
            val sign = SignatureInfo()
            sign.signature = name
            // The package id of the name is stored in timestampMs and handed to lookupParams along
            // with the name as signature.
            sign.timestampMs = packageId(name)
            hit.value = sign
            hits.add(hit)
        }
        loader?.lookupParams(hits)
        val out = ArrayList<ScanHit>(hits.size)
        // Entries left null after lookupParams are dropped.
        for (hit in hits) if (hit != null) out.add(hit)
        return out
    }

    /** Finds the rule's path on the scanned volumes; sets path, pathExists and, for file rules, rules. */
    private fun resolve(info: FileInfo, listener: ScanListener) {
        // Without a fallback path the info is left untouched.
        val text = info.fallbackPath ?: return
        val fileRule = info.attempts == 3 || info.attempts == 4 || info.attempts == 7 || info.attempts == 8
        val record = RecordParser.parse(text)
        // For a file rule with a regex, the folder part is the text before the last '+': "a/b+x"
        // resolves "a/b".
        val folderText = if (fileRule && record.getExtra() != null) text.substring(0, text.lastIndexOf('+')) else text
        // Copied under the lock so a concurrent scanPaths cannot change the list during the loop
        // below.
        val trees = synchronized(this.trees) { ArrayList(this.trees) }
        for (tree in trees) {
            if (listener.isCancelled()) return
            val outIsDir = BooleanArray(1)
            // Rule paths name folders: every step must resolve to a directory.
            val relative = tree.resolvePath(folderText, true, outIsDir) ?: continue
            val full = tree.getRootPath() + File.separator + relative
            // The resolved path is checked through StorageFiles, so SAF-backed folders count as
            // existing.
            if (!StorageFiles.openFile(full).exists()) continue
            if (fileRule) {
                // A file rule whose regex or file search yields nothing moves on to the next
                // volume.
                val regex = record.getExtra() ?: continue
                val found = PathScanner.findFiles(File(full), regex, listener, false, null, patterns) ?: continue
                info.rules = found.toTypedArray<FileCleaner.FileEntry?>()
            }
            // The first volume that resolves wins; the rest are not tried.
            info.path = full
            info.pathExists = true
            return
        }
        // When no volume matches, the raw rule text is kept as the path and marked missing.
        info.path = text
        info.pathExists = false
    }

    companion object {
        /** The first eight bytes of the MD5 of the package name, big-endian. */
        @JvmStatic
        fun packageId(packageName: String?): Long {
            // A null name or an unavailable MD5 digest gives 0.
            if (packageName == null) return 0L
            val md = DigestHelper.newMd5Digest() ?: return 0L
            return DigestHelper.bytesToLong(DigestHelper.digestPackage(md, packageName))
        }
    }
}
