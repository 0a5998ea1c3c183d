/*
 * Stand-in for the Play In-App Review client. The Play Store is an app on the device and is not
 * rebuilt here: a failed request, with its error code.
 */
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    /** The client's code for a device without the Play Store. */
    public static final int PLAY_STORE_NOT_FOUND = -1;

    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review request failed with error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
