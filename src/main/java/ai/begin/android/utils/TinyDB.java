package ai.begin.android.utils;

import android.content.Context;

/**
 * Holds the app's Context for the library's storage; BeginWorker sets it before anything else.
 */
public class TinyDB {
    /**
     * Static and shared by every caller; null until set.
     */
    public static Context dbContext;
}
