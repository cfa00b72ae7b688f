/*
 * Wraps one OpenHelper and forwards reads, writes and transaction calls to it. Writes that change
 * data mark registered loaders stale for the written table: a delete that removed more than zero
 * rows, an insert that returned a non-negative id, or an update that returned true. Loader state
 * lives in a static SparseArray keyed by loader id and is shared by every database instance.
 * Callers register a loader with its table, poll isStale, call markFresh after reloading, and call
 * removeLoader when done.
 */
package com.obdavan.android.results;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public abstract class AbstractDatabase {

    protected final OpenHelper helper;
    /**
     * This is static, so loader ids must be unique across all databases. One stale flag is kept
     * per id.
     */
    private static SparseArray<LoaderState> loaders = new SparseArray<>();

    public AbstractDatabase(Context context, String databaseName, int databaseVersion) {
        this.helper = new OpenHelper(this, context, databaseName, databaseVersion);
    }

    /**
     * Registering an id again with the same table, or an id whose stored table is null, returns
     * early and keeps the current stale flag. A different non-null table throws.
     */
    public static void registerLoader(int loaderId, String tableName) {
        LoaderState loaderState = loaders.get(loaderId);
        if (loaderState != null) {
            if (loaderState.table != null && !loaderState.table.equals(tableName)) {
                throw new IllegalArgumentException("Same loader ID is used for different tables.");
            }
            return;
        }

        loaders.put(loaderId, new LoaderState(tableName));
    }

    /**
     * An unregistered id reads as not stale.
     */
    public static boolean isStale(int loaderId) {
        LoaderState loaderState = loaders.get(loaderId);
        return loaderState != null && loaderState.stale;
    }

    public static void removeLoader(int loaderId) {
        loaders.remove(loaderId);
    }

    public static String getLoaderTable(int loaderId) {
        LoaderState loaderState = loaders.get(loaderId);
        return loaderState == null ? null : loaderState.table;
    }

    /**
     * Each loader decides for itself whether the name matches, in LoaderState.invalidate.
     */
    public static void invalidateLoaders(String tableName) {
        if (loaders.size() > 0) {
            for (int i = 0; i < loaders.size(); i++) {
                loaders.valueAt(i).invalidate(tableName);
            }
        }
    }

    public static void markFresh(int loaderId) {
        LoaderState loaderState = loaders.get(loaderId);
        if (loaderState != null) {
            loaderState.stale = false;
        }
    }

    /**
     * OpenHelper.onCreate calls this when the database file is first created.
     */
    public abstract void createTables(SQLiteDatabase db);

    /**
     * OpenHelper.onUpgrade calls this when the version rises. The default does nothing.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int deleteAll(String tableName) {
        int result = helper.deleteAll(tableName);
        if (result > 0) {
            invalidateLoaders(tableName);
        }
        return result;
    }

    public int deleteWhere(String tableName, String where) {
        return deleteWhere(tableName, where, null);
    }

    public int deleteWhere(String tableName, String where, String[] whereArgs) {
        int result = helper.deleteWhere(tableName, where, whereArgs);
        if (result > 0) {
            invalidateLoaders(tableName);
        }
        return result;
    }

    public long insert(String tableName, ContentValues values) {
        long result = helper.insert(tableName, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a successful insert invalidates
        // loaders.
        if (result >= 0) {
            invalidateLoaders(tableName);
        }
        return result;
    }

    public ContentValues queryRow(Table table, String[] columns, String where, String[] whereArgs) {
        return helper.queryRow(table, columns, where, whereArgs);
    }

    public boolean updateById(String tableName, long id, ContentValues values) {
        boolean result = helper.updateById(tableName, id, values);
        if (result) {
            invalidateLoaders(tableName);
        }
        return result;
    }

    public Cursor queryById(String tableName, long id, String[] columns) {
        return helper.queryById(tableName, id, columns);
    }

    public Cursor rawQuery(String query, String[] args) {
        return helper.rawQuery(query, args);
    }

    public Cursor query(String tableName, String[] columns, String order) {
        return helper.query(tableName, columns, order);
    }
    public Cursor query(String tableName, String[] columns, String where, String[] args, String order) {
        return helper.query(tableName, columns, where, args, order);
    }
    public Cursor query(String tableName, String[] columns, String where, String[] args, String groupBy, String order, String limit) {
        return helper.query(tableName, columns, where, args, groupBy, order, limit);
    }

    public void beginTransaction() {
        helper.beginTransaction();
    }

    public void execSql(String sql) {
        helper.execSql(sql);
    }

    public void setTransactionSuccessful() {
        helper.setTransactionSuccessful();
    }

    public void endTransaction() {
        helper.endTransaction();
    }

    public void close() {
        helper.close();
    }

    /**
     * Per-loader record of the table it reads and whether a write has made its data stale.
     */
    static class LoaderState {
        String table;
        boolean stale;

        LoaderState(String table) {
            this.table = table;
            this.stale = false;
        }

        void invalidate(String table) {
            // An empty table name matches every write. Otherwise this is a substring test. For
            // example, a loader on "results,laps" goes stale for a write to "laps", and a loader
            // on "results" also goes stale for a write to "result".
            if (this.table != null && (this.table.length() == 0 || this.table.contains(table))) {
                stale = true;
            }
        }
    }
}
