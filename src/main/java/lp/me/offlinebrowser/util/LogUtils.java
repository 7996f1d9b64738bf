package lp.me.offlinebrowser.util;

import android.util.Log;

public class LogUtils {

    /**
     * Debug log tagged with the simple name of the class that logs.
     */
    public static void d(Class<?> clazz, String message) {
        Log.d(clazz.getSimpleName(), message);
    }
}
