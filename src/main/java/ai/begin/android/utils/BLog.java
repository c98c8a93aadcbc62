package ai.begin.android.utils;

import android.util.Log;

/**
 * Info messages always reach logcat, but debug messages are dropped because both d overloads have
 * empty bodies.
 */
public class BLog {

    // Debug logging is disabled.
    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message){
        Log.i(tag, message);
    }

    // Debug logging is disabled.
    public static void d(String message){
    }

    public static void i(String message){
        Log.i("Begin", message);
    }

}
