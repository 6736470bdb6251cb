/*
 * Builds the four app tables from TableHelper's SQL. On upgrade it discards them and rebuilds the
 * same schema with no rows.
 */
package com.telmenix.wash.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库创建
 */
public class DataBaseHelper extends SDCardSQLiteOpenHelper {

	public DataBaseHelper(final Context context, final String name,
			final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// 创建公告栏表
		db.execSQL(TableHelper.NoticeTable.CREATETABLESQL);
		// 创建任务表
		db.execSQL(TableHelper.TaskTable.CREATETABLESQL);
		// 创建跟踪表
		db.execSQL(TableHelper.SignTable.CREATETABLESQL);
		// 创建GPS记录表
		db.execSQL(TableHelper.LocationTable.CREATETABLESQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each table is dropped first because the create statements use IF NOT EXISTS and would
		// leave an existing table's columns as they were; all stored rows are lost.
		db.execSQL(TableHelper.NoticeTable.DELETETABLESQL);
		db.execSQL(TableHelper.TaskTable.DELETETABLESQL);
		db.execSQL(TableHelper.SignTable.DELETETABLESQL);
		db.execSQL(TableHelper.LocationTable.DELETETABLESQL);
		onCreate(db);
	}

}
