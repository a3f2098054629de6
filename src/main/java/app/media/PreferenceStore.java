package app.media;

import android.content.SharedPreferences;

import com.miravio.removeunwantedobject.RemoveUnwantedApplication;

import java.io.IOException;
import java.util.ArrayList;

public final class PreferenceStore {
    /**
     * A missing key falls back to a serialized empty list, so an unset key gives an empty list.
     * Decode or class errors give null.
     */
    public static ArrayList getStoredArrayList(String str) {
        RemoveUnwantedApplication application = RemoveUnwantedApplication.getInstance();
        // All accessors use the file named package name plus "_preferences" in private mode (0).
        SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName() + "_preferences", 0);
        try {
            return (ArrayList) ObjectSerializer.deserialize(sharedPreferences.getString(str, ObjectSerializer.serialize(new ArrayList())));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * The runtime type of obj picks the getter and doubles as the default. Types other than
     * String, Integer, Float, Boolean and Long give "".
     */
    public static Object getPreferenceValue(Object obj, String str) {
        RemoveUnwantedApplication application = RemoveUnwantedApplication.getInstance();
        SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName() + "_preferences", 0);
        if (obj instanceof String) {
            return sharedPreferences.getString(str, obj.toString());
        }
        if (obj instanceof Integer) {
            return Integer.valueOf(sharedPreferences.getInt(str, ((Integer) obj).intValue()));
        }
        if (obj instanceof Float) {
            return Float.valueOf(sharedPreferences.getFloat(str, ((Float) obj).floatValue()));
        }
        if (obj instanceof Boolean) {
            return Boolean.valueOf(sharedPreferences.getBoolean(str, ((Boolean) obj).booleanValue()));
        }
        if (obj instanceof Long) {
            return Long.valueOf(sharedPreferences.getLong(str, ((Long) obj).longValue()));
        }
        return "";
    }

    /**
     * Arguments are value first, key second. apply() writes in the background without blocking.
     */
    public static void setPreferenceValue(Object obj, String str) {
        RemoveUnwantedApplication application = RemoveUnwantedApplication.getInstance();
        SharedPreferences.Editor edit = application.getSharedPreferences(application.getPackageName() + "_preferences", 0).edit();
        if (obj instanceof String) {
            edit.putString(str, obj.toString());
        } else if (obj instanceof Integer) {
            edit.putInt(str, ((Integer) obj).intValue());
        } else if (obj instanceof Float) {
            edit.putFloat(str, ((Float) obj).floatValue());
        } else if (obj instanceof Boolean) {
            edit.putBoolean(str, ((Boolean) obj).booleanValue());
        }
        edit.apply();
    }
}
