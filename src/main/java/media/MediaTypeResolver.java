/*
 * Plain holder of a media file's path, size, media type and duration, with a getter and setter for
 * each field and no other logic.
 */
package media;

import com.velrinia.core.mireria.engine.core.util.MediaFileTypeUtil;

/** One media file entry recorded while sizing junk. */
public class MediaTypeResolver {
    private String path;
    private long size;
    /**
     * Null until setType is called; size and duration stay 0 until set.
     */
    private MediaFileTypeUtil.MEDIA_FILE_TYPE type;
    private long duration;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public MediaFileTypeUtil.MEDIA_FILE_TYPE getType() { return type; }
    public void setType(MediaFileTypeUtil.MEDIA_FILE_TYPE type) { this.type = type; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
