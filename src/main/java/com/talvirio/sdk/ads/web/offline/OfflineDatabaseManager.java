/*
 * Keeps one SQLite row per placement id describing a cached offline ad: its page file, source
 * files, tracking links and pending callback counts. Reads run on the caller's thread and turn
 * cursor rows into CachedAdEntity objects through bindEntry, while writes other than delete go to
 * the shared thread pool and return at once. Every query, delete, save, update and increment runs
 * inside a block on one static lock, and each operation opens the database and closes it again
 * when done. isOfflineCacheAvailable combines a row lookup with file-cache checks on the stored
 * paths. initialize must run first, since it sets the context and the database helper.
 */
package com.talvirio.sdk.ads.web.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offline database management class
 */
public class OfflineDatabaseManager extends BaseDatabaseManager {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static OfflineDatabaseManager instance;

    /**
     * One static monitor shared by every instance, so database statements issued from the calling
     * thread and from pool threads run one at a time.
     */
    private static final Object lock = new Object();

    /**
     * Null until initialize runs; read by the network check in the increase methods and by the
     * FileCacheManager lookups.
     */
    private Context context;

    public OfflineDatabaseManager() {
        super("offlineads");
    }

    /**
     * Returns the shared instance
     */
    public static OfflineDatabaseManager getInstance() {
        if (instance == null) {
            instance = new OfflineDatabaseManager();
        }

        return instance;
    }

    /**
     * Initialize the database
     */
    public void initialize(Context context) {
        // Stores the context used for network and file-cache checks and hands a new DatabaseHelper
        // to the base class; until this runs, context is null.
        this.context = context;
        setDatabaseHelper(new DatabaseHelper(context));
    }

    /**
     * Find the cache of Offline based on placement_id
     */
    public CachedAdEntity findByPlacementId(final String pid) {
        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",findByPlacementId thread:"+Thread.currentThread());

        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Returned even when no row matches or the query throws, so callers never get null; they
        // test getPid() for emptiness instead, as isOfflineCacheAvailable does.
        CachedAdEntity offlineAdEntry = new CachedAdEntity();
        try {
            db = openDatabase();

            synchronized (lock) {
                // Selects the fifteen columns bindEntry reads, filtered by pid bound as a
                // parameter.
                cursor = db.query(getTableName(), new String[]{
                                "pid", "requestAdWidth", "requestAdHeight",
                                "dataType", "adDataCachedPath", "updateTime", "sourceOnlineUrls", "sourceCachedPaths",
                                "isSourceCached", "impNoticeLink", "impTrackLinks", "impCallbackTimes", "clickTrackLinks",
                                "clickCallbackTimes", "deeplink"
                        }, "pid=?", new String[]{pid}, null, null, null);
            }

            // Only the first matching row is copied; with none, the entry keeps its default
            // fields.
            if (cursor.moveToFirst()) {
                bindEntry(offlineAdEntry, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, closing the cursor if one was created and then
            // the database.
            closeCursor(db, cursor);
        }
        return offlineAdEntry;
    }

    /**
     * Closes the cursor first, then the database through the base class; any exception from
     * closing is printed and swallowed so it cannot replace the caller's result.
     */
    private void closeCursor(SQLiteDatabase db, Cursor cursor) {
        try {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current cursor row into the entry
     */
    private void bindEntry(CachedAdEntity offlineAdEntry, Cursor cursor) {
        // Each column index is looked up by name, so every column read here must appear in the
        // calling query's projection; both query methods list the same fifteen.
        String pid = cursor.getString(cursor.getColumnIndex("pid"));
        int requestAdWidth = cursor.getInt(cursor.getColumnIndex("requestAdWidth"));
        int requestAdHeight = cursor.getInt(cursor.getColumnIndex("requestAdHeight"));
        int dataType = cursor.getInt(cursor.getColumnIndex("dataType"));
        String adDataCachedPath = cursor.getString(cursor.getColumnIndex("adDataCachedPath"));

        long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        String sourceOnlineUrls = cursor.getString(cursor.getColumnIndex("sourceOnlineUrls"));
        String sourceCachedPaths = cursor.getString(cursor.getColumnIndex("sourceCachedPaths"));
        int isSourceCached = cursor.getInt(cursor.getColumnIndex("isSourceCached"));
        String noticeLink = cursor.getString(cursor.getColumnIndex("impNoticeLink"));
        String impTrackLinks = cursor.getString(cursor.getColumnIndex("impTrackLinks"));
        int impCallbackTimes = cursor.getInt(cursor.getColumnIndex("impCallbackTimes"));
        String clickTrackLinks = cursor.getString(cursor.getColumnIndex("clickTrackLinks"));
        int clickCallbackTimes = cursor.getInt(cursor.getColumnIndex("clickCallbackTimes"));
        String deeplink = cursor.getString(cursor.getColumnIndex("deeplink"));

        offlineAdEntry.setPid(pid);
        offlineAdEntry.setRequestAdWidth(requestAdWidth);
        offlineAdEntry.setRequestAdHeight(requestAdHeight);
        offlineAdEntry.setDataType(dataType);
        offlineAdEntry.setAdDataCachedPath(adDataCachedPath);

        offlineAdEntry.setUpdateTime(updateTime);
        offlineAdEntry.setSourceOnlineUrls(sourceOnlineUrls);
        offlineAdEntry.setSourceCachedPaths(sourceCachedPaths);
        // Stored as an int, 1 or 0, as written by updateOfflineData.
        offlineAdEntry.setIsSourceCached(isSourceCached);
        offlineAdEntry.setImpNoticeLink(noticeLink);
        offlineAdEntry.setImpTrackLinks(impTrackLinks);

        offlineAdEntry.setImpCallbackTimes(impCallbackTimes);
        offlineAdEntry.setClickTrackLinks(clickTrackLinks);
        offlineAdEntry.setClickCallbackTimes(clickCallbackTimes);
        offlineAdEntry.setDeeplink(deeplink);
    }

    /**
     * Remove offline data based on placement_id
     */
    public int deleteOfflineData(final String pid) {
        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",deleteOfflineData thread:"+Thread.currentThread());

        try {
            // The base delete receives the condition as a column-to-value map; here it matches
            // rows whose pid equals the argument.
            Map<String, String> where = new HashMap<>();
            where.put("pid", pid);
            int result;

            synchronized (lock) {
                result = delete(where);
            }

            AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid + ",deleteOfflineData result:" + result);
            return result;
        } catch (Exception e) {
            // Any failure is reported as -1, distinct from a count of deleted rows, and the
            // exception is not printed.
            return -1;
        }
    }

    /**
     * Add or update Offline data
     */
    public void updateOfflineData(final String pid, final OfflineAd offlineAd) {
        // Runs on a pool thread, so the method returns before the row is written; a read made
        // right after may still see the old row.
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",updateOfflineData thread:"+Thread.currentThread());

                try {
                    // First query for relevant data
                    CachedAdEntity entity = findByPlacementId(pid);
                    // Set explicitly because the entity is blank when no row exists yet.
                    entity.setPid(pid);
                    entity.setDataType(offlineAd.getDataType());
                    entity.setUpdateTime(offlineAd.getUpdateTime());
                    entity.setSourceOnlineUrls(offlineAd.getSourceOnlineUrls());
                    entity.setSourceCachedPaths(offlineAd.getSourceCachedPaths());
                    // The boolean flag is stored as 1 or 0, matching the int that bindEntry reads
                    // back.
                    entity.setIsSourceCached(offlineAd.isSourceCached() ? 1 : 0);
                    entity.setImpNoticeLink(offlineAd.getImpNoticeLink());
                    entity.setImpTrackLinks(offlineAd.getImpTrackLinks());
                    entity.setImpCallbackTimes(offlineAd.getImpCallbackTimes());
                    entity.setClickTrackLinks(offlineAd.getClickTrackLinks());
                    entity.setClickCallbackTimes(offlineAd.getClickCallbackTimes());
                    entity.setAdDataCachedPath(offlineAd.getAdDataCachedPath());
                    entity.setRequestAdWidth(offlineAd.getRequestAdWidth());
                    entity.setRequestAdHeight(offlineAd.getRequestAdHeight());
                    entity.setDeeplink(offlineAd.getDeeplink());

                    long result;
                    synchronized (lock) {
                        // The save result is only logged; failures inside the task are printed and
                        // never reach the caller.
                        result = save(entity);
                        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid + ",updateOfflineData result:" + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Update string and int column cached data
     */
    private void updateColumn(final String pid, final String column, final Object value) {
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    // A null value makes the task do nothing, so these setters cannot clear a
                    // column to null.
                    if (value != null) {
                        if (value instanceof String) {
                            values.put(column, (String) value);
                        } else if (value instanceof Integer) {
                            // Integer covers the zero passed by the reset methods.
                            values.put(column, (Integer) value);
                        }

                        Map<String, String> where = new HashMap<>();
                        where.put("pid", pid);
                        long result;

                        synchronized (lock) {
                            // Updates rows whose pid matches; with no stored row nothing changes
                            // and no row is created.
                            result = update(values, where);
                            AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid + ",updateStringAndInteger result:" + result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set the impression tracking links
     */
    public void setImpTrackLinks(final String pid, final String trackLinks) {
        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",setImpNeedTrackLinks:" + trackLinks);
        // Written asynchronously through updateColumn; passing null leaves the stored links
        // unchanged.
        updateColumn(pid, "impTrackLinks", trackLinks);
    }

    /**
     * Set the click tracking links
     */
    public void setClickTrackLinks(final String pid, final String trackLinks) {
        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",setClickNeedTrackLinks:" + trackLinks);
        // Same asynchronous path as the impression links; null leaves the stored value as it was.
        updateColumn(pid, "clickTrackLinks", trackLinks);
    }

    /**
     * Increase the pending impression callback count
     */
    public void increaseImpCallbackTimes(final String pid) {
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Counts only while the network is unavailable; when it is available the task
                // returns without touching the database.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",increaseImpNeedTrackTimes thread:"+Thread.currentThread());

                // The increment runs on this pool thread; increaseColumn takes the lock itself.
                increaseColumn(pid, "impCallbackTimes");
            }
        });
    }

    /**
     * One UPDATE adds one to the stored count, so increments that run at the same time are all
     * kept; with no stored row nothing is counted.
     */
    private void increaseColumn(String pid, String column) {
        synchronized (lock) {
            try {
                // The column name is concatenated into the SQL, so only the two fixed column names
                // passed by this class belong here; pid is bound as a parameter.
                openDatabase().execSQL("UPDATE " + getTableName() + " SET " + column + " = " + column + " + 1 WHERE pid = ?", new Object[]{pid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed even when execSQL throws.
                closeDatabase();
            }
        }
    }

    /**
     * Reset the pending impression callback count
     */
    public void resetImpCallbackTimes(final String pid) {
        // Empty or null pid is ignored before any work is queued.
        if (TextUtils.isEmpty(pid))
            return;

        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",resetImpNeedTrackTimes");
        // Sets the count to 0 asynchronously through updateColumn, regardless of network state.
        updateColumn(pid, "impCallbackTimes", 0);
    }

    /**
     * Increase the pending click callback count
     */
    public void increaseClickCallbackTimes(final String pid) {
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Same offline-only rule as the impression count.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",increaseClickNeedTrackTimes thread:"+Thread.currentThread());

                increaseColumn(pid, "clickCallbackTimes");
            }
        });
    }

    /**
     * Reset the pending click callback count
     */
    public void resetClickCallbackTimes(final String pid) {
        // Empty or null pid is ignored, as for impressions.
        if (TextUtils.isEmpty(pid))
            return;

        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",resetClickNeedTrackTimes");
        updateColumn(pid, "clickCallbackTimes", 0);
    }

    /**
     * Determines if the cached page and source files are available
     */
    public boolean isOfflineCacheAvailable(String pid, boolean needTrack) {
        AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",isOfflineCacheAvailable thread:"+Thread.currentThread());

        // Reads synchronously on the calling thread, so it does not see writes still queued on the
        // pool.
        CachedAdEntity offlineAdEntry = findByPlacementId(pid);
        // An empty pid means findByPlacementId found no row or failed.
        if (offlineAdEntry != null && !TextUtils.isEmpty(offlineAdEntry.getPid())) {
            AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",isOfflineCacheAvailable offlineAdEntry is not null");

            String adDataCachedPath = offlineAdEntry.getAdDataCachedPath();
            String sourceCachedPaths = offlineAdEntry.getSourceCachedPaths();
            // Both checks run before branching so the log shows both results.
            boolean isHtmlAvailable = isHtmlCached(adDataCachedPath);
            boolean isFileAvailable = areSourcesCached(sourceCachedPaths);

            AdapterLogger.logSdk("[OfflineDatabaseManager] work for pid:" + pid+",isOfflineCacheAvailable isHtmlAvailable:" + isHtmlAvailable + ",isFileAvailable:" + isFileAvailable);

            // The page check takes precedence: a missing page is reported as such even when
            // sources are also missing, and at most one reason is tracked per call.
            if (!isHtmlAvailable) {
                if (needTrack) {
                    FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid, "html not available");
                }

                return false;
            } else {
                if (!isFileAvailable) {
                    if (needTrack) {
                        FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid, "file not found");
                    }
                }

                // With the page present, the result is the sources check alone; for example, page
                // cached and paths "a,b" with b missing gives false and tracks "file not found".
                return isFileAvailable;
            }
        } else {
            // needTrack only controls reporting; the return value is the same either way.
            if (needTrack) {
                FirebaseLog.getInstance().trackOfflineNoAvailableReason(pid, "no entry");
            }

            return false;
        }
    }

    /**
     * Determine if the webpage cache is available;
     */
    private boolean isHtmlCached(String adDataCachedPath) {
        // An empty or null path counts as not cached without asking the file cache.
        if (!TextUtils.isEmpty(adDataCachedPath)) {
            return FileCacheManager.getInstance(context).isFileCached(adDataCachedPath);
        }

        return false;
    }

    /**
     * Determine if all resource files are available
     */
    private boolean areSourcesCached(String sourceCachedPaths) {
        if (!TextUtils.isEmpty(sourceCachedPaths)) {
            // Paths are stored comma-joined; split drops trailing empty pieces, so "a,b," yields
            // two paths and "," yields none, which the length check turns into false.
            String[] sourcePaths = sourceCachedPaths.split(",");
            if (sourcePaths.length > 0) {
                for (String path : sourcePaths) {
                    boolean available = FileCacheManager.getInstance(context).isFileCached(path);
                    AdapterLogger.logSdk("[OfflineDatabaseManager] isCachedFileAvailable available:" + available+",path:" + path);
                    // Stops at the first missing file; every path must be cached for true.
                    if (!available) {
                        return false;
                    }
                }

                return true;
            }
        }

        // An empty or null list of paths counts as unavailable, so an entry needs at least one
        // cached source file.
        return false;
    }

    /**
     * Get all offline data
     */
    public List<CachedAdEntity> findAllOfflineData() {
        AdapterLogger.logSdk("[OfflineDatabaseManager] findAllOfflineData thread:"+Thread.currentThread());

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<CachedAdEntity> offlineDatas = new ArrayList<>();

        try {
            db = openDatabase();

            synchronized (lock) {
                // No selection, so every row is returned, with the same projection as
                // findByPlacementId.
                cursor = db.query(getTableName(), new String[]{
                                "pid", "requestAdWidth", "requestAdHeight", "dataType", "adDataCachedPath", "updateTime",
                                "sourceOnlineUrls", "sourceCachedPaths", "isSourceCached",
                                "impNoticeLink", "impTrackLinks", "impCallbackTimes",
                                "clickTrackLinks", "clickCallbackTimes", "deeplink"
                        }, null, null, null, null,
                        null);
            }

            // A fresh cursor sits before the first row, so moveToNext visits each row once.
            while (cursor.moveToNext()) {
                CachedAdEntity offlineAdEntry = new CachedAdEntity();
                bindEntry(offlineAdEntry, cursor);
                offlineDatas.add(offlineAdEntry);
            }
        } catch (Exception e) {
            // On failure the rows bound so far are still returned, or an empty list when the query
            // itself failed.
            e.printStackTrace();
        } finally {
            closeCursor(db, cursor);
        }

        return offlineDatas;
    }
}
