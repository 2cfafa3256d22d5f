/*
 * Adapts java.io.File to DiskFile, mostly passing each call straight to the File. Failures from
 * stat, stream opening and file creation come back as 0, null or false instead of exceptions.
 */
package com.velrinia.core.mireria.engine.fileengine.extdocument

import android.net.Uri
import android.system.Os
import app.doccache.DiskFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.InputStream
import java.io.OutputStream

/**
 * DiskFile over java.io.File; access and change times come from stat.
 */
open class ExtFileObject(file: File?) : DiskFile {

    @JvmField
    protected val mFile: File = file ?: File("")

    override fun getPath(): String? = mFile.path

    override fun getName(): String = mFile.name

    override fun getAbsolutePath(): String = mFile.absolutePath

    override fun isFile(): Boolean = mFile.isFile

    override fun isDirectory(): Boolean = mFile.isDirectory

    override fun exists(): Boolean = mFile.exists()

    override fun length(): Long = mFile.length()

    override fun list(): Array<String>? = mFile.list()

    override fun list(filter: FilenameFilter): Array<String>? = mFile.list(filter)

    override fun delete(): Boolean = mFile.delete()

    override fun lastModified(): Long = mFile.lastModified()

    override fun lastAccessTime(): Long = try {
        // stat reports seconds, so 12 s becomes 12000 ms; a failed stat gives 0.
        Os.stat(mFile.path).st_atime * 1000L
    } catch (e: Exception) {
        0L
    }

    override fun createTime(): Long = try {
        Os.stat(mFile.path).st_ctime * 1000L
    } catch (e: Exception) {
        0L
    }

    /**
     * A plain file, never a SAF document.
     */
    override fun isDocumentFile(): Boolean = false

    override fun openInputStream(): InputStream? = try {
        FileInputStream(mFile)
    } catch (e: Exception) {
        null
    }

    override fun openOutputStream(): OutputStream? = try {
        FileOutputStream(mFile)
    } catch (e: Exception) {
        null
    }

    override fun createNewFile(): Boolean = try {
        mFile.createNewFile()
    } catch (e: Exception) {
        false
    }

    override fun mkdirs(): Boolean = mFile.mkdirs()

    override fun renameTo(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        // Only the last name part of str is kept, and the file stays in its folder: "sub/new.txt"
        // renames to "new.txt" beside the old file.
        val target = File(mFile.parentFile, File(str).name)
        return mFile.renameTo(target)
    }

    override fun setFlags(flags: Int) {
        // Bit 0 set makes the file read-only: flags 1 gives setWritable(false), flags 2 leaves it
        // writable.
        mFile.setWritable((flags and 1) == 0)
    }

    override fun clearCache() {}

    override fun getUri(): Uri = Uri.fromFile(mFile)
}
