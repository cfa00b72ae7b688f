/*
 * Manages the LOGIN_TAG join table, where each row links one tag_id to one login_id, with a
 * composite primary key and cascading foreign keys to TAG and LOGIN_RECORD. Links are added either
 * by tag ids or by newline-separated tag titles that are looked up in TAG. A login's tags are read
 * by joining with TAG, and all links of a login can be removed at once. Two aggregate queries
 * count, per tag, the non-deleted logins linked to it, and count the non-deleted logins with no
 * links at all. Tag results come back as TagTable.TagEntry objects.
 */
package com.obdavan.android.password.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.results.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginTagTable extends Table {
	
	/**
	 * Index 0 is tag_id and index 1 is login_id; the methods below address the columns by these
	 * indexes.
	 */
	private static final String[] columns = {"tag_id","login_id"};
	
	public LoginTagTable(AbstractDatabase database) {
		super(database);
	}

	/**
	 * The composite primary key stops the same tag and login pair from being stored twice. The
	 * cascades take effect only when SQLite foreign-key enforcement is on for the connection.
	 */
	static void createTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " + "LOGIN_TAG" + 
				"(" + "tag_id" + " integer not null references TAG(" + "_id" + ") on delete cascade," +
						"login_id" + " integer not null references LOGIN_RECORD(" + "_id" + ") on delete cascade," +
				"primary key (tag_id, login_id)" + ");");
	}
	
	/**
	 * Databases whose version is 5 or older have no LOGIN_TAG table, so it is created for them.
	 */
	static void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		if (oldVersion <= 5){
			createTable(db);
		}		
	}

	@Override
	public String getTableName() {
		return "LOGIN_TAG";
	}
	
	/**
	 * Returns the titles sorted case-insensitively, or null when the login has no tags or the
	 * lookup fails, because join returns null for a null or empty list.
	 */
	public String getTagTitles(long login_id, String delimiter){
		List<TagTable.TagEntry> tags = this.getTagsForLogin(login_id);
		return TagTable.join(tags, delimiter);
	}
	
	/**
	 * One ContentValues is reused for every row: login_id is set once, and tag_id is overwritten
	 * before each insert, so each tag id becomes its own row.
	 */
	public void addTags(long login_id, long[] tags){
		if (tags == null || tags.length <= 0) return;
		ContentValues cv = new ContentValues(2);
		cv.put(columns[1], login_id);
		for (long tag_id: tags){
			cv.put(columns[0], tag_id);
			insert(cv);
		}
	}
	
	/**
	 * Splits the input on newlines and strips carriage returns, so CRLF text works. It writes one
	 * ? per non-empty title and looks up matching TAG rows in a single IN query; titles with no
	 * TAG row are ignored. For example, "Work\r\nHome\n\n" gives the titles Work and Home and the
	 * placeholders "?,?".
	 */
	public void addTagsByTitles(Long login_id, String tags){
		if (tags == null || tags.length() == 0 || login_id <= 0) return;
		List<TagTable.TagEntry> existingLoginTags = this.getTagsForLogin(login_id);
		String[] tagtitles = tags.split("\n");
		ArrayList<String> titles = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String title: tagtitles){
			if (title != null && title.length() > 0){
				if (placeholders.length() > 0) placeholders.append(',');
				placeholders.append('?');
				int i = title.indexOf('\r');
				if (i >= 0) title= title.replaceAll("\r", "");
				titles.add(title);
			}
		}
		if (titles.size() <= 0) return;
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ").append("_id")
		.append(", " ).append("title")
		.append(" FROM ").append("TAG")
		.append(" WHERE ").append("title");
		query.append(" IN(").append(placeholders.toString()).append(")");
		Cursor cursor = null;
		List<TagTable.TagEntry> foundTags = new ArrayList<TagTable.TagEntry>();
		try{
			cursor = this.rawQuery(query.toString(),titles.toArray(new String[titles.size()]));
			for (boolean ok=cursor.moveToFirst();ok;ok=cursor.moveToNext()){
				TagTable.TagEntry tag = new TagTable.TagEntry(cursor.getLong(0), cursor.getString(1));
				foundTags.add(tag);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ContentValues cv = new ContentValues(2);
		cv.put(columns[1], login_id);
		//skip tags that are already attached to the login
		for (TagTable.TagEntry tag: foundTags){
			// contains relies on TagEntry.equals, which compares only ids. If the existing list is
			// null because its query failed, every found tag is inserted.
			if (existingLoginTags == null || existingLoginTags.size() == 0 || 
					!existingLoginTags.contains(tag)){
				cv.put(columns[0], tag.getId());
				this.insert(cv);
			}
		}
	}

	
	@Override
	public String[] getColumns() {
		return columns;
	}
	
	/**
	 * Sorted by title, ignoring case. Returns an empty list when the login has no tags, and null
	 * when the query throws.
	 * Soft-deleted tags are left out.
	 */
	public List<TagTable.TagEntry> getTagsForLogin(long id){
		
		StringBuilder query = new StringBuilder();
		// Tags flagged as deleted are left out through the t.deleted = 0 condition, and DISTINCT
		// removes duplicate rows that the join could produce.
		query.append("SELECT DISTINCT ")
		.append("t._id, t.title AS title FROM TAG t, ").append(this.getTableName()).append(" e")
		.append(" WHERE  t._id = e.tag_id AND e.login_id = ? AND t.deleted = 0");
		query.append(" ORDER BY ").append("title COLLATE NOCASE ASC");
		Cursor c = null;
		try {
			c = this.rawQuery(query.toString(), new String[]{String.valueOf(id)});
			List<TagTable.TagEntry> tags = new ArrayList<TagTable.TagEntry>();
			for (boolean ok = c.moveToFirst(); ok; ok= c.moveToNext()){
				TagTable.TagEntry tag = new TagTable.TagEntry(c.getLong(0), c.getString(1));
				tags.add(tag);
			}
			return tags;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	public void deleteForLogin(long login_id) {
		this.execSql("DELETE FROM " + this.getTableName() + " WHERE login_id = " + login_id);
		AbstractDatabase.invalidateLoaders(this.getTableName());
	}

	/**
	 * Each result row holds a tag_id and the number of non-deleted logins linked to it, and the
	 * rows are passed to queryCounts. Tags linked only to deleted logins produce no row. The tag's
	 * own deleted flag is not checked here.
	 */
	public Map<Long, Integer> countTagUsage(){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append("a.tag_id");
		sb.append(", COUNT(a.tag_id)");
		sb.append(" FROM ").append(this.getTableName()).append(" a, ").append(LoginRecordTable.TABLE_NAME).append(" b");
		sb.append(" WHERE a.").append(this.columns[1]);
		sb.append(" = b.").append(LoginRecordTable.columns[0]);
		sb.append(" AND b.").append(LoginRecordTable.columns[LoginRecordTable.DELETED]).append(" = 0 ");
		sb.append(" GROUP BY ").append(this.columns[0]);
		return this.queryCounts(sb.toString(), null);
	}
	
	/**
	 * Counts non-deleted logins that have no LOGIN_TAG row, the same set that tagid 1 selects in
	 * LoginRecordTable.buildFilterClause. Returns 0 when the query yields no row.
	 */
	public int countUnusedLogins(){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append("COUNT(").append(LoginRecordTable.columns[0]).append(")");
		sb.append(" FROM ").append(LoginRecordTable.TABLE_NAME);
		sb.append(" WHERE ").append(LoginRecordTable.columns[LoginRecordTable.DELETED]).append(" = 0");
		sb.append(" AND ").append(LoginRecordTable.columns[0]);
		sb.append(" NOT IN (SELECT DISTINCT ").append(columns[1]);
		sb.append(" FROM ").append(this.getTableName()).append(")");
		Cursor cursor = this.rawQuery(sb.toString(), null);
		try {
			if (cursor.moveToFirst()){
				return cursor.getInt(0);
			}
			return 0;
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
