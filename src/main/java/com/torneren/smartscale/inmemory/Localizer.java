/*
 * Loads translated UI strings from iOS-style .strings files in the app assets into two in-memory
 * maps: one for the device's language and one for English as a fallback. A single shared instance
 * is built lazily on first request; the constructor reads the language file first, then the
 * English file, line by line through addLineToDictionary. getLocalizedString looks a key up in the
 * language map, then the English map, and otherwise returns the key itself. Each result is
 * rewritten from iOS escape and format codes to Java ones.
 */
package com.torneren.smartscale.inmemory;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parse standard iOS localization files
 */
public class Localizer {
	
	private static String TAG = "Localizer";
	
	/**
	 * Shared instance returned by getInstance; recreate clears it so the files are read again.
	 */
	private static Localizer localizer;
	
	/**
	 * Entries from the language file, keyed by the full bracketed key such as
	 * [HEIGHTPICKER_UNIT_TEXT]; created on the first call to addLineToDictionary.
	 */
	private Map<String,String> dictionary;
	
	/**
	 * Entries from the English file, consulted only when dictionary has no entry for a key.
	 */
	private Map<String,String> dictionaryBase;

	/**
	 * An IOException stops reading and is logged, so any lines read before it stay in the maps.
	 * When the device language resolves to English, both maps are filled from the same file.
	 */
	private Localizer(Context context){
		BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(getFilePath())));
			
            String mLine = reader.readLine();
            addLineToDictionary(mLine,false);
            // The final null from readLine is also passed on; addLineToDictionary ignores it
            // because it checks for null.
            while (mLine != null) {
            	mLine = reader.readLine();
            	addLineToDictionary(mLine,false);    	
            }
            
            //try base file
            reader.close();
            // The first reader was closed just above, so the finally block only has to close this
            // second one.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(getBaseFilePath())));
            mLine = reader.readLine();
            addLineToDictionary(mLine,true);
            while (mLine != null) {
            	mLine = reader.readLine();
            	addLineToDictionary(mLine,true);    	
            }  
        	
        } catch (IOException e) {
            //log the exception
        	Log.e(TAG,e.toString());
        } finally {
            //clean up
        	if (reader != null) {
        		try {
	                reader.close();
	            } catch (IOException e) {
	                //log the exception            	
	            	Log.e(TAG,e.toString());
	           
	            }
        	}	
        }
	}
	
	/**
	 * The context is used only when the instance is first built; later calls return the cached
	 * maps even if the locale has changed.
	 */
	public static Localizer getInstance(Context context){
		if (localizer == null)
			localizer = new Localizer(context);
			
		return localizer;
	}
	
	/**
	 * Drops the cached instance so the files are read again, picking up the current default
	 * locale.
	 */
	public static Localizer recreate(Context context){
		localizer = null;
		return getInstance(context);
	}  

	
	/**
	 * Only lines starting with a quote and an opening bracket are stored; blank and comment lines
	 * are skipped. A later line with the same key replaces the earlier value.
	 */
	private void addLineToDictionary(String line, boolean base){
		
		Map<String,String> currDict;
		
		if (base) {
			if (dictionaryBase == null)
				dictionaryBase = new HashMap<String, String>();
			currDict = dictionaryBase;
		} else {
			if (dictionary == null)
				dictionary = new HashMap<String, String>();
			currDict = dictionary;
		}
		
		if (line != null)
			Log.d(TAG,line);
			
		//"[HEIGHTPICKER_UNIT_TEXT]" = "Metern";
		if ((line != null) && (line.length() >0) && line.startsWith("\"[")){
			
			// For "[HEIGHTPICKER_UNIT_TEXT]" = "Metern"; the key is [HEIGHTPICKER_UNIT_TEXT] and
			// the value is Metern. A stored line must contain both the " = and "; markers, or
			// substring throws.
			String key = line.substring(1,line.indexOf("\" ="));
			
			String value = line.substring(line.indexOf("= \"") + 3,line.indexOf("\";"));
			
			currDict.put(key, value);
		}
	}	
	
	/**
	 * Lookup order is the language map, then the English map, then the key itself, so an unknown
	 * key is shown with its brackets.
	 */
	public String getLocalizedString(String key){
		String localString = dictionary.get(key);
		
		if (localString != null) {
			return modifyIOSString(localString);
		} else {
			localString = dictionaryBase.get(key);
			
			if (localString != null) {
				return modifyIOSString(localString);
			} else
				return modifyIOSString(key);
		}
		
	}
	
	/**
	 * The first two calls use literal replace. The later calls use replaceAll, whose patterns are
	 * regexes, so the dot in %.0f matches any single character.
	 */
	private String modifyIOSString(String str){
		return str.replace("\\n", "\n")
				.replace("\\\"", "\"")
				.replaceAll("%@", "%s")
				.replaceAll("%u", "%s")
				.replaceAll("%.0f", "%d")	
				.replaceAll("%lu", "%s");
	}
	
	/**
	 * The checks run in order and the first match wins; any language not listed falls back to the
	 * English file.
	 */
	private String getFilePath(){
		
		String local = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
		
		// Tests the language alone, so de_AT reads German and en_DE English.
		if (local.contains("DE")){
			return "localization/de/Localizable.strings";	
		} else if (local.contains("RU")) {
			return "localization/ru/Localizable.strings";
		} else if (local.contains("FR")) {
			return "localization/fr/Localizable.strings";
		} else if (local.contains("IT")) {
			return "localization/it/Localizable.strings";
		} else if (local.contains("ES")) {
			return "localization/es/Localizable.strings";
		} else {
			//default english
			return "localization/en/Localizable.strings";
		}
	}
	
	private String getBaseFilePath(){
		return "localization/en/Localizable.strings";		
	}
	
}
