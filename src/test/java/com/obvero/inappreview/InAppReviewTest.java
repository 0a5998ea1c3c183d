/*
 * Checks the review plug-in's log lines under "[TDSSDK]" on a device with and without the Play
 * Store; logged returns their messages in order. With the store, the request succeeds and a dialog
 * appears whose positive button launches the flow. Without it, the request fails and no dialog is
 * shown.
 */
package com.obvero.inappreview;

import android.app.AlertDialog;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.unity3d.player.UnityMessages.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[TDSSDK]")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void reviewFlowIsLaunched() {
        // The Play Store package must be present for the review request to succeed.
        installApp("com.android.vending");
        new InAppReview().RequestReview();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("[ReviewManager.requestReviewFlow() success, ReviewManager.launchReviewFlow() success]", logged().toString());
    }

    @Test
    public void noPlayStoreLogsTheFailureAndLaunchesNothing() {
        new InAppReview().RequestReview();
        ShadowLooper.idleMainLooper();

        assertEquals("[ReviewManager.requestReviewFlow() failed with error code -1]", logged().toString());
        // A failed request launches nothing, so no dialog exists in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
