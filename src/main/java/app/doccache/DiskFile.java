package app.doccache;

import android.net.Uri;

import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file API over plain paths and, for other apps' Android/data folders, SAF documents.
 */
public interface DiskFile {
    String getPath();

    String getName();

    String getAbsolutePath();

    boolean isFile();

    boolean isDirectory();

    boolean exists();

    long length();

    String[] list();

    String[] list(FilenameFilter filter);

    boolean delete();

    long lastModified();

    /** Last access time in milliseconds, 0 when unknown. */
    long lastAccessTime();

    /** Status-change (creation) time in milliseconds, 0 when unknown. */
    long createTime();

    boolean isDocumentFile();

    InputStream openInputStream();

    OutputStream openOutputStream();

    boolean createNewFile();

    boolean mkdirs();

    /** Renames within the same folder to the given name (or path whose last part is the name). */
    boolean renameTo(String name);

    /** Bit 0 set = read-only. */
    void setFlags(int flags);

    void clearCache();

    Uri getUri();
}
