package com.amap.api.services.core;

/** Stand-in for AMap search's failure, with the error code the callers report. */
public class AMapException extends Exception {
    private final int errorCode;

    public AMapException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
