/*
 * Thin wrapper over the app's default SharedPreferences that stores and reads values by their Java
 * type. put picks the setter from the value's runtime type, and get picks the getter from the
 * default's type. A value must therefore be read with a default of the same type it was written
 * with.
 */
package com.mivivio.support.controller._library.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Map;

public class SharedPreferencesUtil {

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences pref = getSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text and reads back only as a String; a
            // null value throws here.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so an
        // immediate get sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        Object result = defaultValue;
        SharedPreferences pref = getSharedPreferences(context);

        // Without the key the default is returned directly; with it, a null or unlisted default
        // type also comes back unchanged, and a stored value of a different type from the default
        // makes the getter throw ClassCastException.
        if (contains(context, key)) {
            if (defaultValue instanceof String) {
                result = pref.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                result = pref.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                result = pref.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                result = pref.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                result = pref.getLong(key, (Long) defaultValue);
            }
        }

        return result;
    }

    public static void remove(Context context, String key) {
        SharedPreferences pref = getSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.contains(key);
    }

    public static Map<String,?> getAll(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getAll();
    }

}
