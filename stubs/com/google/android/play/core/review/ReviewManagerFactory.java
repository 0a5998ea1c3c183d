/*
 * Stand-in for the Play In-App Review client. The Play Store is an app on the device and is not
 * rebuilt here: makes the review manager.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}
