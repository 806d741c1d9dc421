/*
 * Gives BaseDatabaseManager its database through SQLiteOpenHelper, which creates
 * telnono_offline.db on first open and runs onCreate at that point.
 */
package com.talvirio.sdk.ads.web.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's offline database and creates the "offlineads" table, one row per cached offline
 * ad. The schema has a single version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "telnono_offline.db";

    /**
     * Stored in the database file; raising it makes SQLiteOpenHelper call onUpgrade, not onCreate,
     * for files that already exist.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint on pid, so one row per pid rests on
        // BaseDatabaseManager.save updating before it inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS offlineads ("
                + "pid TEXT, "
                + "requestAdWidth INTEGER, "
                + "requestAdHeight INTEGER, "
                + "dataType INTEGER, "
                + "adDataCachedPath TEXT, "
                + "updateTime INTEGER, "
                + "sourceOnlineUrls TEXT, "
                + "sourceCachedPaths TEXT, "
                + "isSourceCached INTEGER, "
                + "impNoticeLink TEXT, "
                + "impTrackLinks TEXT, "
                + "impCallbackTimes INTEGER, "
                + "clickTrackLinks TEXT, "
                + "clickCallbackTimes INTEGER, "
                + "deeplink TEXT)");
    }

    /**
     * The body is empty, so after a version raise, existing databases keep their old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
