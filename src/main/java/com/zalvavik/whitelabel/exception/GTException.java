/*
 * Takes its cause's message, so App.resolveException shows the underlying error's text.
 */
package com.zalvavik.whitelabel.exception;

/**
 * An exception of the app, for App.resolveException.
 */
public class GTException extends Exception {

    public GTException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    /**
     * An exception that is already a GTException is returned as is, so it is never wrapped twice.
     */
    public static GTException wrapException(Exception e) {
        return e instanceof GTException ? (GTException) e : new GTException(e);
    }
}
