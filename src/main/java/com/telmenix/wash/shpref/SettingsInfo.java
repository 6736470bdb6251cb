/*
 * Lazily created singleton that stores the user id, phone and marketing id as strings in the app's
 * default SharedPreferences, with each setter committing at once.
 */
package com.telmenix.wash.shpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telmenix.wash.util.StringUtil;

public class SettingsInfo {
	static SettingsInfo helper;
	static SharedPreferences preferences;
	
	/**
	 * The first call fixes the instance; later calls ignore their context and return it.
	 */
	public static SettingsInfo getInstance(Context context) {
		if (helper == null)
		{
			helper = new SettingsInfo(context);
		}
		return helper;
	}
	private SettingsInfo(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void setUserId(String userId) {
		// commit writes synchronously, and its boolean result is ignored.
		preferences.edit().putString("userId", userId).commit();
	}
	public String getUserId() {
		// Returns an empty string when no id has been stored.
		return preferences.getString("userId", "");
	}
	public void setUserPhone(String phone) {
		preferences.edit().putString("phone", phone).commit();
	}
	public String getUserPhone() {
		return preferences.getString("phone", "");
	}
	public boolean isRegister(){
		// True once a stored user id is one that StringUtil.isEmpty does not treat as empty.
		return !StringUtil.isEmpty(getUserId());
		}
	public void setMarketing(String id) {
		preferences.edit().putString("marketing", id).commit();
	}
	public String getMarketing() {
		return preferences.getString("marketing", "");
	}
}
