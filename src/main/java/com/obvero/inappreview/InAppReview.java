/*
 * Starts the Play in-app review flow for the current Unity activity in two asynchronous stages.
 * requestReviewFlow obtains a ReviewInfo, and only when that succeeds is the ReviewInfo passed to
 * launchReviewFlow. Both outcomes are only logged under the shared tag, and nothing is reported
 * back to the caller or to Unity.
 */
package com.obvero.inappreview;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class InAppReview {
    private static final String TAG = "[TDSSDK]";

    public void RequestReview() {
        // Each call creates a new manager and requests a new ReviewInfo, because nothing is cached
        // between calls.
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.i(TAG, "ReviewManager.requestReviewFlow() success");

                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The launch runs inside the first task's listener, so it is never attempted
                // without a ReviewInfo from a successful request.
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);

                flow.addOnCompleteListener(flowTask -> {
                    if (flowTask.isSuccessful()) {
                        Log.i(TAG, "ReviewManager.launchReviewFlow() success");
                    } else {
                        Log.i(TAG, "ReviewManager.launchReviewFlow() failed with exception " + flowTask.getException());
                    }
                });

            } else {
                Log.i(TAG, "ReviewManager.requestReviewFlow() failed with error code " + ((ReviewException)task.getException()).getErrorCode());
            }
        });

    }
}
