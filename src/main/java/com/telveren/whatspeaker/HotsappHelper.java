/*
 * Stores the app's settings as strings in one private SharedPreferences file named by
 * preferencesName. Static putString and matchString write and test raw keys. The instance methods,
 * reached through the lazily built getInstance singleton, save the language, ringer mode and
 * speech rate enums by name and read them back with valueOf, returning US, NORMAL and NORMAL when
 * a key is absent. Every method fetches the preferences again and assigns the shared static field,
 * so no call depends on an earlier one.
 */
package com.telveren.whatspeaker;

import android.content.Context;
import android.content.SharedPreferences;

public class HotsappHelper {

	/**
	 * The context is ignored. Instances hold no state, and every method works on the Context
	 * passed to that call.
	 */
	public HotsappHelper(Context context) {
	}

	private static HotsappHelper instance = null;

	public enum language {
		US, UK, FRANCE, GERMANY, JAPAN, CHINA
	};

	public enum phonemode {
		NORMAL, SILANT, VIBRATE
	};

	public enum speeachrate {
		VERY_SLOW, SLOW, NORMAL, FAST, VERY_FAST
	};

	public static String preferencesName = "WhatsApMessageAnnouncer";
	public static SharedPreferences sharedPreferences;

	public static String firstTime = "IS_APP_FIRST_TIME";

	public static String visibility = "IS_WHATSAPP_ENABLED";

	/**
	 * Creates the single instance on the first call. A null context throws only on that first
	 * call; later calls return the existing instance whatever context they pass.
	 */
	public static HotsappHelper getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				throw new IllegalStateException(
						HotsappHelper.class.getSimpleName()
								+ " is not initialized, call getInstance(Context) with a VALID Context first.");
			}
			instance = new HotsappHelper(context.getApplicationContext());
		}
		return instance;
	}

	public static void putString(Context context, String key, String value) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(key, value);
		// commit writes synchronously before returning, and its success result is discarded.
		edit.commit();
	}

	public static boolean matchString(Context context, String key) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		// True for any value stored under the key, even "false", so callers test whether the key
		// exists, not what it holds.
		return sharedPreferences.contains(key);
	}

	public void lang(Context context, language lang) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("lang", lang.name());
		edit.commit();
	}

	public void phonemode(Context context, phonemode mode) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("mod", mode.name());
		edit.commit();
	}

	public void rate(Context context, speeachrate mode) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("rate", mode.name());
		edit.commit();
	}

	public language langs(Context context) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException unless the stored string is an exact constant
		// name, so renaming a constant makes values saved under its old name unreadable.
		return language.valueOf(sharedPreferences.getString("lang",
				language.US.name()));
	}

	public phonemode modes(Context context) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		return phonemode.valueOf(sharedPreferences.getString("mod",
				phonemode.NORMAL.name()));
	}

	public speeachrate speechrate(Context context) {
		sharedPreferences = context.getSharedPreferences(preferencesName,
				context.MODE_PRIVATE);
		return speeachrate.valueOf(sharedPreferences.getString("rate",
				speeachrate.NORMAL.name()));
	}
}
