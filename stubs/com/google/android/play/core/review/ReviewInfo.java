/*
 * Stand-in for the Play In-App Review client. The Play Store is an app on the device and is not
 * rebuilt here: what a successful request hands to the launch.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
