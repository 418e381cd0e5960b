package com.zalvavik.whitelabel.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.zalvavik.whitelabel.component.App;

/**
 * Log Utility
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs the message of a method; a debuggable build also shows it as a toast.
     */
    public static void logAndToast(String tag, String method, String msg) {
        log(tag, method + ": " + msg);
        if ((App.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            App.toastMsg(msg);
        }
    }
}
