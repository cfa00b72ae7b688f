/*
 * Creates and upgrades the LOGIN_BOOK database at version 10 by handing each step to the login
 * record, tag and link table classes, in that order. It also offers two bulk deletes, each run in
 * its own transaction. Each returns true only when every statement succeeded, and otherwise rolls
 * back and returns false.
 */
package com.obdavan.android.password.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdavan.android.results.AbstractDatabase;

public class DatabaseHelper extends AbstractDatabase {
	public DatabaseHelper(Context context) {
		super(context, "LOGIN_BOOK", 10);
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		LoginRecordTable.createTable(db);
		TagTable.createTable(db);
		LoginTagTable.createTable(db);
	}

	@Override
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		LoginRecordTable.doUpgrade(db, oldVersion, newVersion);
		TagTable.doUpgrade(db, oldVersion, newVersion);
		LoginTagTable.doUpgrade(db, oldVersion, newVersion);
		// Upgrades from version 5 or below also drop CATEGORY; IF EXISTS keeps this from failing
		// when that table is absent.
		if (oldVersion <= 5) {
			db.execSQL("DROP TABLE IF EXISTS CATEGORY");
		}
	}

	public boolean purgeDeletedRecords() {
		beginTransaction();
		try {
			try {
				// Link rows go first, while the soft-deleted logins and tags they point at still
				// exist for the subqueries to match. Any exception skips
				// setTransactionSuccessful(), so endTransaction() rolls back all four deletes.
				this.execSql("DELETE FROM LOGIN_TAG WHERE login_id IN (SELECT _id FROM LOGIN_RECORD"
						+ " WHERE deleted = 1)");
				this.execSql("DELETE FROM LOGIN_TAG WHERE tag_id IN (SELECT _id FROM TAG"
						+ " WHERE deleted = 1)");
				this.execSql("DELETE FROM LOGIN_RECORD WHERE deleted = 1");
				this.execSql("DELETE FROM TAG WHERE deleted = 1");
				setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} finally {
			endTransaction();
		}
	}

	public boolean clearAllRecords() {
		beginTransaction();
		try {
			try {
				this.execSql("DELETE FROM LOGIN_RECORD");
				// The tag with _id 1 is the one row this clear keeps.
				this.execSql("DELETE FROM TAG WHERE _id <> 1");
				this.execSql("DELETE FROM LOGIN_TAG");
				setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} finally {
			endTransaction();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the database when the helper is garbage-collected, in case no caller closed it.
		close();
		super.finalize();
	}
}
