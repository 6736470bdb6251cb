/*
 * Holds one process-wide helper for the app's database and hands out writable connections from it.
 * Callers get the instance, open the database, and then pass the database and any cursor to
 * closeDatabase.
 */
package com.telmenix.wash.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库工具类，负责数据库创建、打开
 */
public class DBManager {

	private DataBaseHelper dataBaseHelper;
	private static DBManager dBManager = null;

	/**
	 * Schema version passed to the helper; raising it makes DataBaseHelper drop and recreate all
	 * four tables.
	 */
	private int version = 14;

	private DBManager(Context mContext, String databaseName) {
		dataBaseHelper = new DataBaseHelper(mContext, databaseName, null,
				version);
	}

	/**
	 * Synchronized so that only one instance is built; later calls return that instance and ignore
	 * their context and name.
	 */
	public static synchronized DBManager getInstance(final Context mContext,
			final String databaseName) {
		if (dBManager == null) {
			dBManager = new DBManager(mContext, databaseName);
		}
		return dBManager;
	}

	/**
	 * 关闭游标和数据库
	 */
	public void closeDatabase(SQLiteDatabase dataBase, Cursor cursor) {
		if (dataBase != null) {
			dataBase.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 开数据库
	 */
	public SQLiteDatabase openDatabase() {
		return getDataBaseHelper().getWritableDatabase();
	}

	public DataBaseHelper getDataBaseHelper() {
		return dataBaseHelper;
	}

}
