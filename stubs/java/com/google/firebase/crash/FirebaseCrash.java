// Stand-in for the crash reporting SDK's FirebaseCrash (discontinued, not served as a jar Maven
// can use): logs and reports go to the device log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
