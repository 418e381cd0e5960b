package com.zalvavik.whitelabel.api.exception;

/**
 * A call to the server that could not be made or answered.
 */
public class APIException extends Exception {

    public APIException(String message) {
        super(message);
    }

    public APIException(String message, Throwable cause) {
        super(message, cause);
    }
}
