package com.garralia.ormdroid;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app's one SQLite database for Entity. initialize may be called any number of times;
 * getDefaultDatabase opens the database again when a caller has closed it.
 */
public class ORMDroidApplication extends Application {
	public static final String DATABASE_NAME = "ormdroid.db";
	private static Context context;
	private static SQLiteDatabase db;

	@Override
	public void onCreate() {
		super.onCreate();
		initialize(this);
	}

	public static synchronized void initialize(Context ctx) {
		// Keeps the application context when there is one, so the static field does not hold an
		// activity.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (app != context) {
			context = app;
			db = null;
		}
		getDefaultDatabase();
	}

	public static synchronized SQLiteDatabase getDefaultDatabase() {
		// initialize must have run first, since context is only set there.
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return db;
	}
}
