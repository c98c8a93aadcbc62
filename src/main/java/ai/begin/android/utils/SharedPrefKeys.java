/*
 * Holds string constants used as keys for the app id, secret key, URL and instruction id.
 */
package ai.begin.android.utils;

public class SharedPrefKeys {

    public static String APP_ID = "begin_app_id";
    public static String APP_SECRET_KEY = "begin_app_secret_key";
    public static String APP_URL = "begin_app_url";
    public static String ISTRUCTION_ID = "begin_instruction_id";

}
