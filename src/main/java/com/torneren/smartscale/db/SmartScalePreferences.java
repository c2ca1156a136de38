/*
 * Stores the app's settings in one private SharedPreferences file and sends per-profile fields
 * either to that file or to the database. Each profile getter and setter takes a uuid. A null uuid
 * reads or writes the pending values kept in preferences. A non-null uuid loads a ProfileData
 * through DBWorker, changes it and saves it back. Default units come from the network country
 * reported by TelephonyManager, with the default Locale as fallback. One instance is shared
 * through getInstance, and preference writes use commit(), which finishes writing before it
 * returns.
 */
package com.torneren.smartscale.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;

import com.torneren.smartscale.inmemory.ProfileData;

import java.util.Calendar;
import java.util.Locale;

public class SmartScalePreferences {

	/**
	 * Keys for values in the preferences file. Renaming a key string leaves any value already
	 * saved under the old string unread. The CREATE, HEIGHT, TITLE and PURPOSE keys hold the
	 * values used when a profile method gets a null uuid.
	 */
	private static final String PREF_TAG_CREATE_IS_MALE = "PREF_TAG_CREATE_IS_MALE";
	private static final String PREF_TAG_CREATE_IS_ATHLETIC = "PREF_TAG_CREATE_IS_ATHLETIC";
	private static final String PREF_TAG_HEIGHT = "PREF_TAG_HEIGHT";
	private static final String PREF_TAG_IS_CENTIMETERS = "PREF_TAG_IS_CENTIMETERS";
	private static final String PREF_TAG_CREATE_BITHDAY = "PREF_TAG_CREATE_BITHDAY";
	private static final String PREF_TAG_CREATE_PAIR = "PREF_TAG_CREATE_PAIR";
	private static final String PREF_TAG_WEIGHING_UNITS = "PREF_TAG_WEIGHING_UNITS";
	private static final String PREF_PLOT_VALUSE = "PREF_PLOT_VALUSE";
	private static final String PREF_PLOT_WEIGHT = "PREF_PLOT_WEIGHT";
	private static final String PREF_PLOT_FAT = "PREF_PLOT_FAT";
	private static final String PREF_PLOT_MUSCLE = "PREF_PLOT_MUSCLE";
	private static final String PREF_PLOT_BONE = "PREF_PLOT_BONE";
	private static final String PREF_PLOT_BMI = "PREF_PLOT_BMI";
	private static final String PREF_PLOT_RECORDS = "PREF_PLOT_RECORDS";
	private static final String PREF_PLOT_PERIOD = "PREF_PLOT_PERIOD";
	private static final String QUICK_START_SHOW ="QUICK_START_SHOW";
	private static final String BEST_PRACT_SHOW ="BEST_PRACT_SHOW";
	private static final String LAST_TIME ="QUICK_START_LAST_TIME";
	private static final String PREF_DETECT_BT_CRASH = "PREF_DETECT_BT_CRASH";
	private static final String PREF_BT_CRASH = "PREF_BT_CRASH";
	/**
	 * Name of the preferences file itself, not a key inside it.
	 */
	private static final String PREF_TAG = "SmartScaleSharedPreferences";
	private static final String PREF_TAG_TITLE = "PREF_TAG_TITLE";
	private static final String PURPOSE_TYPE = "PURPOSE_TYPE";
	private static final String PURPOSE_VALUE = "PURPOSE_VALUE";
	private static final String PREF_TAG_WEIGHT_CONTROLL = "PREF_TAG_WEIGHT_CONTROLL";

	private static final String GOOGLE_FIT_ENABLED_SCREEN_WAS_SHOW = "GOOGLE_FIT_ENABLED_SCREEN_SHOW";
    private static final String GOOGLE_FIT_SEND_ENABLED = "GOOGLE_FIT_SEND_ENABLED";

	private static final String PREF_PROFILE_SETUP_CLOSE = "PREF_PROFILE_SETUP_CLOSE";
	private static final String PREF_PROFILE_GENDER_SET = "PREF_PROFILE_GENDER_SET";
	private static final String PREF_PROFILE_AGE_SET = "PREF_PROFILE_AGE_SET";
	private static final String PREF_PROFILE_HEIGHT_SET = "PREF_PROFILE_HEIGHT_SET";

	private static final String TTS_SCOPE_DEEP = "TTS_SCOPE_DEEP";
	private static final String TTS_PLAY_SOUND = "TTS_PLAY_SOUND";
	private static final String TTS_WEIGHT = "TTS_WEIGHT";
	private static final String TTS_WEIGHT_DELTA = "TTS_WEIGHT_DELTA";
	private static final String TTS_FAT = "TTS_FAT";
	private static final String TTS_FAT_DELTA = "TTS_FAT_DELTA";
	private static final String TTS_MUSCLE = "TTS_MUSCLE";
	private static final String TTS_MUSCLE_DELTA = "TTS_MUSCLE_DELTA";
	private static final String TTS_BMI = "TTS_BMI";
	private static final String TTS_BMI_DELTA = "TTS_BMI_DELTA";

	private static final String CURRENT_PROFILE_UUID = "CURRENT_PROFILE_UUID";

	private static final String DOWNLOAD_STORED_MEASUREMENTS = "DOWNLOAD_STORED_MEASUREMENTS";

	private static final String DATABASE_BACKUP_STATUS = "DATABASE_BACKUP_STATUS";
	private static final String LAST_DATABASE_BACKUP_TIME = "LAST_DATABASE_BACKUP_TIME";

	private SharedPreferences pref;
	/**
	 * Created by the first getInstance call and returned unchanged afterwards.
	 */
	private static SmartScalePreferences instance;
	/**
	 * Kept so that the unit getters can query TelephonyManager each time they run.
	 */
	private Context context;

	/**
	 * Database access for profile fields whenever a uuid is given.
	 */
	private DBWorker mDBDbWorker;
	
	
	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private SmartScalePreferences(Context context){
		pref = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		mDBDbWorker = new DBWorker(context);
		this.context=context;
	}
	
	/**
	 * Only the Context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static SmartScalePreferences getInstance(Context context){
		if(instance==null){
			instance = new SmartScalePreferences(context);
		}
		return instance;
	}
	
	public void setWeighingUnits(int unit){
		Editor editor = pref.edit();
		editor.putInt(PREF_TAG_WEIGHING_UNITS, unit);
		editor.commit();
	}
	
	/**
	 * Returns the stored unit, or 0 when the country counts as metric and 1 otherwise. For
	 * example, a network ISO of "us" makes the default 1. The default is recomputed on every call,
	 * so until a value is stored the result can follow a change of network country.
	 */
	public int getWeighingUnits(){
		int def=1;
		if(isMetricDefaultUnitLocaleSim(context)) def=0;
		return pref.getInt(PREF_TAG_WEIGHING_UNITS, def);
	}
	
	public void setCreatePair(boolean isCreate){
		Editor editor = pref.edit();
		editor.putBoolean(PREF_TAG_CREATE_PAIR, isCreate);
		editor.commit();
	}
	
	public boolean isCreatePair(){
		return pref.getBoolean(PREF_TAG_CREATE_PAIR, false);
	}
	
	/**
	 * With a null uuid, returns the pending flag, defaulting to true. Otherwise it fetches the
	 * profile twice, once for the null check and once for the value, and returns true when no
	 * profile matches.
	 */
	public boolean isMale(String uuid){
		boolean male = true;
		if(uuid==null) male = pref.getBoolean(PREF_TAG_CREATE_IS_MALE, true);
		else{
		
			if(mDBDbWorker.getProfile(uuid)!=null)
			male = mDBDbWorker.getProfile(uuid).isMale();
		}
		return male;
	}
	
	/**
	 * With a uuid, the uuid must name an existing profile, because the loaded data is changed and
	 * saved without a null check. The same rule holds for every uuid-taking setter below.
	 */
	public void setIsMale(boolean isMale, String uuid){
		if(uuid==null){
			Editor editor = pref.edit();
			editor.putBoolean(PREF_TAG_CREATE_IS_MALE, isMale);
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setIsMale(isMale);
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * Same routing as isMale, but the result defaults to false both when nothing is stored and
	 * when no profile matches.
	 */
	public boolean isAthletic(String uuid){
		boolean athletic = false;
		if(uuid==null) athletic = pref.getBoolean(PREF_TAG_CREATE_IS_ATHLETIC, false);
		else{
			if(mDBDbWorker.getProfile(uuid)!=null)
			athletic = mDBDbWorker.getProfile(uuid).isAthletic();
		}
		return athletic;
	}
	
	public void setIsAthletic(boolean isAthletic, String uuid){
		if(uuid==null){
			Editor editor = pref.edit();
			editor.putBoolean(PREF_TAG_CREATE_IS_ATHLETIC, isAthletic);
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setIsAthletic(isAthletic);
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * The month goes straight to Calendar.set, so it is zero-based (0 is January). Hours, minutes
	 * and seconds keep the current clock time, because only the date fields are set. The result is
	 * stored as epoch milliseconds.
	 */
	public void setBithday(int year, int month, int day, String uuid){
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		
		if(uuid == null){
			Editor editor = pref.edit();
			editor.putLong(PREF_TAG_CREATE_BITHDAY, calendar.getTimeInMillis());
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setBirthday(calendar.getTimeInMillis());
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * Returns -1 when no birthday is stored or no profile matches; getAge treats -1 as unknown.
	 */
	public long getBithday(String uuid){
		long birthday=-1;
		if(uuid==null) birthday = pref.getLong(PREF_TAG_CREATE_BITHDAY, -1);
		else{
			if(mDBDbWorker.getProfile(uuid)!=null)
			birthday = mDBDbWorker.getProfile(uuid).getBirthday();
		}
		return birthday;
	}
	
	/**
	 * Divides elapsed milliseconds by 31.536E9, which is 365 days × 86,400,000 ms, so leap days
	 * are ignored. For example, 946,080,000,000 ms elapsed gives 30.0f. The result is a fractional
	 * float, and an unknown birthday yields 40.
	 */
	public float getAge(String uuid){
		long birthDay = getBithday(uuid);
		if(birthDay!=-1L){
			long now = System.currentTimeMillis();
			long stamp = now-birthDay;
			return (stamp/31.536E9f);
		}else{
			 return 40f;
		}
	}
	
	/**
	 * Defaults to the same metric test as getWeighingUnits, so a metric country reads as
	 * centimetres until a value is stored.
	 */
	public boolean isCentimeters(){
		 return pref.getBoolean(PREF_TAG_IS_CENTIMETERS, isMetricDefaultUnitLocaleSim(context));
	}
	
	public void setIsCentimeters(boolean isCentimeters){
		Editor editor = pref.edit();
		editor.putBoolean(PREF_TAG_IS_CENTIMETERS, isCentimeters);
		editor.commit();
	}
	
	/**
	 * getHeightMeters divides this value by 100, so it is treated as centimetres. With a uuid, it
	 * goes into the profile's setHeightM.
	 */
	public void setHeight(int height, String uuid){
		if(uuid == null){
			Editor editor = pref.edit();
			editor.putInt(PREF_TAG_HEIGHT, height);
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setHeightM(height);
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * Returns -1 when nothing is stored or no profile matches; getHeightMeters relies on this
	 * sentinel.
	 */
	public int getHeight(String uuid){
		int height=-1;
		if(uuid != null){
			if(mDBDbWorker.getProfile(uuid)!=null)
			height = mDBDbWorker.getProfile(uuid).getHeightM();
		}else
			height = pref.getInt(PREF_TAG_HEIGHT, -1);
		
		return height;				
	}
	
	public void setTitle(String title, String uuid){
		if(uuid == null){
			Editor editor = pref.edit();
			editor.putString(PREF_TAG_TITLE, title);
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setTitle(title);
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * Returns an empty string when no title is stored or no profile matches, never null from the
	 * preference branch.
	 */
	public String getTitle(String uuid){
		if(uuid == null)
			return pref.getString(PREF_TAG_TITLE, "");
		else{
			if(mDBDbWorker.getProfile(uuid)!=null)
			return mDBDbWorker.getProfile(uuid).getTitle();
			return "";
		}
	}
	
	public void setTargetType(int targetType, String uuid){
		if(uuid == null){
			Editor editor = pref.edit();
			editor.putInt(PURPOSE_TYPE, targetType);
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setTargetType(targetType);
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * Returns 0 when nothing is stored or no profile matches.
	 */
	public int getTargetType(String uuid){
		int targetType=0;
		if(uuid!=null){
			if(mDBDbWorker.getProfile(uuid)!=null)
			 targetType= mDBDbWorker.getProfile(uuid).getTargetType();
		}else{
			targetType= pref.getInt(PURPOSE_TYPE, 0);
		}
		return targetType;
	}
	
	public void setTargetValue(float targetValue, String uuid){
		if(uuid == null){
			Editor editor = pref.edit();
			editor.putFloat(PURPOSE_VALUE, targetValue);
			editor.commit();
		}else{
			ProfileData data = mDBDbWorker.getProfile(uuid);
			data.setTargerValue(targetValue);
			mDBDbWorker.saveProfile(data);
		}
	}
	
	/**
	 * Returns 0 when nothing is stored or no profile matches.
	 */
	public float getTargetValue(String uuid){
		float targetValue=0;
		if(uuid!=null){
			if(mDBDbWorker.getProfile(uuid)!=null)
			 targetValue = mDBDbWorker.getProfile(uuid).getTargerValue();
		}else{
			targetValue= pref.getFloat(PURPOSE_VALUE, 0);
		}
		return targetValue;
	}
	
	/**
	 * Divides the int by a float, so the fraction is kept: 175 gives 1.75f. An unknown height (-1)
	 * gives 1.7f.
	 */
	public float getHeightMeters(String uuid){
		int height = getHeight(uuid);
		if(height!=-1){
			return (height/100.0f);
		}else{
				return 1.7f;
		}
	}
	
	public void setIsWeightControllDown(boolean isDown){
		Editor editor = pref.edit();
		editor.putBoolean(PREF_TAG_WEIGHT_CONTROLL, isDown);
		editor.commit();
	}
	
	/**
	 * Defaults to true until a value is stored.
	 */
	public boolean isWeightControllDown(){
		return pref.getBoolean(PREF_TAG_WEIGHT_CONTROLL, true);
	}
	
	/**
	 * Returns true unless the default locale's country is exactly "US" or "GB". The comparison is
	 * case-sensitive. A null locale, a null country or an empty country all count as metric.
	 */
	private static boolean isMetricDefaultUnitLocale() {
    	boolean result=false;
    	Locale defLocale = Locale.getDefault();
    	String countryCode;
    	if(defLocale==null)
    		result=true;
    	else{
    		countryCode = defLocale.getCountry();
    		if(countryCode!=null)
    			if("US".equals(countryCode) || "GB".equals(countryCode))
    				result = false;
    			else 
    				result=true;
    		else
    			result=true;
    	} 
    	return result;
    }

    /**
     * Prefers the network country ISO and compares it case-insensitively against "US" and "GB". It
     * falls back to the locale test when the TelephonyManager is missing or the ISO is null or
     * empty, as can happen without a cellular network.
     */
    private static boolean isMetricDefaultUnitLocaleSim(Context context) {
      boolean result= false;
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if(telephonyManager !=null){
    	  String ISO = telephonyManager.getNetworkCountryIso();
    	  if(ISO !=null && ISO.length() > 0){
    		  if(ISO.equalsIgnoreCase("US") || ISO.equalsIgnoreCase("GB")) 
    			  result=false;
    		  else
    			  result=true;
    	  }
    	  else{
    		  result=isMetricDefaultUnitLocale(); 
    	  }
      }else{    	  
    	  result=isMetricDefaultUnitLocale();
      }
      return result;
    }
    
    /**
     * Plot series flags: values, weight, fat and muscle default to shown, while bones and BMI
     * further down default to hidden.
     */
    public boolean isShowPlotValuse() {
		return pref.getBoolean(PREF_PLOT_VALUSE, true);
	}

	public void setIsShowPlotValuse(boolean isShow) {
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PLOT_VALUSE, isShow);
		editor.commit();
	}
	
	public boolean isShowPlotWeight() {
		return pref.getBoolean(PREF_PLOT_WEIGHT, true);
	}

	public void setIsShowPlotWeight(boolean isShow) {
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PLOT_WEIGHT, isShow);
		editor.commit();
	}
	
	public boolean isShowPlotFat() {
		return pref.getBoolean(PREF_PLOT_FAT, true);
	}

	public void setIsShowPlotFat(boolean isShow) {
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PLOT_FAT, isShow);
		editor.commit();
	}
	
	public boolean isShowPlotMuscle() {
		return pref.getBoolean(PREF_PLOT_MUSCLE, true);
	}

	public void setIsShowPlotMuscle(boolean isShow) {
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PLOT_MUSCLE, isShow);
		editor.commit();
	}
	
	public boolean isShowPlotBones() {
		return pref.getBoolean(PREF_PLOT_BONE, false);
	}

	public void setIsShowPlotBones(boolean isShow) {
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PLOT_BONE, isShow);
		editor.commit();
	}
	
	public boolean isShowPlotBMI() {
		return pref.getBoolean(PREF_PLOT_BMI, false);
	}

	public void setIsShowPlotBMI(boolean isShow) {
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PLOT_BMI, isShow);
		editor.commit();
	}
	
	/**
	 * Defaults to 10 until a value is stored.
	 */
	public int getPlotRecords(){
		return pref.getInt(PREF_PLOT_RECORDS, 10);
	}
	
	public void setPlotRecords(int records){
		Editor editor = pref.edit();
		editor.putInt(PREF_PLOT_RECORDS, records);
		editor.commit();
	}
	
	/**
	 * Defaults to 0 until a value is stored.
	 */
	public int getPlotPeriod(){
		return pref.getInt(PREF_PLOT_PERIOD, 0);
	}
	
	public void setPlotPeriod(int period){
		Editor editor = pref.edit();
		editor.putInt(PREF_PLOT_PERIOD, period);
		editor.commit();
	}
	
	/**
	 * Returns 0 when the help has never been recorded as shown.
	 */
	public long getHelpLastShowTime(){
		return pref.getLong(LAST_TIME, 0);
	}
	
	public void setHelpLastShowTime(long lastTime){
		Editor editor = pref.edit();
		editor.putLong(LAST_TIME, lastTime);
		editor.commit();
	}
	
	
	/**
	 * The quick guide and the best-practice screen both default to shown.
	 */
	public boolean isShowQuicGuide(){
		return pref.getBoolean(QUICK_START_SHOW, true);
	}
	
	public void setIsShowQuicGuide(boolean isShow){
		Editor editor = pref.edit();
		editor.putBoolean(QUICK_START_SHOW, isShow);
		editor.commit();
	}
	
	public boolean isShowBestPract(){
		return pref.getBoolean(BEST_PRACT_SHOW, true);
	}
	
	public void setIsShowBestPract(boolean isShow){
		Editor editor = pref.edit();
		editor.putBoolean(BEST_PRACT_SHOW, isShow);
		editor.commit();
	}
	
	/**
	 * Detection defaults to on, while the crash flag below defaults to off.
	 */
	public void setDetectBTCrash(boolean isDetect){
		Editor editor = pref.edit();
		editor.putBoolean(PREF_DETECT_BT_CRASH, isDetect);
		editor.commit();
	}
	
	public boolean isDetectBTCrash(){
		return pref.getBoolean(PREF_DETECT_BT_CRASH, true);
	}
	
	public void setBTCrash(boolean isCrash){
		Editor editor = pref.edit();
		editor.putBoolean(PREF_BT_CRASH, isCrash);
		editor.commit();
	}
	
	public boolean isBTCrash(){
		return pref.getBoolean(PREF_BT_CRASH, false);
	}

    /**
     * The Google Fit screen-shown flag and the send flag both default to false.
     */
    public void setGoogleFitEnabledScreenWasShow(boolean wasShow){
        Editor editor = pref.edit();
        editor.putBoolean(GOOGLE_FIT_ENABLED_SCREEN_WAS_SHOW, wasShow);
        editor.commit();
    }

    public boolean isGoogleFitEnabledScreenWasShow(){
        return pref.getBoolean(GOOGLE_FIT_ENABLED_SCREEN_WAS_SHOW, false);
    }

    public void setGoogleFitSendEnabled(boolean isEnabled){
        Editor editor = pref.edit();
        editor.putBoolean(GOOGLE_FIT_SEND_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isGoogleFitSendEnabled(){
        return pref.getBoolean(GOOGLE_FIT_SEND_ENABLED, false);
    }

    /**
     * The setup-closed flag and the three field-set flags below all default to false.
     */
    public void setProfileSetupWasClose(boolean wasClose){
        Editor editor = pref.edit();
        editor.putBoolean(PREF_PROFILE_SETUP_CLOSE, wasClose);
        editor.commit();
    }

    public boolean isProfileSetupWasClose(){
        return pref.getBoolean(PREF_PROFILE_SETUP_CLOSE, false);
    }

    public void setProfileGenderWasSet(boolean wasSet){
        Editor editor = pref.edit();
        editor.putBoolean(PREF_PROFILE_GENDER_SET, wasSet);
        editor.commit();
    }

    public boolean isProfileGenderWasSet(){
        return pref.getBoolean(PREF_PROFILE_GENDER_SET, false);
    }

    public void setProfileAgeWasSet(boolean wasSet){
        Editor editor = pref.edit();
        editor.putBoolean(PREF_PROFILE_AGE_SET, wasSet);
        editor.commit();
    }

    public boolean isProfileAgeWasSet(){
        return pref.getBoolean(PREF_PROFILE_AGE_SET, false);
    }

    public void setProfileHeightWasSet(boolean wasSet){
        Editor editor = pref.edit();
        editor.putBoolean(PREF_PROFILE_HEIGHT_SET, wasSet);
        editor.commit();
    }

    public boolean isProfileHeightWasSet(){
        return pref.getBoolean(PREF_PROFILE_HEIGHT_SET, false);
    }

	/**
	 * Deep scope defaults to off. Sound and every spoken measurement and delta flag below default
	 * to on.
	 */
	public void setTTSScopeDeep(boolean scopeDeep){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_SCOPE_DEEP, scopeDeep);
		editor.commit();
	}

	public boolean getTTSScopeDeep(){
		return pref.getBoolean(TTS_SCOPE_DEEP, false);
	}

	public void setTTSPlaySound(boolean playSound){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_PLAY_SOUND, playSound);
		editor.commit();
	}

	/**
	 * Returns the value written by setTTSPlaySound; the getter name differs in spelling.
	 */
	public boolean getTTSPalySound(){
		return pref.getBoolean(TTS_PLAY_SOUND, true);
	}

	public void setTTSWeight(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_WEIGHT, enabled);
		editor.commit();
	}

	public boolean isTTSWeight(){
		return pref.getBoolean(TTS_WEIGHT, true);
	}

	public void setTTSWeightDelta(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_WEIGHT_DELTA, enabled);
		editor.commit();
	}

	public boolean isTTSWeightDelta(){
		return pref.getBoolean(TTS_WEIGHT_DELTA, true);
	}

	public void setTTSFat(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_FAT, enabled);
		editor.commit();
	}

	public boolean isTTSFat(){
		return pref.getBoolean(TTS_FAT, true);
	}

	public void setTTSFatDelta(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_FAT_DELTA, enabled);
		editor.commit();
	}

	public boolean isTTSFatDelta(){
		return pref.getBoolean(TTS_FAT_DELTA, true);
	}

	public void setTTSMuscle(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_MUSCLE, enabled);
		editor.commit();
	}

	public boolean isTTSMuscle(){
		return pref.getBoolean(TTS_MUSCLE, true);
	}

	public void setTTSMuscleDelta(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_MUSCLE_DELTA, enabled);
		editor.commit();
	}

	public boolean isTTSMuscleDelta(){
		return pref.getBoolean(TTS_MUSCLE_DELTA, true);
	}

	public void setTTSBmi(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_BMI, enabled);
		editor.commit();
	}

	public boolean isTTSBmi(){
		return pref.getBoolean(TTS_BMI, true);
	}

	public void setTTSBmiDelta(boolean enabled){
		Editor editor = pref.edit();
		editor.putBoolean(TTS_BMI_DELTA, enabled);
		editor.commit();
	}

	public boolean isTTSBmiDelta(){
		return pref.getBoolean(TTS_BMI_DELTA, true);
	}

	/**
	 * A null uuid removes the key instead of storing null, so getCurrentProfileUUID returns null
	 * afterwards. Passing that null to the profile methods selects the preference-held values.
	 */
	public void setCurrentProfileUUID(String uuid){
		if(uuid!=null){
			Editor editor = pref.edit();
			editor.putString(CURRENT_PROFILE_UUID, uuid);
			editor.commit();
		}else{
			Editor editor = pref.edit();
			editor.remove(CURRENT_PROFILE_UUID);
			editor.commit();
		}

	}

	/**
	 * Returns null when no profile has been set or after it was cleared.
	 */
	public String getCurrentProfileUUID(){
		return pref.getString(CURRENT_PROFILE_UUID, null);
	}

	/**
	 * Defaults to false until a value is stored.
	 */
	public boolean isDownloadStoredMeasurements(){
		return pref.getBoolean(DOWNLOAD_STORED_MEASUREMENTS, false);
	}

	public void setIsDownloadStoredMeasurements(boolean isDownload){
		Editor editor = pref.edit();
		editor.putBoolean(DOWNLOAD_STORED_MEASUREMENTS, isDownload);
		editor.commit();
	}

	/**
	 * Returns 3 when no status has been stored.
	 */
	public int getDatabaseBackupStatus(){
		return pref.getInt(DATABASE_BACKUP_STATUS, 3);
	}

	public void setDatabaseBackupStatus(int status){
		Editor editor = pref.edit();
		editor.putInt(DATABASE_BACKUP_STATUS, status);
		editor.commit();
	}

	/**
	 * Returns 0 when no backup time has been stored.
	 */
	public long getLastDatabaseBackupTime(){
		return pref.getLong(LAST_DATABASE_BACKUP_TIME, 0);
	}

	public void setLastDatabaseBackupTime(long time){
		Editor editor = pref.edit();
		editor.putLong(LAST_DATABASE_BACKUP_TIME, time);
		editor.commit();
	}
}
