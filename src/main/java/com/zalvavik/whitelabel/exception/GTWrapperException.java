package com.zalvavik.whitelabel.exception;

import android.util.Log;

import com.zalvavik.whitelabel.component.App;

/**
 * Wraps an exception to be reported: each step makes it known in one more way, report() hands it
 * on to the crash reporter.
 */
public class GTWrapperException extends Exception {

    private static final String TAG = "GTWrapperException";

    private GTWrapperException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public static GTWrapperException wrapException(Exception e) {
        return new GTWrapperException(e);
    }

    /** Logs the stack trace. */
    public GTWrapperException showDetail() {
        Log.d(TAG, getMessage(), this);
        return this;
    }

    /** Tells the user. */
    public GTWrapperException surface() {
        App.toastMsg(getMessage());
        return this;
    }

    /** Logs it as an error. */
    public GTWrapperException makeNoise() {
        Log.e(TAG, getMessage());
        return this;
    }

    public Throwable report() {
        return this;
    }
}
