/*
 * Removes a file by path, first through File.delete and then by asking the MediaStore files table
 * to delete the row whose DATA column matches the path.
 */
package media

import android.content.Context
import android.provider.MediaStore
import java.io.File

/**
 * Deletes a file directly, or through the MediaStore when direct access is refused.
 */
class MediaFileManager(context: Context) {
    private val resolver = context.applicationContext.contentResolver

    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        // A file that is already gone counts as deleted.
        if (file.delete() || !file.exists()) return true
        return try {
            val uri = MediaStore.Files.getContentUri("external")
            // Succeeds only if the provider removed at least one row; any exception gives false.
            resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", arrayOf(path)) > 0
        } catch (e: Exception) {
            false
        }
    }
}
