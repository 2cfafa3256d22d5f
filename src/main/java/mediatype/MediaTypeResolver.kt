package mediatype

import com.velrinia.core.mireria.engine.core.util.MediaFileTypeUtil
import com.velrinia.core.mireria.engine.core.util.MediaFileTypeUtil.MEDIA_FILE_TYPE

/** The media type of a path; never null. */
object MediaTypeResolver {
    @JvmStatic
    fun resolve(path: String?): MEDIA_FILE_TYPE =
        MediaFileTypeUtil.getInstance()?.getFileType(path) ?: MEDIA_FILE_TYPE.UNKNOWN
}
