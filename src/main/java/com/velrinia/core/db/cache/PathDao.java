package com.velrinia.core.db.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.converter.ByteStringConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the rule database. Tables (all ids as stored, i.e. package path ids masked):
 * <ul>
 * <li>cache_dir(name BLOB): cache folder names inside Android/data/&lt;pkg&gt;</li>
 * <li>pkg_rule(path_id INTEGER, value_id INTEGER, data TEXT): per package (path_id = masked
 *   package digest) the flags and rule id list, data = "line;id,id,..."</li>
 * <li>rule(id INTEGER, attr BLOB, path BLOB, pid INTEGER): one rule: attr = path pattern, path =
 *   "cleanType|offset|attempts|priority[|scanMode]", pid = description id</li>
 * <li>name_hash(id INTEGER, path BLOB): digests of folder names used in rule patterns</li>
 * <li>description(offset INTEGER, description BLOB): per description id, "lang:id;lang:id"</li>
 * <li>text_value(id INTEGER, value BLOB): description texts</li>
 * </ul>
 * BLOB text columns are encrypted with TextCodec and read back through ByteStringConverter.
 */
public class PathDao {
    private final CacheDB db;

    PathDao(CacheDB db) {
        this.db = db;
    }

    private SQLiteDatabase read() {
        return db.getReadableDatabase();
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    private static String[] args(long[] ids) {
        String[] a = new String[ids.length];
        for (int i = 0; i < ids.length; i++) a[i] = Long.toString(ids[i]);
        return a;
    }

    private Cursor queryIn(String sql, long[] ids) {
        return read().rawQuery(String.format(sql, placeholders(ids.length)), args(ids));
    }

    public List<String> selectPaths() {
        List<String> out = new ArrayList<>();
        try (Cursor c = read().rawQuery("SELECT name FROM cache_dir", null)) {
            while (c.moveToNext()) out.add(ByteStringConverter.bytesToString(c.getBlob(0)));
        }
        return out;
    }

    public List<String> selectValue(long id) {
        List<String> out = new ArrayList<>();
        try (Cursor c = read().rawQuery("SELECT value FROM text_value WHERE id = ?", new String[]{Long.toString(id)})) {
            while (c.moveToNext()) out.add(ByteStringConverter.bytesToString(c.getBlob(0)));
        }
        return out;
    }

    public List<PathDto> selectPathAttrs(long[] ids) {
        List<PathDto> out = new ArrayList<>();
        if (ids.length == 0) return out;
        try (Cursor c = queryIn("SELECT attr, path, pid FROM rule WHERE id IN (%s)", ids)) {
            while (c.moveToNext()) out.add(new PathDto(c.getBlob(0), c.getBlob(1), c.getLong(2)));
        }
        return out;
    }

    public List<PathValueRow> selectItems(long[] pathIds) {
        List<PathValueRow> out = new ArrayList<>();
        if (pathIds.length == 0) return out;
        try (Cursor c = queryIn("SELECT path_id, value_id, data FROM pkg_rule WHERE path_id IN (%s)", pathIds)) {
            while (c.moveToNext()) out.add(new PathValueRow(c.getLong(0), c.getLong(1), c.getString(2)));
        }
        return out;
    }

    public List<PathValueRow> selectItemList(long[] pathIds) {
        return selectItems(pathIds);
    }

    public List<PathIdRow> selectPathIds(long[] ids) {
        List<PathIdRow> out = new ArrayList<>();
        if (ids.length == 0) return out;
        try (Cursor c = queryIn("SELECT id, path FROM name_hash WHERE id IN (%s)", ids)) {
            while (c.moveToNext()) out.add(new PathIdRow(c.getLong(0), c.getBlob(1)));
        }
        return out;
    }

    public List<DescriptionRow> selectDescriptions(long[] offsets) {
        List<DescriptionRow> out = new ArrayList<>();
        if (offsets.length == 0) return out;
        try (Cursor c = queryIn("SELECT offset, description FROM description WHERE offset IN (%s)", offsets)) {
            while (c.moveToNext()) out.add(new DescriptionRow(c.getLong(0), c.getBlob(1)));
        }
        return out;
    }

    public static class PathDto {
        private final byte[] attr;
        private final byte[] path;
        private final long pid;

        public PathDto(byte[] attr, byte[] path, long pid) {
            this.attr = attr;
            this.path = path;
            this.pid = pid;
        }

        public byte[] getAttr() { return attr; }
        public byte[] getPath() { return path; }
        public long getPid() { return pid; }
    }

    /** One package row; data is "line;idList". */
    public static class PathValueRow {
        private final long pathId;
        private final long valueId;
        private final String data;

        public PathValueRow(long pathId, long valueId, String data) {
            this.pathId = pathId;
            this.valueId = valueId;
            this.data = data;
        }

        public long getPathId() { return pathId; }
        public long getValueId() { return valueId; }

        /** The rule id list, or null. */
        public String parseSecondSegment() {
            if (data == null) return null;
            int i = data.indexOf(';');
            return i < 0 ? null : data.substring(i + 1);
        }

        /** The package's line flags (bit 4 = keep its system cache), -1 when absent. */
        public int parseFirstId() {
            if (data == null) return -1;
            int i = data.indexOf(';');
            String first = i < 0 ? data : data.substring(0, i);
            try {
                return Integer.parseInt(first.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    public static class PathIdRow {
        private final long id;
        private final byte[] path;

        public PathIdRow(long id, byte[] path) {
            this.id = id;
            this.path = path;
        }

        public long getId() { return id; }
        public byte[] getPath() { return path; }
    }

    public static class DescriptionRow {
        private final long offset;
        private final byte[] description;

        public DescriptionRow(long offset, byte[] description) {
            this.offset = offset;
            this.description = description;
        }

        public long getOffset() { return offset; }
        public byte[] getDescription() { return description; }
    }
}
