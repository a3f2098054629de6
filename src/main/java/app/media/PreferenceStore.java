/*
 * Reads and writes single values and serialized lists in one private SharedPreferences file of the
 * application singleton. Scalar values go through the typed getter or putter picked by the value's
 * runtime type, while lists are stored as strings made by ObjectSerializer and decoded on read.
 * Writes use apply, so the in-memory values change at once and the disk write happens
 * asynchronously.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.miravio.removeunwantedobject.RemoveUnwantedApplication;

import java.io.IOException;
import java.util.ArrayList;

public final class PreferenceStore {
    public static ArrayList getStoredArrayList(String key) {
        RemoveUnwantedApplication application = RemoveUnwantedApplication.getInstance();
        // All accessors use the file named package name plus "_preferences" in private mode.
        SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        try {
            // A missing key falls back to a serialized empty list, so it decodes to an empty
            // ArrayList; decoding errors are printed and give null. A non-String value stored
            // under the key makes getString throw ClassCastException, which is not caught here.
            return (ArrayList) ObjectSerializer.deserialize(sharedPreferences.getString(key, ObjectSerializer.serialize(new ArrayList())));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The runtime type of defaultValue picks the getter and doubles as the default. Types other
     * than String, Integer, Float, Boolean and Long give "".
     */
    public static Object getPreferenceValue(Object defaultValue, String key) {
        RemoveUnwantedApplication application = RemoveUnwantedApplication.getInstance();
        SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, defaultValue.toString());
        }
        if (defaultValue instanceof Integer) {
            // A key stored with a different type makes the SharedPreferences getter throw
            // ClassCastException instead of returning the default.
            return Integer.valueOf(sharedPreferences.getInt(key, ((Integer) defaultValue).intValue()));
        }
        if (defaultValue instanceof Float) {
            return Float.valueOf(sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue()));
        }
        if (defaultValue instanceof Boolean) {
            return Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        }
        if (defaultValue instanceof Long) {
            return Long.valueOf(sharedPreferences.getLong(key, ((Long) defaultValue).longValue()));
        }
        return "";
    }

    public static void setPreferenceValue(Object value, String key) {
        RemoveUnwantedApplication application = RemoveUnwantedApplication.getInstance();
        SharedPreferences.Editor editor = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
        // Only String, Integer, Float and Boolean are written; a Long, a null or any other value
        // matches no branch, so the apply below commits no change.
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        }
        editor.apply();
    }
}
