package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Push preferences: the FCM token ("deviceRegistrationID") and the per-device push registration
 * flags ("0" not registered), one per device list index.
 */
public final class Push_Prefs
{
	private static final String PREF_NAME = "PELMETRA_PUSH_PREF";
	private static final String KEY_REG_FLAGS = "DEV_REG_PELMETRA";

	private Push_Prefs() {}

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setRegPelmetra(Context context, String[] devRegFlags) {
		get(context).edit().putString(KEY_REG_FLAGS, TextUtils.join(",", devRegFlags)).commit();
	}

	public static String[] getRegPelmetra(Context context) {
		String s = get(context).getString(KEY_REG_FLAGS, "");
		return s.equals("") ? new String[0] : s.split(",", -1);
	}
}
