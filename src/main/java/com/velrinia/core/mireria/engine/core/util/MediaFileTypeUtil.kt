/*
 * Maps a path's file extension to a media type through one shared instance.
 */
package com.velrinia.core.mireria.engine.core.util

import java.util.Locale

/**
 * File type by extension.
 */
class MediaFileTypeUtil private constructor() {
    enum class MEDIA_FILE_TYPE(@JvmField val value: Int) { UNKNOWN(0), AUDIO(1), IMAGE(2), VIDEO(3), DOCUMENT(4) }

    fun getFileType(path: String?): MEDIA_FILE_TYPE? {
        if (path == null) return null
        val dot = path.lastIndexOf('.')
        // A null path gives null. A path with no dot, or whose last dot is inside a folder name
        // (as in "dir.v/file"), gives UNKNOWN. A file name such as ".log" still takes "log" as its
        // extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) return MEDIA_FILE_TYPE.UNKNOWN
        // The extension is compared in lowercase with Locale.ROOT, so "a/B.JPG" gives IMAGE. The
        // extension "ts" counts as VIDEO.
        return when (path.substring(dot + 1).lowercase(Locale.ROOT)) {
            "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid", "midi", "opus" -> MEDIA_FILE_TYPE.AUDIO
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif" -> MEDIA_FILE_TYPE.IMAGE
            "mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "m4v", "ts" -> MEDIA_FILE_TYPE.VIDEO
            "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "log" -> MEDIA_FILE_TYPE.DOCUMENT
            else -> MEDIA_FILE_TYPE.UNKNOWN
        }
    }

    companion object {
        private val instance = MediaFileTypeUtil()

        /**
         * Always returns the same non-null instance, even though the return type is nullable.
         */
        @JvmStatic
        fun getInstance(): MediaFileTypeUtil? = instance
    }
}
