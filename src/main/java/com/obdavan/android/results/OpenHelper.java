/*
 * A SQLiteOpenHelper that delegates schema creation and upgrade to its owning AbstractDatabase.
 * Every other method opens the writable or readable database on each call and passes the arguments
 * to the matching SQLiteDatabase method. None of these methods touch loader state:
 * AbstractDatabase does that after they return. queryRow turns the first matching row into
 * ContentValues, keyed by the requested column names.
 */
package com.obdavan.android.results;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {

    private final AbstractDatabase owner;

    public OpenHelper(AbstractDatabase owner, Context context, String databaseName, int databaseVersion) {
        // A null CursorFactory gives the default cursor type.
        super(context, databaseName, null, databaseVersion);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The owner supplies the table definitions, so this helper holds no schema of its own.
        owner.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        owner.upgradeTables(db, oldVersion, newVersion);
    }

    public int deleteAll(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        // A where clause of "1" still matches every row, and it makes delete return the number of
        // rows removed.
        return db.delete(tableName, "1", null);
    }

    public int deleteWhere(String tableName, String where, String[] whereArgs) {
        return getWritableDatabase().delete(tableName, where, whereArgs);
    }

    public long insert(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(tableName, null, values);
    }

    /**
     * Returns null when no row matches, and only the first row is read. columns must be non-null
     * because the loop walks it. A column missing from the result makes getColumnIndexOrThrow
     * throw. The finally block closes the cursor even then.
     */
    public ContentValues queryRow(Table table, String[] columns, String where, String[] whereArgs) {
        ContentValues result = null;
        Cursor cursor = null;
        try {
            cursor = query(table.getTableName(), columns, where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new ContentValues();
                for (String column : columns) {
                    int index = cursor.getColumnIndexOrThrow(column);
                    // INTEGER is read with getLong and FLOAT with getDouble. Everything else,
                    // including NULL, goes through getString.
                    switch(cursor.getType(index)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            result.put(column, cursor.getLong(index));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            result.put(column, cursor.getDouble(index));
                            break;
                        default:
                            result.put(column, cursor.getString(index));
                            break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean updateById(String tableName, long id, ContentValues values) {
        // The id is passed as a bound argument, not spliced into the SQL.
        return update(tableName, "_id=?", new String[]{String.valueOf(id)}, values);

    }

    public Cursor queryById(String tableName, long id, String[] columns) {
        SQLiteDatabase db = getReadableDatabase();
        // The id is concatenated into the selection with distinct set to true. moveToFirst
        // positions the cursor so a caller can read the row at once. When no row matches, the
        // cursor comes back empty.
        Cursor result = db.query(true, tableName, columns, "_id=" + id, null, null, null, null, null);
        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    public boolean update(String tableName, String where, String[] whereArgs, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns true when at least one row changed.
        return db.update(tableName, values, where, whereArgs) > 0;
    }

    public Cursor rawQuery(String query, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(query, args);
    }

    public Cursor query(String tableName, String[] columns, String order) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(tableName, columns, null, null, null, null, order);
    }

    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String order) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(tableName, columns, where, whereArgs, null, null, order);
    }

    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String groupBy, String order, String limit) {
        SQLiteDatabase db = getReadableDatabase();
        // The having clause is always null here.
        return db.query(tableName, columns, where, whereArgs, groupBy, null, order, limit);
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void execSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    public void endTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        // The guard makes a call with no open transaction do nothing instead of throwing.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }
}
