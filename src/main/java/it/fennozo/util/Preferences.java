package it.fennozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Utility methods for Android Preferences.
 */
public class Preferences {

    private static final String TAG = Preferences.class.getName();

    /**
     * Constructor made private to prevent instantiation.
     */
    private Preferences() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Retrieves a preference value as a {@link java.io.Serializable} object.
     *
     * @param key Preference key.
     * @param defaultValue Default preference value to be returned if the preference is not available.
     * @param context Android context.
     * @param <T> Value type.
     * @return Preference value (deserialized)
     */
    public static <T extends java.io.Serializable> T getSerializable(String key, T defaultValue, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getSerializable(key, defaultValue, preferences);
    }

    /**
     * Retrieves a preference value as a {@link java.io.Serializable} object.
     *
     * @param key Preference key.
     * @param defaultValue Default preference value to be returned if the preference is not available.
     * @param preferences Shared preferences to get the value from.
     * @param <T> Value type.
     * @return Preference value (deserialized)
     */
    public static <T extends java.io.Serializable> T getSerializable(String key, T defaultValue, SharedPreferences preferences) {
        String preference = preferences.getString(key, null);
        if (Strings.isNotEmpty(preference)) {
            try {
                return Serializer.deserialize(preference);
            } catch (Exception e) {
                Log.e(TAG, "Failed to get preference '" + key + "'", e);
            }
        }
        return defaultValue;
    }

    /**
     * Saves to preferences an object that implements {@link java.io.Serializable} interface.
     *
     * @param key Preference key.
     * @param value Preference value.
     * @param context Android context.
     * @param <T> Value type.
     */
    public static <T extends java.io.Serializable> void setSerializable(String key, T value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        setSerializable(key, value, preferences);
    }

    /**
     * Saves to preferences an object that implements {@link java.io.Serializable} interface.
     *
     * @param key Preference key.
     * @param value Preference value.
     * @param preferences Shared preferences to store the value to.
     * @param <T> Value type.
     */
    public static <T extends java.io.Serializable> void setSerializable(String key, T value, SharedPreferences preferences) {
        if (value != null) {
            try {
                String preference = Serializer.serialize(value);
                preferences.edit()
                        .putString(key, preference)
                        .commit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to set preference '" + key + "'", e);
            }
        } else {
            preferences.edit()
                    .putString(key, null)
                    .commit();
        }
    }
}
