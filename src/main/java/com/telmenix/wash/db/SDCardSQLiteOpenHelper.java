package com.telmenix.wash.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLiteOpenHelper whose database file lives on external storage (the app's external files
 * directory) instead of the internal databases directory. Subclasses implement onCreate and
 * onUpgrade as usual.
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, sdCardPath(context, name), factory, version);
	}

	// SQLiteOpenHelper takes an absolute path as the name; its parent directory must exist
	private static String sdCardPath(Context context, String name) {
		File dbFile = new File(context.getExternalFilesDir(null), name);
		dbFile.getParentFile().mkdirs();
		return dbFile.getAbsolutePath();
	}
}
