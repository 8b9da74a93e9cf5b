/*
 * Stand-in for the Supersonic SDK's SupersonicError: an error code and message.
 */
package com.supersonic.mediationsdk.logger;

/**
 * Holds a fixed error code and message, shown by toString.
 */
public class SupersonicError {
    public static final int ERROR_CODE_GENERIC = 510;

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
