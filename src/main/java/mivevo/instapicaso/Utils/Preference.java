/*
 * Wraps one private SharedPreferences file named "picaso" behind typed setters and getters. A
 * single editor, created in the constructor, serves every write, and each setter calls commit,
 * which writes synchronously and returns only after the value is stored.
 */
package mivevo.instapicaso.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
	Context context;
	// Shared Preferences reference
	SharedPreferences pref;

	// Editor reference for Shared preferences
	SharedPreferences.Editor editor;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "picaso";

	public Preference(Context context){
		this.context = context;
		pref = this.context.getSharedPreferences(PREF_NAME,
				PRIVATE_MODE);
		editor = pref.edit();
	}

	public void setBoolean(String kName, Boolean kValue){
		editor.putBoolean(kName, kValue);
		editor.commit();
	}

	/**
	 * Missing keys read as false here, as 0 in getInteger and as null in getString.
	 */
	public Boolean getBoolean(String kName){
		return pref.getBoolean(kName, false);
	}
	
	public void setInteger(String kName, Integer kValue){
		editor.putInt(kName, kValue);
		editor.commit();
	}

	public Integer getInteger(String kName){
		return pref.getInt(kName,0);
	}
	
	public void setString(String kName, String kValue){
		editor.putString(kName, kValue);
		editor.commit();
	}

	public String getString(String kName){
		return pref.getString(kName, null);
	}
	
	public void clearPreference(){
		editor.clear();
		editor.commit();
	}
}
