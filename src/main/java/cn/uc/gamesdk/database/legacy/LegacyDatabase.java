/*
 * Base for migrating one old database file that may exist at two places: the external storage
 * directory and the app's databases directory. The constructor builds both File paths from the
 * legacy name, and subclasses implement migrate. clearOld runs migrate for each location that
 * exists, and deletes that file only when migration succeeded and deletion was asked for. exists,
 * deleteDb and openDatabase take DB_PRIMARY or DB_SECONDARY; any other value gives false or null.
 */
package cn.uc.gamesdk.database.legacy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.uc.gamesdk.database.DatabaseCache;

import java.io.File;

public abstract class LegacyDatabase {

    // old database on external storage
    protected static final int DB_PRIMARY = 0;

    // old database in the app's data directory
    protected static final int DB_SECONDARY = 1;

    private static String SEPARATOR = "" + File.separator + "";

    /**
     * Static, so clearOld calls on every subclass and instance run one at a time.
     */
    private static byte[] LOCK = new byte[0];

    private File primaryFile;

    private File secondaryFile;

    protected Context context;

    /**
     * A path that cannot be resolved stays null, and that location then counts as absent.
     */
    public LegacyDatabase(String legacyName, Context context) {
        this.context = context;
        String path = buildExternalPath(legacyName);
        if (path != null) {
            primaryFile = new File(path);
        }
        
        path = buildInternalPath(legacyName);
        if (path != null) {
            secondaryFile = new File(path);
        }
    }

    private String buildExternalPath(String legacyPath) {
        String ret = null;
        File path = Environment.getExternalStorageDirectory();
        if (path != null) {
            ret = path.getAbsolutePath() + File.separator + SEPARATOR
                    + File.separator + legacyPath + "";
        }
        return ret;
    }
    
    private String buildInternalPath(String legacyPath) {
        String ret = null;
        if (context != null) {
            // The parent of the files directory plus /databases/ is the app's databases directory.
            ret = context.getFilesDir().getParent() + "/databases/" + legacyPath + "";
        }
        return ret;
    }

    public abstract boolean migrate(int targetDb);
    
    /**
     * Primary is handled before secondary. The && chain skips deletion whenever migrate returns
     * false, so the old file is kept after a failed migration.
     */
    public void clearOld(boolean isDel) {
        synchronized (LOCK) {
            if (exists(DB_PRIMARY) && migrate(DB_PRIMARY) && isDel) {
                deleteDb(DB_PRIMARY);
            }
            if (exists(DB_SECONDARY) && migrate(DB_SECONDARY) && isDel) {
                deleteDb(DB_SECONDARY);
            }
        }
    }
    
    protected boolean exists(int targetDb) {
        boolean ret = false;
        if (targetDb == DB_PRIMARY && primaryFile != null) {
            ret = primaryFile.isFile();
        } else if (targetDb == DB_SECONDARY && secondaryFile != null) {
            ret = secondaryFile.isFile();
        }
        return ret;
    }
    
    protected boolean deleteDb(int targetDb) {
        boolean ret = false;
        if (targetDb == DB_PRIMARY && primaryFile != null) {
            ret = primaryFile.delete();
        } else if (targetDb == DB_SECONDARY && secondaryFile != null) {
            ret = secondaryFile.delete();
        }
        return ret;
    }

    /**
     * Opens through DatabaseCache by absolute path; a location whose file does not exist gives
     * null.
     */
    protected SQLiteDatabase openDatabase(int targetDb) {
        String path = null;
        if (targetDb == DB_PRIMARY && primaryFile != null 
                && primaryFile.exists()) {
            path = primaryFile.getAbsolutePath();
        }
        if (targetDb == DB_SECONDARY && secondaryFile != null 
                && secondaryFile.exists()) {
            path = secondaryFile.getAbsolutePath();
        }
        return path != null ? DatabaseCache.getDatabase(path) : null;
    }

}
