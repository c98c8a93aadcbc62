package ai.begin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the library's values in the app's default SharedPreferences, under the keys of
 * SharedPrefKeys. Getters give "" when nothing is stored.
 */
public class SharedPrefUtils {

    static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes before returning, so a worker built right after reads the new value; its
     * result is ignored.
     */
    static void setString(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getAppId(Context context) {
        return getPreferences(context).getString(SharedPrefKeys.APP_ID, "");
    }

    public static void setAppId(String appId, Context context) {
        setString(SharedPrefKeys.APP_ID, appId, context);
    }

    public static void setSecretKey(String secretKey, Context context) {
        setString(SharedPrefKeys.APP_SECRET_KEY, secretKey, context);
    }

    /**
     * Stays "" until a learn run stores the id of the fetched set, as "set-7" in the tests.
     */
    public static String getInstructionId(Context context) {
        return getPreferences(context).getString(SharedPrefKeys.ISTRUCTION_ID, "");
    }

    public static void setInstructionId(String instructionId, Context context) {
        setString(SharedPrefKeys.ISTRUCTION_ID, instructionId, context);
    }

    /**
     * The server's base URL, or defaultUrl when none has been set.
     */
    public static String getAppUrl(Context context, String defaultUrl) {
        // defaultUrl applies only while no value is stored under the key.
        return getPreferences(context).getString(SharedPrefKeys.APP_URL, defaultUrl);
    }

    public static void setAppUrl(String appUrl, Context context) {
        setString(SharedPrefKeys.APP_URL, appUrl, context);
    }
}
