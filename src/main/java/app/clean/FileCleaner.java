package app.clean;

import android.content.Context;

import java.util.Comparator;
import java.util.Locale;

/**
 * Holds the application context for file work, and the file entry used by media and rule
 * listings.
 */
public class FileCleaner {
    public static final FileCleaner instance = new FileCleaner();

    private Context context;

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * One file: path, modification time (seconds, as MediaStore gives it), size, kind by MIME
     * type. Used as its own comparator (by path).
     */
    public static class FileEntry implements Comparator<FileEntry> {
        public static final int KIND_OTHER = 0;
        public static final int KIND_IMAGE = 1;
        public static final int KIND_VIDEO = 2;
        public static final int KIND_AUDIO = 3;
        public static final int KIND_TEXT = 4;

        private String path;
        private long lastModified;
        private long size;
        private int depth;
        private int kind;

        public FileEntry() {
        }

        public FileEntry(String path) {
            this.path = path;
        }

        /** MIME type → kind. */
        public static int classify(String mimeType) {
            if (mimeType == null) return KIND_OTHER;
            String m = mimeType.toLowerCase(Locale.ROOT);
            if (m.startsWith("image/")) return KIND_IMAGE;
            if (m.startsWith("video/")) return KIND_VIDEO;
            if (m.startsWith("audio/")) return KIND_AUDIO;
            if (m.startsWith("text/")) return KIND_TEXT;
            return KIND_OTHER;
        }

        /** The kind of entries read from the media index. */
        public static int getTextKind() {
            return KIND_TEXT;
        }

        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public long getLastModified() { return lastModified; }
        public void setLastModified(long lastModified) { this.lastModified = lastModified; }
        public long getSize() { return size; }
        public void setSize(long size) { this.size = size; }
        /** The media kind from classify. */
        public int getDepth() { return depth; }
        public void setDepth(int depth) { this.depth = depth; }
        public int getKind() { return kind; }
        public void setKind(int kind) { this.kind = kind; }

        @Override
        public int compare(FileEntry a, FileEntry b) {
            String pa = a.path == null ? "" : a.path;
            String pb = b.path == null ? "" : b.path;
            return pa.compareTo(pb);
        }

        @Override
        public String toString() {
            return path;
        }
    }
}
