/*
 * Base class for one table. A subclass supplies the table name and its full column list, and these
 * methods build queries from them and send them to the owning AbstractDatabase. Because inserts,
 * updates and deletes go through that database, they also invalidate registered loaders. The count
 * helpers build raw SQL strings and run them, closing the cursor themselves. They report errors by
 * printing the stack trace, not by throwing.
 */
package com.obdavan.android.results;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public abstract class Table {
    AbstractDatabase database;

    public abstract String getTableName();
    public abstract String[] getColumns();

    public Table(AbstractDatabase database) {
        this.database = database;
    }

    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Expects column 0 to hold a long key and column 1 an int count. If a key repeats, the later
     * row wins. An empty cursor gives an empty map. The caller still owns and closes the cursor.
     */
    public static Map<Long,Integer> toCountMap(Cursor cursor) {
        Map<Long,Integer> result = new HashMap<Long,Integer>();
        boolean gotAny = cursor.moveToFirst();
        while (gotAny) {
            long key = cursor.getLong(0);
            int value = cursor.getInt(1);
            result.put(key, value);
            gotAny = cursor.moveToNext();
        }
        return result;
    }

    /**
     * If the query or the mapping throws, the exception is printed and null is returned, not an
     * empty map.
     */
    protected Map<Long,Integer> queryCounts(String query, String[] args) {
        Map<Long,Integer> result = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(query, args);
            result = toCountMap(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * what and where are spliced into the SQL, and whereArgs bind the ? marks in where. For
     * example, countBy("lap", "race=?", {"3"}) on table "results" runs "SELECT lap, COUNT(lap)
     * FROM results WHERE race=? GROUP BY lap". COUNT(lap) counts only non-null values.
     */
    public Map<Long,Integer> countBy(String what, String where, String[] whereArgs) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(what).append(", COUNT(").append(what).append(") FROM ").append(getTableName());
        if (where != null && where.length() > 0) {
            query.append(" WHERE ").append(where);
        }
        query.append(" GROUP BY ").append(what);

        return queryCounts(query.toString(), whereArgs);
    }

    public long insert(ContentValues values) {
        return database.insert(getTableName(), values);
    }

    public ContentValues queryFirstRow(String where, String[] whereArgs) {
        return queryRowValues(getColumns(), where, whereArgs);
    }

    public ContentValues queryRowValues(String[] columns, String where, String[] whereArgs) {
        return database.queryRow(this, columns, where, whereArgs);
    }

    public ContentValues queryRowById(long id) {
        // Reads every column from getColumns() for the row whose _id equals id.
        return queryFirstRow("_id= ?", new String[]{String.valueOf(id)});
    }

    public boolean updateById(long id, ContentValues values) {
        return database.updateById(getTableName(), id, values);
    }

    public Cursor queryById(long id) {
        return database.queryById(getTableName(), id, getColumns());
    }

    public Cursor queryAll() {
        return database.query(getTableName(), getColumns(), null);
    }

    public Cursor queryWhere(String where, String[] whereArgs, String order) {
        return database.query(getTableName(), getColumns(), where, whereArgs, order);
    }

    public Cursor queryColumns(String[] columns, String where, String[] whereArgs, String order) {
        return database.query(getTableName(), columns, where, whereArgs, order);
    }

    public Cursor queryWhereArgs(String where, String[] whereArgs) {
        return database.query(getTableName(), getColumns(), where, whereArgs, null);
    }

    public Cursor queryGrouped(String[] columns, String where, String[] whereArgs, String order, String limit) {
        return database.query(getTableName(), columns, where, whereArgs, null, order, limit);
    }

    public Cursor queryOrdered(String order) {
        return database.query(getTableName(), getColumns(), order);
    }

    public void execSql(String sql) {
        database.execSql(sql);
    }

    /**
     * No arguments are bound, so where must not contain ? placeholders.
     */
    public int count(String where) {
        return countRows(where, null);
    }

    /**
     * Counts non-null _id values, so the table needs an _id column. For example, countRows(null,
     * null) on "results" runs "SELECT COUNT(_id) FROM results". A failing query is printed and
     * gives 0.
     */
    public int countRows(String where, String[] whereArgs) {
        String sql = null;
        if (where != null && where.length() > 0) {
            sql = "SELECT COUNT(_id) FROM " + getTableName() + " WHERE " + where;
        } else {
            sql = "SELECT COUNT(_id) FROM " + getTableName();
        }

        int result = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, whereArgs);
            if (!cursor.moveToFirst()) {
                result = 0;
            } else {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public Cursor rawQuery(String query, String[] args) {
        return database.rawQuery(query, args);
    }

    public AbstractDatabase getDatabase() {
        return database;
    }

    /**
     * This goes through the database, so loaders on this table are invalidated when rows are
     * removed.
     */
    public int deleteAll() {
        return getDatabase().deleteAll(getTableName());
    }
}
