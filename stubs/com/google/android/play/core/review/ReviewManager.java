/*
 * Stand-in for the Play In-App Review client. The Play Store is an app on the device and is not
 * rebuilt here: a request fails unless the Play Store, com.android.vending, is installed.
 * The flow is a plain dialog; its task completes when the dialog closes and, like the real one,
 * says nothing of what the player chose.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return Tasks.forResult(new ReviewInfo());
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new ReviewException(ReviewException.PLAY_STORE_NOT_FOUND));
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> flow = new TaskCompletionSource<>();
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setPositiveButton("Submit", null)
                .setNegativeButton("Not now", null)
                .setOnDismissListener(d -> flow.setResult(null))
                .show();
        return flow.getTask();
    }
}
