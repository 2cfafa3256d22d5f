package com.velrinia.core.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cache-rule database. It ships in assets (ASSET_NAME) and is copied to the app's database
 * folder on first use; text columns are stored encrypted with TextCodec and ids masked with
 * TextCodec.xorMask, as PathDao's readers expect.
 */
public class CacheDB extends SQLiteOpenHelper {
    public static final String ASSET_NAME = "cache_rules.db";
    public static final String DB_NAME = "cache_rules.db";
    /** Raise with each new asset; an older copy is replaced. */
    public static final int VERSION = 1;

    private static volatile CacheDB instance;

    private final PathDao pathDao;

    private CacheDB(Context context) {
        super(context, DB_NAME, null, VERSION);
        pathDao = new PathDao(this);
    }

    /** Null when the database cannot be copied or opened. */
    public static CacheDB getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDB.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    if (!copyFromAssets(app)) return null;
                    instance = new CacheDB(app);
                }
            }
        }
        return instance;
    }

    public PathDao pathDao() {
        return pathDao;
    }

    private static boolean copyFromAssets(Context context) {
        File target = context.getDatabasePath(DB_NAME);
        if (target.exists() && readVersion(target) == VERSION) return true;
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try (InputStream in = context.getAssets().open(ASSET_NAME);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            return false;
        }
        return true;
    }

    private static int readVersion(File file) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return db.getVersion();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema comes with the asset.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
