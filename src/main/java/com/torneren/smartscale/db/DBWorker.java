/*
 * Stores body measurements and user profiles in the SQLite database described by DBHelper, and
 * reads them back. Nearly every measurement call scopes its work to the current profile uuid from
 * SmartScalePreferences. It builds a WHERE clause that uses IS NULL when no profile is selected,
 * and an escaped string literal otherwise. Dates are cut to whole seconds in milliseconds before
 * they are written, and lookups by date test exact equality, so callers must pass values cut the
 * same way. Several write methods close the database afterwards, and the next getWritableDatabase
 * call on the helper opens it again. Profiles are keyed by their uuid column. saveProfile decides
 * between update and insert by calling getProfile first.
 */
package com.torneren.smartscale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.scalelibrary.MeasureData;

import java.util.ArrayList;

public class DBWorker {
	/**
	 * Every DBWorker opens this same file through its own DBHelper, which DBHelper.closeAll can
	 * reach.
	 */
	public static final String DB_NAME = "StoredMeasurement";
	private DBHelper mDBHelper;
	private static final String TAG = "DBWorker";
	public DBWorker(Context context) {
		// A new helper is created for each worker and registers itself in DBHelper's static set.
		mDBHelper = new DBHelper(context, DB_NAME, null, DBHelper.DB_VERSION);
	}
	
	/**
	 * Always inserts a new row, even when a row with the same date and profile exists, unlike
	 * saveMeasurementList.
	 */
	public void saveMeasurement(MeasureData data, SmartScalePreferences pref){
		SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Body composition values are kept only when the current profile has both a birthday and a
		// height other than -1; otherwise all six are stored as 0. For example, birthday -1 and
		// height 175 give false, so only weight, dates and profile keep real values. The
		// non-short-circuit & calls both getters every time.
		boolean inputIsComplete = (pref.getBithday(pref.getCurrentProfileUUID()) != -1) & (pref.getHeight(pref.getCurrentProfileUUID()) != -1);
		if  (inputIsComplete){
			cv.put(DBHelper.BMI, data.getBmi());
			cv.put(DBHelper.BONE, data.getBone());
			cv.put(DBHelper.CALORIES, data.getCalorie());
			cv.put(DBHelper.FAT, data.getFat());
			cv.put(DBHelper.WATER, data.getWater());
			cv.put(DBHelper.MUSCLE, data.getMuscle());
		} else{
			cv.put(DBHelper.BMI, 0);
			cv.put(DBHelper.BONE, 0);
			cv.put(DBHelper.CALORIES, 0);
			cv.put(DBHelper.FAT, 0);
			cv.put(DBHelper.WATER, 0);
			cv.put(DBHelper.MUSCLE, 0);
		}
		cv.put(DBHelper.WEIGHT, data.getWeight());
		// With integer millisecond values this drops the sub-second part; for example 1234567
		// becomes 1234000.
		cv.put(DBHelper.DATE, data.getDate()/1000*1000);
		cv.put(DBHelper.TIME_STAMP, data.getTimeStamp()/1000*1000);
		// A null uuid stores SQL NULL, which the IS NULL branch of the read filters matches.
		cv.put(DBHelper.PROFILE, pref.getCurrentProfileUUID());

		sqlDatabase.insert(DBHelper.TABLE_NAME_MEASUREMENT, null, cv);
		// The next call on this helper's getWritableDatabase opens the database again.
		sqlDatabase.close();
	 }
	
	// Updates a measurement of the current profile with the same date, inserts it otherwise
	public void saveMeasurementList(ArrayList<MeasureData> dataList, SmartScalePreferences pref){
		SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
		// Each item is checked and written on its own, so a list holding two entries with the same
		// date ends with the later one's values.
		for (int i = 0; i < dataList.size(); i++){
			MeasureData data = dataList.get(i);
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.BMI, data.getBmi());
			cv.put(DBHelper.BONE, data.getBone());
			cv.put(DBHelper.CALORIES, data.getCalorie());
			cv.put(DBHelper.FAT, data.getFat());
			cv.put(DBHelper.WATER, data.getWater());
			cv.put(DBHelper.MUSCLE, data.getMuscle());
			cv.put(DBHelper.WEIGHT, data.getWeight());
			cv.put(DBHelper.DATE, data.getDate()/1000*1000);
			cv.put(DBHelper.TIME_STAMP, data.getTimeStamp()/1000*1000);
			cv.put(DBHelper.PROFILE, pref.getCurrentProfileUUID());

			// The date enters the SQL as a numeric literal cut the same way as the stored value,
			// so the equality test matches rows written by either save method.
			StringBuilder where = new StringBuilder();
			where.append(DBHelper.DATE + " = " + (data.getDate()/1000*1000) + " AND " + DBHelper.PROFILE);

			// In SQL, "= NULL" matches nothing, so a missing profile needs IS NULL to find its
			// rows.
			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}
			// Only the DATE column is fetched because the cursor is used just to test whether any
			// row exists.
			Cursor cursor = sqlDatabase.query(DBHelper.TABLE_NAME_MEASUREMENT, new String[]{DBHelper.DATE}, where.toString(), null, null, null, null);
			if (cursor.moveToFirst()) {
				// The update hits every row with this date and profile, so duplicates that
				// saveMeasurement inserted are all overwritten.
				sqlDatabase.update(DBHelper.TABLE_NAME_MEASUREMENT,cv, where.toString(), null);
			} else {
				sqlDatabase.insert(DBHelper.TABLE_NAME_MEASUREMENT, null, cv);
			}
			cursor.close();
		}
		sqlDatabase.close();
	 }
	
		/**
		 * Returns every measurement of the current profile, newest date first, or an empty list
		 * when there are none; the database is left open.
		 */
		public ArrayList<MeasureData> getAllData(SmartScalePreferences pref) {
			ArrayList<MeasureData> list = new ArrayList<>();

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.PROFILE);

			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}
			SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
			Cursor measureCursor = sqlDatabase.query(DBHelper.TABLE_NAME_MEASUREMENT, null, where.toString(), null, null, null, DBHelper.DATE + " DESC");
			// Column indexes are looked up once before the loop, because each row uses the same
			// positions.
			int bmiIndex = measureCursor.getColumnIndex(DBHelper.BMI);
			int boneIndex = measureCursor.getColumnIndex(DBHelper.BONE);
			int caloriesIndex = measureCursor.getColumnIndex(DBHelper.CALORIES);
			int fatIndex = measureCursor.getColumnIndex(DBHelper.FAT);
			int waterIndex = measureCursor.getColumnIndex(DBHelper.WATER);
			int weightIndex = measureCursor.getColumnIndex(DBHelper.WEIGHT);
			int muscleIndex = measureCursor.getColumnIndex(DBHelper.MUSCLE);
			int dateIndex = measureCursor.getColumnIndex(DBHelper.DATE);
			int timeIndex = measureCursor.getColumnIndex(DBHelper.TIME_STAMP);



			while (measureCursor.moveToNext()) {
				float bmi = measureCursor.getFloat(bmiIndex);
				float bone = measureCursor.getFloat(boneIndex);
				float calories = measureCursor.getFloat(caloriesIndex);
				float fat = measureCursor.getFloat(fatIndex);
				float water = measureCursor.getFloat(waterIndex);
				float weight = measureCursor.getFloat(weightIndex);
				float muscle = measureCursor.getFloat(muscleIndex);
				long date = measureCursor.getLong(dateIndex);
				long timeStamp = measureCursor.getLong(timeIndex);


				// The constructor takes values in a different order from the columns: fat, water,
				// muscle, calories, bone, bmi, weight, date, time stamp.
				MeasureData mData = new MeasureData(fat, water, muscle, calories, bone, bmi, weight, date, timeStamp);
				list.add(mData);
			}
			measureCursor.close();

			return list;
		}
		/**
		 * Both bounds are inclusive; for example start 1000 and end 5000 return rows dated 1000
		 * and 5000, newest first.
		 */
		public ArrayList<MeasureData> getDataInRange(long startDate, long endDate, SmartScalePreferences pref) {
			ArrayList<MeasureData> list = new ArrayList<>();

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.DATE + " >= ? AND " + DBHelper.DATE + " <= ?" +
					" AND " + DBHelper.PROFILE);

			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}

			// The bounds are bound as text, and SQLite applies the REAL column's affinity to them,
			// so the comparison stays numeric.
			String []selectionArgs = {String.valueOf(startDate), String.valueOf(endDate)};

			SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
			Cursor measureCursor = sqlDatabase.query(DBHelper.TABLE_NAME_MEASUREMENT, null, where.toString(), selectionArgs, null, null,DBHelper.DATE + " DESC");
			int bmiIndex = measureCursor.getColumnIndex(DBHelper.BMI);
			int boneIndex = measureCursor.getColumnIndex(DBHelper.BONE);
			int caloriesIndex = measureCursor.getColumnIndex(DBHelper.CALORIES);
			int fatIndex = measureCursor.getColumnIndex(DBHelper.FAT);
			int waterIndex = measureCursor.getColumnIndex(DBHelper.WATER);
			int weightIndex = measureCursor.getColumnIndex(DBHelper.WEIGHT);
			int muscleIndex = measureCursor.getColumnIndex(DBHelper.MUSCLE);
			int dateIndex = measureCursor.getColumnIndex(DBHelper.DATE);
			int timeIndex = measureCursor.getColumnIndex(DBHelper.TIME_STAMP);
			
			
			
			while (measureCursor.moveToNext()) {
				float bmi = measureCursor.getFloat(bmiIndex);
				float bone = measureCursor.getFloat(boneIndex);
				float calories = measureCursor.getFloat(caloriesIndex);
				float fat = measureCursor.getFloat(fatIndex);
				float water = measureCursor.getFloat(waterIndex);
				float weight = measureCursor.getFloat(weightIndex);
				float muscle = measureCursor.getFloat(muscleIndex);
				long date = measureCursor.getLong(dateIndex);
				long timeStamp = measureCursor.getLong(timeIndex);
				
				
				MeasureData mData = new MeasureData(fat, water, muscle, calories, bone, bmi, weight, date, timeStamp);
				list.add(mData);
			}
			measureCursor.close();

			return list;
		}

	/**
	 * Uses the same inclusive range and profile filter as getDataInRange, so it removes exactly
	 * the rows that method would return.
	 */
	public void deleteDataInRange(long startDate, long endDate, SmartScalePreferences pref) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		StringBuilder where = new StringBuilder();
		where.append(DBHelper.DATE + " >= ? AND " + DBHelper.DATE + " <= ?" +
				" AND " + DBHelper.PROFILE);

		if (pref.getCurrentProfileUUID() == null) {
			where.append(" IS NULL");
		} else {
			where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
		}

		String []whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};
		db.delete(DBHelper.TABLE_NAME_MEASUREMENT, where.toString(), whereArgs);

		db.close();
	}
		/**
		 * Returns the newest measurement of the current profile, or null when the profile has
		 * none.
		 */
		public MeasureData getLastMeasure(SmartScalePreferences pref) {
			MeasureData mData = null;

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.PROFILE);

			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}

			SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
			// Adding LIMIT 1 to the orderBy text works because query places that text last, which
			// yields "ORDER BY date DESC LIMIT 1".
			Cursor measureCursor = sqlDatabase.query(DBHelper.TABLE_NAME_MEASUREMENT, null, where.toString(), null, null, null, DBHelper.DATE + " DESC LIMIT 1");
			int bmiIndex = measureCursor.getColumnIndex(DBHelper.BMI);
			int boneIndex = measureCursor.getColumnIndex(DBHelper.BONE);
			int caloriesIndex = measureCursor.getColumnIndex(DBHelper.CALORIES);
			int fatIndex = measureCursor.getColumnIndex(DBHelper.FAT);
			int waterIndex = measureCursor.getColumnIndex(DBHelper.WATER);
			int weightIndex = measureCursor.getColumnIndex(DBHelper.WEIGHT);
			int muscleIndex = measureCursor.getColumnIndex(DBHelper.MUSCLE);
			int dateIndex = measureCursor.getColumnIndex(DBHelper.DATE);
			int timeIndex = measureCursor.getColumnIndex(DBHelper.TIME_STAMP);

			
			if (measureCursor.moveToFirst()) {
				float bmi = measureCursor.getFloat(bmiIndex);
				float bone = measureCursor.getFloat(boneIndex);
				float calories = measureCursor.getFloat(caloriesIndex);
				float fat = measureCursor.getFloat(fatIndex);
				float water = measureCursor.getFloat(waterIndex);
				float weight = measureCursor.getFloat(weightIndex);
				float muscle = measureCursor.getFloat(muscleIndex);
				long date = measureCursor.getLong(dateIndex);
				long timeStamp = measureCursor.getLong(timeIndex);
				
				
				mData = new MeasureData(fat, water, muscle, calories, bone, bmi, weight, date, timeStamp);
			}
			measureCursor.close();
			return mData;
		}
		
		/**
		 * Returns the earliest measurement of the current profile, or null; with no direction
		 * given, ORDER BY sorts ascending.
		 */
		public MeasureData getFirstMeasure(SmartScalePreferences pref) {
			MeasureData mData = null;
			SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.PROFILE);

			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}

			Cursor measureCursor = sqlDatabase.query(DBHelper.TABLE_NAME_MEASUREMENT, null, where.toString(), null, null, null, DBHelper.DATE + " LIMIT 1");
			int bmiIndex = measureCursor.getColumnIndex(DBHelper.BMI);
			int boneIndex = measureCursor.getColumnIndex(DBHelper.BONE);
			int caloriesIndex = measureCursor.getColumnIndex(DBHelper.CALORIES);
			int fatIndex = measureCursor.getColumnIndex(DBHelper.FAT);
			int waterIndex = measureCursor.getColumnIndex(DBHelper.WATER);
			int weightIndex = measureCursor.getColumnIndex(DBHelper.WEIGHT);
			int muscleIndex = measureCursor.getColumnIndex(DBHelper.MUSCLE);
			int dateIndex = measureCursor.getColumnIndex(DBHelper.DATE);
			int timeIndex = measureCursor.getColumnIndex(DBHelper.TIME_STAMP);

			
			if (measureCursor.moveToFirst()) { //se il cursore contiene dati
					float bmi = measureCursor.getFloat(bmiIndex);
					float bone = measureCursor.getFloat(boneIndex);
					float calories = measureCursor.getFloat(caloriesIndex);
					float fat = measureCursor.getFloat(fatIndex);
					float water = measureCursor.getFloat(waterIndex);
					float weight = measureCursor.getFloat(weightIndex);
					float muscle = measureCursor.getFloat(muscleIndex);
					long date = measureCursor.getLong(dateIndex);
					long timeStamp = measureCursor.getLong(timeIndex);

					mData = new MeasureData(fat, water, muscle, calories, bone, bmi, weight, date, timeStamp);
			} 
			measureCursor.close();
			return mData;
	}
		
		
		/**
		 * Despite the parameter name, the value is compared with the DATE column by exact
		 * equality. Every row of the current profile with that date is deleted, so the value must
		 * already be cut to whole seconds as it was when saved.
		 */
		public void deleateWeightData(long timeStamp, SmartScalePreferences pref){
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.DATE + " = " + String.valueOf(timeStamp) + " AND " + DBHelper.PROFILE);

			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}

			db.delete(DBHelper.TABLE_NAME_MEASUREMENT, where.toString(), null);
			db.close();

		}
		
		/**
		 * Returns null when no row matches. If several rows share the date, the loop keeps
		 * replacing mData, so the last row the cursor yields is returned.
		 */
		public MeasureData getMeasureByDate(long date, SmartScalePreferences pref){
			MeasureData mData = null;
			SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.DATE + " = " + String.valueOf(date) + " AND " + DBHelper.PROFILE);

			if (pref.getCurrentProfileUUID() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(pref.getCurrentProfileUUID()));
			}

			Cursor measureCursor = sqlDatabase.query(DBHelper.TABLE_NAME_MEASUREMENT, null, where.toString(), null, null, null, null);
			int bmiIndex = measureCursor.getColumnIndex(DBHelper.BMI);
			int boneIndex = measureCursor.getColumnIndex(DBHelper.BONE);
			int caloriesIndex = measureCursor.getColumnIndex(DBHelper.CALORIES);
			int fatIndex = measureCursor.getColumnIndex(DBHelper.FAT);
			int waterIndex = measureCursor.getColumnIndex(DBHelper.WATER);
			int weightIndex = measureCursor.getColumnIndex(DBHelper.WEIGHT);
			int muscleIndex = measureCursor.getColumnIndex(DBHelper.MUSCLE);
			int dateIndex = measureCursor.getColumnIndex(DBHelper.DATE);
			int timeIndex = measureCursor.getColumnIndex(DBHelper.TIME_STAMP);

			
			while (measureCursor.moveToNext()) {
				float bmi = measureCursor.getFloat(bmiIndex);
				float bone = measureCursor.getFloat(boneIndex);
				float calories = measureCursor.getFloat(caloriesIndex);
				float fat = measureCursor.getFloat(fatIndex);
				float water = measureCursor.getFloat(waterIndex);
				float weight = measureCursor.getFloat(weightIndex);
				float muscle = measureCursor.getFloat(muscleIndex);
				long dateDb = measureCursor.getLong(dateIndex);
				long timeStamp = measureCursor.getLong(timeIndex);
				
				mData = new MeasureData(fat, water, muscle, calories, bone, bmi, weight, dateDb, timeStamp);
			}
			measureCursor.close();
			return mData;
		}


	/**
	 * Looks up a profile by uuid, with a null uuid matching rows whose uuid is NULL. It returns
	 * null when nothing matches, or the last matching row when several share the uuid. The finally
	 * block closes the cursor even if the query or a read throws.
	 */
	public ProfileData getProfile(String uuid) {
		ProfileData mData = null;
		Cursor profileCursor = null;
		try {
			SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();

			StringBuilder where = new StringBuilder();
			where.append(DBHelper.UUID);

			if (uuid == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = " + DatabaseUtils.sqlEscapeString(uuid));
			}

			profileCursor = sqlDatabase.query(DBHelper.TABLE_NAME_PROFILES, null, where.toString(), null, null, null, null);

			int uuidIndex = profileCursor.getColumnIndex(DBHelper.UUID);
			int bithdayIndex = profileCursor.getColumnIndex(DBHelper.BIRTHDAY);
			int heighIndex = profileCursor.getColumnIndex(DBHelper.HEIGHT_M);
			int isAthleticIndex = profileCursor.getColumnIndex(DBHelper.IS_ATHLETIC);
			int isMaleIndex = profileCursor.getColumnIndex(DBHelper.IS_MALE);
			int orderIndex = profileCursor.getColumnIndex(DBHelper.ORDER);
			int targetTypeIndex = profileCursor.getColumnIndex(DBHelper.TARGET_TYPE);
			int targetValueIndex = profileCursor.getColumnIndex(DBHelper.TARGET_VALUE);
			int titleIndex = profileCursor.getColumnIndex(DBHelper.TITLE);
			int weightGoalTypeIndex = profileCursor.getColumnIndex(DBHelper.WEIGHT_GOAL_TYPE);


			while (profileCursor.moveToNext()) { //se il cursore contiene dati
				String uuidDB = profileCursor.getString(uuidIndex);
				long bithdayDB = profileCursor.getLong(bithdayIndex);
				// getInt on the REAL height column cuts any fraction, so 1.75 would read as 1.
				int heightDB = profileCursor.getInt(heighIndex);
				boolean isAthleticDB = false;
				if (profileCursor.getLong(isAthleticIndex) == 1) isAthleticDB = true;
				boolean isMaleDB = false;
				if (profileCursor.getLong(isMaleIndex) == 1) isMaleDB = true;
				int orderDB = profileCursor.getInt(orderIndex);
				int targetTypeDB = profileCursor.getInt(targetTypeIndex);
				float targetvalueDB = profileCursor.getFloat(targetValueIndex);
				String titleDB = profileCursor.getString(titleIndex);
				// The goal type is read as an integer and then widened to float for the
				// ProfileData constructor.
				float weightGoalTypeDB = profileCursor.getInt(weightGoalTypeIndex);

				mData = new ProfileData(uuidDB, bithdayDB, heightDB, isAthleticDB, isMaleDB, orderDB, targetTypeDB, targetvalueDB, titleDB, weightGoalTypeDB);
			}
		} finally {
			if (profileCursor != null) {
				profileCursor.close();
			}
		}

		return mData;
	}

	/**
	 * Writes a profile as an update or an insert, keyed by uuid. The existence check runs through
	 * getProfile, which queries the same open database before the write.
	 */
	public void saveProfile(ProfileData profileData){
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.UUID, profileData.getUuid());
		cv.put(DBHelper.BIRTHDAY, profileData.getBirthday());
		cv.put(DBHelper.HEIGHT_M, profileData.getHeightM());
		// Booleans are written as 1 or 0, matching the readers, which accept only 1 as true.
		if (profileData.isAthletic()) {
			cv.put(DBHelper.IS_ATHLETIC, 1);
		} else {
			cv.put(DBHelper.IS_ATHLETIC, 0);
		}
		if (profileData.isMale()){
			cv.put(DBHelper.IS_MALE, 1);
		} else {
			cv.put(DBHelper.IS_MALE, 0);
		}
		cv.put(DBHelper.ORDER, profileData.getOrder());
		cv.put(DBHelper.TARGET_TYPE, profileData.getTargetType());
		cv.put(DBHelper.TARGET_VALUE, profileData.getTargerValue());
		cv.put(DBHelper.TITLE, profileData.getTitle());
		cv.put(DBHelper.WEIGHT_GOAL_TYPE, profileData.getWeightGoalType());

		StringBuilder where = new StringBuilder();
		where.append(DBHelper.UUID);

		if (profileData.getUuid() == null) {
			where.append(" IS NULL");
		} else {
			where.append(" = " + DatabaseUtils.sqlEscapeString(profileData.getUuid()));
		}

		SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
		 if (getProfile(profileData.getUuid())!= null){
			 // The update reaches every row with this uuid, so duplicate profile rows all receive
			 // the same values.
			 sqlDatabase.update(DBHelper.TABLE_NAME_PROFILES, cv, where.toString(), null);
		 } else {
			 sqlDatabase.insert(DBHelper.TABLE_NAME_PROFILES, null, cv);
		 }

	}

	/**
	 * Counts every row in the profiles table, with no filter on uuid or on the current profile.
	 */
	public int getCustomProfilesCount() {
		SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
		Cursor profileCursor = sqlDatabase.query(DBHelper.TABLE_NAME_PROFILES, null, null, null, null, null, null);
		int count = profileCursor.getCount();
		profileCursor.close();
		return count;
	}

	public ArrayList<ProfileData> getAllCustomProfiles() {
		ArrayList<ProfileData> list = new ArrayList<>();

		SQLiteDatabase sqlDatabase = mDBHelper.getWritableDatabase();
		// Profiles come back sorted ascending by profile_order, as saved through saveProfile.
		Cursor profileCursor = sqlDatabase.query(DBHelper.TABLE_NAME_PROFILES, null, null, null, null, null, DBHelper.ORDER);

		int uuidIndex = profileCursor.getColumnIndex(DBHelper.UUID);
		int bithdayIndex = profileCursor.getColumnIndex(DBHelper.BIRTHDAY);
		int heighIndex = profileCursor.getColumnIndex(DBHelper.HEIGHT_M);
		int isAthleticIndex = profileCursor.getColumnIndex(DBHelper.IS_ATHLETIC);
		int isMaleIndex = profileCursor.getColumnIndex(DBHelper.IS_MALE);
		int orderIndex = profileCursor.getColumnIndex(DBHelper.ORDER);
		int targetTypeIndex = profileCursor.getColumnIndex(DBHelper.TARGET_TYPE);
		int targetValueIndex = profileCursor.getColumnIndex(DBHelper.TARGET_VALUE);
		int titleIndex = profileCursor.getColumnIndex(DBHelper.TITLE);
		int weightGoalTypeIndex = profileCursor.getColumnIndex(DBHelper.WEIGHT_GOAL_TYPE);


		while (profileCursor.moveToNext()) {
			String uuidDB = profileCursor.getString(uuidIndex);
			long bithdayDB = profileCursor.getLong(bithdayIndex);
			int heightDB = profileCursor.getInt(heighIndex);
			boolean isAthleticDB = false;
			if (profileCursor.getLong(isAthleticIndex) == 1) isAthleticDB = true;
			boolean isMaleDB = false;
			if (profileCursor.getLong(isMaleIndex) == 1) isMaleDB = true;
			int orderDB = profileCursor.getInt(orderIndex);
			int targetTypeDB = profileCursor.getInt(targetTypeIndex);
			float targetvalueDB = profileCursor.getFloat(targetValueIndex);
			String titleDB = profileCursor.getString(titleIndex);
			float weightGoalTypeDB = profileCursor.getInt(weightGoalTypeIndex);

			ProfileData mData = new ProfileData(uuidDB, bithdayDB, heightDB, isAthleticDB, isMaleDB, orderDB, targetTypeDB, targetvalueDB, titleDB, weightGoalTypeDB);
			list.add(mData);
		}
		profileCursor.close();

		return list;

	}

	/**
	 * Deletes the profile's measurements first, matched on the measurement profile column, then
	 * the profile row matched on uuid. Both values are escaped as string literals, and the
	 * database is closed at the end.
	 */
	public void removeProfile(String uuid) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String where = DBHelper.PROFILE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));

		db.delete(DBHelper.TABLE_NAME_MEASUREMENT, where, null);

		where = DBHelper.UUID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));

		db.delete(DBHelper.TABLE_NAME_PROFILES, where, null);

		db.close();
	}
}
