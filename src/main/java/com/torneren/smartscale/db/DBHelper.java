/*
 * Defines the SQLite schema for a measurements table and a profiles table, and the column-name
 * constants that DBWorker uses to build its queries. A fresh install creates both tables, and a
 * version 1 database is upgraded by adding the profiles table and a profile column on
 * measurements. Each helper that is built joins a weakly keyed static set, so closeAll can close
 * every live helper's connection at once.
 */
package com.torneren.smartscale.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME_MEASUREMENT = "measurement";
	public static final String BMI = "bmi";
	public static final String BONE = "bone";
	public static final String CALORIES = "calories";
	public static final String FAT = "fat";
	public static final String WATER = "water";
	public static final String WEIGHT = "weight";
	public static final String MUSCLE = "muscle";
	public static final String DATE = "date";
	public static final String TIME_STAMP = "time_stamp";
	/**
	 * Holds the profile uuid as text and links a measurement to a profiles row; DBWorker writes
	 * null here when no profile is selected and matches such rows with IS NULL.
	 */
	public static final String PROFILE = "profile";
	
	
	public static final String TABLE_NAME_PROFILES = "profiles";
	public static final String UUID = "uuid";
	public static final String BIRTHDAY = "birthday";
	public static final String HEIGHT_M = "height";
	public static final String IS_ATHLETIC = "is_athletic";
	public static final String IS_MALE = "is_male";
	/**
	 * The SQL column name differs from the constant name; getAllCustomProfiles sorts by this
	 * column.
	 */
	public static final String ORDER = "profile_order";
	public static final String TARGET_TYPE = "target_type";
	public static final String TARGET_VALUE = "target_value";
	public static final String TITLE = "title";
	public static final String WEIGHT_GOAL_TYPE = "weight_goal_type";


	/**
	 * onUpgrade handles only the pair 1 to 2, so raising this number also needs a new branch
	 * there.
	 */
	public static final int DB_VERSION = 2;

	public static final String TAG = "DBHelper";
	private Context context;
	// Every helper keeps its connection open; a restored database file must be read afresh.
	private static final Set<DBHelper> helpers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DBHelper, Boolean>()));

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
		helpers.add(this);
	}

	// Closes the connections of all helpers; each opens the file again on its next call.
	public static void closeAll() {
		// Iterating a synchronizedSet needs its own lock held by hand, or a concurrent add could
		// break the loop.
		synchronized (helpers) {
			for (DBHelper helper : helpers) {
				helper.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The date and time_stamp values are millisecond longs, yet they sit in REAL columns; the
		// readers get them back with getLong.
		db.execSQL("create table " + TABLE_NAME_MEASUREMENT + " (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				BMI + " REAL, " +
				BONE + " REAL, " +
				CALORIES + " REAL, " +
				FAT + " REAL, " +
				WATER + " REAL, " +
				WEIGHT + " Real, " +
				MUSCLE + " REAL, " +
				DATE + " REAL, " +
				TIME_STAMP + " REAL," +
				PROFILE + " TEXT);");
		// Boolean flags are stored as 0 or 1 in REAL columns, and the readers treat only exactly 1
		// as true.
		db.execSQL("create table " + TABLE_NAME_PROFILES + " (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				UUID + " Text, " +
				BIRTHDAY + " REAL, " +
				HEIGHT_M + " REAL, " +
				IS_ATHLETIC + " REAL, " +
				IS_MALE + " REAL, " +
				ORDER + " REAL, " +
				TARGET_TYPE + " Real, " +
				TARGET_VALUE + " REAL, " +
				TITLE + " TEXT, " +
				WEIGHT_GOAL_TYPE + " REAL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair falls through and leaves the schema unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			migrateFrom1To2(db);
		}
	}

	// Adds the profiles table and links measurements to a profile
	private void migrateFrom1To2(SQLiteDatabase db) {
		db.beginTransaction();

		db.execSQL("create table " + TABLE_NAME_PROFILES + " (" +
"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
UUID + " Text, " +
BIRTHDAY + " REAL, " +
HEIGHT_M + " REAL, " +
IS_ATHLETIC + " REAL, " +
IS_MALE + " REAL, " +
ORDER + " REAL, " +
TARGET_TYPE + " REAL, " +
TARGET_VALUE + " REAL, " +
TITLE + " TEXT, " +
WEIGHT_GOAL_TYPE + " REAL);");

		// Rows that existed before the upgrade get a NULL profile, so DBWorker's IS NULL filter
		// shows them when no profile is selected.
		db.execSQL("ALTER TABLE " +
TABLE_NAME_MEASUREMENT + " ADD COLUMN " +
PROFILE + " TEXT");

		// Marking the transaction successful before ending it commits the new table and the new
		// column together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}


}
