/*
 * Manages the TAG table: schema, cumulative upgrades, insert defaults, soft delete and restore,
 * and lookups by id or title. The row with _id 1 is a reserved system tag with an empty title,
 * inserted when the table is created. queryAll, queryTags(false) and deleteAll all leave that row
 * out. TagEntry is the small id-and-title pair returned by the lookups here and in LoginTagTable,
 * and it compares equal by id alone.
 */
package com.obdavan.android.password.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.results.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TagTable extends Table {
	
	public TagTable(AbstractDatabase database) {
		super(database);
	}

	/**
	 * A "," delimiter gets an extra space after it, so the titles a and b give "a, b"; other
	 * delimiters are used as given. Returns null for a null or empty list.
	 */
	public static String join(List<TagEntry> tags, String delimiter){
		if (tags == null || tags.size() == 0) return null;
		StringBuilder sb = new StringBuilder();
		for (TagEntry tag: tags){
			if (sb.length() > 0){
				sb.append(delimiter);
				if (delimiter.equals(",")) sb.append(' ');
			}
			sb.append(tag.getTitle());
		}
		return sb.toString();
	}
	
	/**
	 * The COLUMNS array and index constants declared further down are static, so they are already
	 * set when this runs.
	 */
	public static void createTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " + "TAG" +
	    			" (" + "_id" + " integer not null primary key, " + "title" + " text not null, " +
	    			"description" + " text, "  +
	    			"disabled" + " boolean default 0," +
	    			TagTable.COLUMNS[ICON_PATH] + " text," +
					TagTable.COLUMNS[DELETED] + " integer default 0," +
					TagTable.COLUMNS[UPI] + " text," +
					TagTable.COLUMNS[COLOR] + " integer" +
	    			");");
	    	// The values follow the column order of the CREATE statement: id 1, empty title, a
	    	// description, disabled 1, no icon, deleted 0, upi '1' and no color.
	    	db.execSQL("INSERT INTO " + "TAG" + " VALUES(1, '', 'tag for system internal use only', 1, null, 0, '1', null);");
	}
    	
	/**
	 * The checks add up like the ones in LoginRecordTable. A table created by the first block
	 * already has every column, so for it the first ALTER in the version-8 block fails. The catch
	 * then skips the rest of that block, and the system row keeps upi '1'.
	 */
	public static void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		if (oldVersion <= 5){
			createTable(db);
		}		
		if (oldVersion <= 7){
			// A table created by the block above already has icon_path.
			if (oldVersion > 5){
				db.execSQL("ALTER TABLE " + "TAG" + 
						" ADD " + COLUMNS[ICON_PATH] + " text;");
			}
			// Sets icon_path on every row, the system row included.
			db.execSQL("UPDATE " + "TAG" + 
					" SET " + COLUMNS[ICON_PATH] + " = '@drawable/tag';");
		}		
		if (oldVersion <= 8){
			try{
				db.execSQL("ALTER TABLE " + "TAG" + 
						" ADD COLUMN " + COLUMNS[DELETED] + " integer default 0;");
				db.execSQL("ALTER TABLE " + "TAG" + 
						" ADD COLUMN " + COLUMNS[UPI] + " text;");
				db.execSQL("ALTER TABLE " + "TAG" + 
						" ADD COLUMN " + COLUMNS[COLOR] + " integer;");
				db.execSQL("UPDATE " + "TAG" + 
						" SET DELETED = 0, UPI = " + COLUMNS[ID] + ";");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}		

	@Override
	public long insert(ContentValues values) {
		if (values.get("deleted") == null){
			values.put("deleted", 0);
		}
		if (values.get("upi") == null){
			values.put("upi", UUID.randomUUID().toString());
		}
		return super.insert(values);
	}
	
	/**
	 * Both variants hide soft-deleted tags; only withSysValue true also includes the system row
	 * with id 1.
	 */
	public Cursor queryTags(boolean withSysValue, String orderBy){
		if (withSysValue){
			return queryWhere(COLUMNS[DELETED] + " = 0", null, orderBy);
		}
		return queryWhere(COLUMNS[ID] + " > 1 and " + COLUMNS[DELETED] + " = 0", null, orderBy);
	}

	@Override
	public String getTableName() {
		return "TAG";
	}
	
	/**
	 * Returns null for a null or empty array, or when the query fails. The ids are written into
	 * the SQL as numbers: Arrays.toString turns {3, 7} into "[3, 7]", which becomes "(3, 7)".
	 * Deleted tags are not filtered out, and the results are sorted by title ignoring case.
	 */
	public List<TagEntry> getTagsByIds(long[] ids){
		if (ids == null || ids.length == 0) return null;
		StringBuilder where = new StringBuilder();
		if (ids.length == 1){
			where.append(COLUMNS[ID]).append("=").append(ids[0]);
		} else {
			where.append(COLUMNS[ID]).append(" IN ").append(Arrays.toString(ids).replace('[', '(').replace(']', ')'));
		}
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append(COLUMNS[ID]).append(", ").append(COLUMNS[TITLE])
		.append(" FROM ").append("TAG")
		.append(" WHERE ").append(where.toString())
		.append(" ORDER BY ").append(TagTable.COLUMNS[TITLE]).append(" COLLATE NOCASE ASC");
		Cursor c = null;
		try{
	    	c = this.rawQuery(query.toString(), null);
	    	List<TagEntry> tags = new ArrayList<TagEntry>();
	    	for (boolean ok = c.moveToFirst(); ok; ok=c.moveToNext()){
	    		TagEntry tag = new TagEntry(c.getLong(0), c.getString(1));
	    		tags.add(tag);
	    	}
	    	return tags;
		} catch (Exception e){
			e.printStackTrace();
	    	return null;
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Throws on a null or empty title and checks only non-deleted tags. For an id above 1, the tag
	 * itself is excluded, so keeping its current title is not a conflict. For example, tag 4
	 * titled "Work" binds the params "Work" and "4".
	 */
	public boolean isTitleTaken(long tag_id, String title){
		if (title == null || title.length() == 0) throw new IllegalArgumentException("tagName is required.");
		StringBuilder where = new StringBuilder();
		where.append(TagTable.COLUMNS[TITLE]).append("=? AND " + TagTable.COLUMNS[DELETED] + " = 0");
		String[] params = null;
		if (tag_id <= 1){
			//first case, includes the system value, so use overall check
			params = new String[]{title};
		} else {
			//system value was excluded, so add check to handle items with same title
			where.append(" AND ");
			where.append(TagTable.COLUMNS[ID]).append("<>?");
			params = new String[]{title, String.valueOf(tag_id)};
		}
		Map<Long, Integer> counts = this.countBy(TagTable.COLUMNS[ID], where.toString(), params);
		//any matching row means the title is already in use
		return counts != null && counts.size() > 0;
	}

	public final static int ID = 0;
	public final static int TITLE = 1;
	public final static int DESCRIPTION = 2;
	public final static int DISABLED = 3;
	public final static int ICON_PATH = 4;
	public final static int DELETED = 5;
	public final static int UPI = 6;
	public final static int COLOR = 7;
	/**
	 * Order must match the index constants above and the column order used by the INSERT in
	 * createTable.
	 */
	public final static String[] COLUMNS =  new String[]{"_id","title","description", "disabled","icon_path","deleted","upi","color"};

	@Override
	public String[] getColumns() {
		return COLUMNS.clone();
	}

	public boolean restore(long id){
		ContentValues values = new ContentValues();
		values.put(TagTable.COLUMNS[TagTable.DELETED], 0);
		return this.updateById(id, values);
	}

	
	@Override
	public int deleteAll(){
		// Removes rows outright rather than flagging them, but always keeps the system row with id
		// 1.
		return this.getDatabase().deleteWhere(this.getTableName(), TagTable.COLUMNS[TagTable.ID] + " <> 1");
	}

	/**
	 * In a soft delete, we tell the system that the record/row is no longer in use.
	 * Then if there is a need to restore the record we can do so
	 */
	public boolean softDelete(long id){
		ContentValues values = new ContentValues();
		values.put(TagTable.COLUMNS[TagTable.DELETED], 1);
		return this.updateById(id, values);		
	}
	
	@Override
	public Cursor queryAll(){
		// Leaves out both the system row and soft-deleted tags.
		return queryWhereArgs(TagTable.COLUMNS[TagTable.ID] + " > 1 and " + TagTable.COLUMNS[TagTable.DELETED] + " = 0", null);
	}

	/**
	 * Holds a tag's id and title; the fields are final, so an entry never changes after
	 * construction.
	 */
	public static class TagEntry{
		final long id;
		final CharSequence title;

		public TagEntry(long id, CharSequence title){
			this.id = id;
			this.title = title;
		}
		public long getId() {
			return id;
		}
		public CharSequence getTitle() {
			return title;
		}

		@Override
		public boolean equals(Object o) {
			return o == this || 
					(o instanceof Long && (Long)o == this.id) ||
					( o instanceof TagEntry && ((TagEntry)o).id ==this.id);
		};

	}

}
