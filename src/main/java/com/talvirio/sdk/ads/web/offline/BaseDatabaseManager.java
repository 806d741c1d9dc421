package com.talvirio.sdk.ads.web.offline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SQLite access bound to one table. Every openDatabase is paired with a closeDatabase (callers
 * close in a finally, also when the open threw); the shared database is closed only when no
 * open is left, so one thread's close does not end another thread's query.
 */
public class BaseDatabaseManager {

    private final String tableName;

    private DatabaseHelper databaseHelper;

    private SQLiteDatabase database;

    /**
     * Counts opens not yet closed. The shared database is closed when this returns to 0.
     */
    private int openCount = 0;

    public BaseDatabaseManager(String tableName) {
        this.tableName = tableName;
    }

    public void setDatabaseHelper(DatabaseHelper helper) {
        this.databaseHelper = helper;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Counted before the database is opened, so the close that follows a failed open matches it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        if (database == null) {
            // Opened once, then shared by every caller until the last close.
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Each call must follow exactly one openDatabase. An extra close makes the count negative,
        // and then the database is not closed at the next balanced close.
        openCount--;
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Writes the whole row of the entity: updates the rows with its pid, or inserts a new row when
     * there is none. Returns the number of updated rows, or the new row id.
     */
    public long save(CachedAdEntity entity) {
        // Every column is written, on update too, so a partly filled entity replaces the whole
        // stored row.
        ContentValues values = new ContentValues();
        values.put("pid", entity.getPid());
        values.put("requestAdWidth", entity.getRequestAdWidth());
        values.put("requestAdHeight", entity.getRequestAdHeight());
        values.put("dataType", entity.getDataType());
        values.put("adDataCachedPath", entity.getAdDataCachedPath());
        values.put("updateTime", entity.getUpdateTime());
        values.put("sourceOnlineUrls", entity.getSourceOnlineUrls());
        values.put("sourceCachedPaths", entity.getSourceCachedPaths());
        values.put("isSourceCached", entity.getIsSourceCached());
        values.put("impNoticeLink", entity.getImpNoticeLink());
        values.put("impTrackLinks", entity.getImpTrackLinks());
        values.put("impCallbackTimes", entity.getImpCallbackTimes());
        values.put("clickTrackLinks", entity.getClickTrackLinks());
        values.put("clickCallbackTimes", entity.getClickCallbackTimes());
        values.put("deeplink", entity.getDeeplink());

        try {
            SQLiteDatabase db = openDatabase();
            // Update comes first because the schema does not make pid unique, so an insert alone
            // would add a second row. If several rows share the pid, all are updated and their
            // count is returned.
            int updated = db.update(tableName, values, "pid=?", new String[]{entity.getPid()});
            if (updated > 0) {
                return updated;
            }
            // Returns the new row id, or -1 when SQLite rejects the insert.
            return db.insert(tableName, null, values);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Updates the given columns of the rows matching every column → value pair of where.
     */
    public int update(ContentValues values, Map<String, String> where) {
        List<String> args = new ArrayList<>();
        // An empty where map gives an empty selection, which updates every row.
        String selection = buildSelection(where, args);
        try {
            return openDatabase().update(tableName, values, selection, args.toArray(new String[0]));
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes the rows matching every column → value pair of where.
     */
    public int delete(Map<String, String> where) {
        List<String> args = new ArrayList<>();
        // An empty where map gives an empty selection, which deletes every row.
        String selection = buildSelection(where, args);
        try {
            return openDatabase().delete(tableName, selection, args.toArray(new String[0]));
        } finally {
            closeDatabase();
        }
    }

    /**
     * Joins "key=?" terms with AND and adds the values to args in the same order. For example,
     * {pid: "p1"} gives "pid=?" and ["p1"]. Keys go into the SQL as they are, so they must be
     * column names.
     */
    private String buildSelection(Map<String, String> where, List<String> args) {
        StringBuilder selection = new StringBuilder();
        for (Map.Entry<String, String> entry : where.entrySet()) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(entry.getKey()).append("=?");
            args.add(entry.getValue());
        }
        return selection.toString();
    }
}
