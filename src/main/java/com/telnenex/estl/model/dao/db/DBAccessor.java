package com.telnenex.estl.model.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local SQLite database. Statements come from API_MAP.dbapiMap, with their values bound to the
 * ? placeholders in order.
 */
public class DBAccessor extends SQLiteOpenHelper {

	public static final String DB_NAME = "workflow.db";
	private static final int DB_VERSION = 1;

	public DBAccessor(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ACCOUNT (ID TEXT PRIMARY KEY, NAME TEXT, PASSWORD TEXT)");
		db.execSQL("CREATE TABLE WORKFLOW (ID TEXT PRIMARY KEY, VEHICLE_ID TEXT, STATUS TEXT, INITIATED_DATE TEXT,"
				+ " DEADLINE TEXT, LAST_UPDATE_TIME TEXT, PENDING_WITH TEXT, NOTIFICATION TEXT)");
		db.execSQL("CREATE TABLE WORKFLOW_ENTRY (WORKFLOW_ID TEXT, RULE_ID TEXT, STATUS TEXT, TO_BE_UPDATED TEXT,"
				+ " COMMENT TEXT, LINK TEXT)");
		db.execSQL("CREATE TABLE WORKFLOW_HISTORY (ID TEXT, WORKFLOW_ID TEXT, VEHICLE_ID TEXT, STATUS TEXT,"
				+ " COMMENT TEXT, USER_NAME TEXT, IN_DATE TEXT, OUT_DATE TEXT)");
		db.execSQL("CREATE TABLE VEHICLE (ID TEXT PRIMARY KEY, DETAILS TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getQuery(String sql, String... args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	public void insertQuery(String sql, String... args) {
		getWritableDatabase().execSQL(sql, args);
	}
}
