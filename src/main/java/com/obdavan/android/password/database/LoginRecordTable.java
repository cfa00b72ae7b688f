/*
 * Maps the LOGIN_RECORD SQLite table of a password store: it creates the schema, upgrades older
 * schemas step by step, fills column defaults on insert, soft-deletes and restores rows, records
 * accesses, and builds WHERE and ORDER BY fragments for list queries. A soft delete sets the
 * deleted flag to 1 instead of removing the row. countRows and buildFilterClause add a deleted = 0
 * condition, so flagged rows drop out of counts and filtered lists. Every column name comes from
 * the columns array through the index constants, so the array order and the constants must stay in
 * step.
 */
package com.obdavan.android.password.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.results.Table;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class LoginRecordTable extends Table {
	
	public final static String TABLE_NAME = "LOGIN_RECORD";
	/**
	 * Order must match the index constants below: columns[PASSWORD] is "password" only because
	 * PASSWORD is 3 and "password" is fourth.
	 */
	public final static String columns[] = new String[]{"_id","title","login","password","notes","url","icon_path",
		"access_count","last_access","deleted","upi","color"};
	public final static int ID = 0;
	public final static int TITLE = 1;
	public final static int LOGIN = 2;
	public final static int PASSWORD = 3;
	public final static int NOTES = 4;
	public final static int URL = 5;
	public final static int ICON_PATH = 6;
	public final static int ACCESS_COUNT = 7;
	public final static int LAST_ACCESS = 8;
	public final static int DELETED = 9;
	public final static int UPI = 10;
	public final static int COLOR = 11;
	public final static HashSet<String> searchableFields = new HashSet<String>();

	@Override
	public long insert(ContentValues values) {
		if (values.get("access_count") == null){
			values.put("access_count", 0L);
		}
		if (values.get("last_access") == null){
			values.put("last_access", 0L);
		}
		if (values.get("deleted") == null){
			values.put("deleted", 0);
		}
		if (values.get("upi") == null){
			values.put("upi", UUID.randomUUID().toString());
		}
		return super.insert(values);
	}
	
	static{
		// The static block fills the set with the login, password, url and notes column names;
		// title is not included.
		searchableFields.add(columns[LOGIN]);
		searchableFields.add(columns[PASSWORD]);
		searchableFields.add(columns[URL]);
		searchableFields.add(columns[NOTES]);
	}
	
	public LoginRecordTable(AbstractDatabase database) {
		super(database);
	}
	
	/**
	 * The "Where 0 = 1" query returns no rows, but its cursor still reports the table's column
	 * names, so getColumnIndex returning -1 shows that a column is missing. Only missing columns
	 * are added and back-filled, so repeated calls are harmless. Any failure is printed and
	 * swallowed, and the cursor is closed in finally.
	 */
	public static void ensureColumns(SQLiteDatabase db){
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * from " + LoginRecordTable.TABLE_NAME + " Where 0 = 1", null);
			if (cursor.getColumnIndex(LoginRecordTable.columns[LoginRecordTable.URL]) ==-1){
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[URL] + " text");
				db.execSQL("UPDATE " + TABLE_NAME + " SET " + LoginRecordTable.columns[URL] + " = '' WHERE " +LoginRecordTable.columns[URL] + " is NULL;");
			}
			if (cursor.getColumnIndex(LoginRecordTable.columns[LoginRecordTable.ICON_PATH]) ==-1){
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[ICON_PATH] + " text");
				db.execSQL("UPDATE " + TABLE_NAME + " SET " + LoginRecordTable.columns[ICON_PATH] + " = '@drawable/ic_item_icon' WHERE " +LoginRecordTable.columns[ICON_PATH] + " is NULL;");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * The version checks are separate ifs rather than else-ifs, so the steps add up. An oldVersion
	 * of 6 skips the first three blocks and runs the blocks for 7, 8 and 9, while an oldVersion of
	 * 2 runs every block. Inside each try, the first failing statement skips the rest of that
	 * block, but the later blocks still run.
	 */
	static void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		if (oldVersion <= 2){
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[URL] + " text");
		}
		if (oldVersion <= 3){
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[ICON_PATH] + " text");
			db.execSQL("UPDATE " + TABLE_NAME + " SET " + LoginRecordTable.columns[ICON_PATH] + " = '@drawable/ic_item_icon';");
		}
		if (oldVersion <= 4){
			// ensureColumns only adds columns that are still absent, so it repairs tables where
			// the earlier ALTERs did not take effect.
			ensureColumns(db);
		}
		if (oldVersion <= 7){
			try{
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[ACCESS_COUNT] + " integer default 0;");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[LAST_ACCESS] + " integer;");
				db.execSQL("UPDATE " + TABLE_NAME + " SET " + LoginRecordTable.columns[ACCESS_COUNT] + " = 0, " + LoginRecordTable.columns[LAST_ACCESS] + " = 0;");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion <= 8){
			try{
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[DELETED] + " integer default 0;");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[UPI] + " text;");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LoginRecordTable.columns[COLOR] + " integer;");
				// Existing rows get their _id copied into upi, while rows inserted later get a
				// UUID from insert.
				db.execSQL("UPDATE " + TABLE_NAME + " SET DELETED = 0, UPI = " + LoginRecordTable.columns[ID] + ";");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion <= 9){
			try{
				// Rows with no color get -1.
				db.execSQL("UPDATE " + TABLE_NAME + " SET " + LoginRecordTable.columns[COLOR] + " = -1 WHERE " + LoginRecordTable.columns[COLOR] + " is NULL;");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the full current schema in one statement, matching what doUpgrade produces step by
	 * step for older databases.
	 */
	public static void createTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + 
    			columns[ID] + " integer primary key autoincrement, " + 
    			columns[TITLE] +" text not null, " +
    			columns[LOGIN] + " text, " +
    			columns[PASSWORD] + " text, " +
    			columns[NOTES] + " text, " +
    			columns[URL] + " text," +
    			columns[ICON_PATH] + " text," +
    			columns[ACCESS_COUNT] + " integer default 0," +
    			columns[LAST_ACCESS] + " integer," +
    			columns[DELETED] + " integer default 0," +
    			columns[UPI] + " text," +
    			columns[COLOR] + " integer" +
    				");");
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the text that follows ORDER BY, without the keyword itself. Case-insensitive title
	 * is always the last tiebreaker. For example, sorting 2 gives "access_count DESC, title
	 * COLLATE NOCASE", and any value other than 1 to 3 gives only the title part.
	 */
	public String getOrderBy(int sorting){
		String order = "";
		//1: access count then last access, 2: access count, 3: last access
		switch (sorting){
		case 1:
			order = columns[ACCESS_COUNT] + " DESC, " + columns[LAST_ACCESS] + " DESC, ";
			break;
		case 2:
			order = columns[ACCESS_COUNT] + " DESC, ";
			break;
		case 3:
			order = columns[LAST_ACCESS] + " DESC, ";
			break;
		}
		order += columns[TITLE] + " COLLATE NOCASE";
		return order;
	}
	
	/**
	 * Appends the bound values to params in the same order as the ? placeholders it writes. A
	 * tagid of 1 selects logins with no tag links, a tagid above 1 selects logins linked to that
	 * tag, and a tagid of 0 or below adds no tag condition. For example, tagid 5 with "mail" for
	 * both terms yields params "5", "%mail%", then "%mail%" four times.
	 */
	public String buildFilterClause(String searchterm, String filtertext, long tagid, List<String> params) {
		StringBuilder sb = new StringBuilder();
		
		//build first part of the filter tag
		if (tagid == 1){
			sb.append(columns[0])
			.append(" NOT IN (SELECT DISTINCT login_id FROM LOGIN_TAG)");
		} else if (tagid > 1){
			sb.append(columns[0])
			.append(" IN (SELECT login_id FROM LOGIN_TAG WHERE tag_id = ?)");
			params.add(String.valueOf(tagid));
		} 
		
		// The AND goes in only when a tag condition was written before it.
		if (sb.length() > 0) sb.append(" AND ");
		sb.append(" ").append(LoginRecordTable.columns[LoginRecordTable.DELETED]).append(" = 0");
		
		//next update the title filter
		if (searchterm != null && searchterm.length() > 0){
			// The deleted condition has already been appended at this point, so this AND is always
			// added.
			if (sb.length() > 0){
				sb.append(" AND ");
			}
			sb.append("(");
			// searchterm is matched only against title; filtertext is matched against login,
			// password, url and notes.
			sb.append(columns[TITLE]).append(" LIKE ?");
			params.add("%" + searchterm + "%");
			filtertext = "%" + filtertext + "%";
			sb.append(" OR ").append(columns[LOGIN]).append(" LIKE ?");
			params.add(filtertext);
			sb.append(" OR ").append(columns[PASSWORD]).append(" LIKE ?");
			params.add(filtertext);
			sb.append(" OR ").append(columns[URL]).append(" LIKE ?");
			params.add(filtertext);
			sb.append(" OR ").append(columns[NOTES]).append(" LIKE ?");
			params.add(filtertext);
			sb.append(")");
		}
		return sb.toString();
	}
	
	@Override
	public String[] getColumns() {
		// Returns a copy, so callers cannot change the shared static array.
		return columns.clone();
	}

	public boolean restore(long id){
		ContentValues values = new ContentValues();
		values.put(LoginRecordTable.columns[LoginRecordTable.DELETED], 0);
		return this.updateById(id, values);
	}


	@Override
	public int countRows(String where, String[] params) {
		where = (where == null || where.length() == 0 ? this.columns[LoginRecordTable.DELETED] + " = 0" : "(" + where + ") AND " + this.columns[LoginRecordTable.DELETED] + " = 0");
		return super.countRows(where, params);
	}
	
	/**
	 * In a soft delete, we tell the system that the record/row is no longer in use.
	 * Then if there is a need to restore the record we can do so
	 */
	public boolean softDelete(long id){
		ContentValues values = new ContentValues();
		values.put(LoginRecordTable.columns[LoginRecordTable.DELETED], 1);
		return this.updateById(id, values);		
	}
	
	/**
	 * Increments access_count and stores the current Unix time in seconds, using SQLite's
	 * strftime('%s','now'), in a single statement. The id is a long concatenated into the SQL, so
	 * only digits and a minus sign can appear. Failures are printed and ignored.
	 */
	public void recordAccess(long id){
		StringBuilder query = new StringBuilder();
		query.append("UPDATE ").append(LoginRecordTable.TABLE_NAME).append(" SET ")
		.append(LoginRecordTable.columns[LoginRecordTable.ACCESS_COUNT])
		.append(" = ").append(LoginRecordTable.columns[LoginRecordTable.ACCESS_COUNT]).append(" + 1, ")
		.append("     ").append(LoginRecordTable.columns[LoginRecordTable.LAST_ACCESS])
		.append(" = ").append("strftime('%s','now')")
		.append(" WHERE ").append(LoginRecordTable.columns[LoginRecordTable.ID])
		.append(" = ").append(id).append(";");
		try{
			AbstractDatabase db = this.getDatabase();
			db.execSql(query.toString());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
