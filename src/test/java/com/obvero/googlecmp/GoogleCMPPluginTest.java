/*
 * Walks the consent plug-in through one sequence split across four tests: init, a form closed
 * without a choice, a form answered with consent, then a show after consent. Each test reads only
 * what was sent to GoogleCMPCallback during its own run, while the plug-in's flags carry over. A
 * later test therefore relies on the state the one before it left behind.
 */
package com.obvero.googlecmp;

import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static com.unity3d.player.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plug-in's flags and the consent status are process-wide, so these tests run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleCMPPluginTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static List<String> formResults() {
        return sent("GoogleCMPCallback", "OnFormPresentationFinished");
    }

    private static AlertDialog showForm() {
        GoogleCMPPlugin.showCMPPopup();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void a_initRunsOneUpdate() {
        GoogleCMPPlugin.init(UnityPlayer.currentActivity);
        GoogleCMPPlugin.init(UnityPlayer.currentActivity);
        // init sends its request only once even when called twice, and the update counts as
        // finished only after the main looper runs.
        assertFalse(GoogleCMPPlugin.getRequestConsentInfoUpdateFinished());
        ShadowLooper.idleMainLooper();

        assertEquals(1, sent("GoogleCMPCallback", "OnRequestConsentInfoUpdateFinished").size());
        assertTrue(GoogleCMPPlugin.getRequestConsentInfoUpdateFinished());
        assertTrue(GoogleCMPPlugin.getConsentRequired());
    }

    @Test
    public void b_formClosedWithoutChoiceSendsEmpty() {
        // Cancelling closes the form without a choice, so an empty string is sent and consent is
        // still required.
        showForm().cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList(""), formResults());
        assertTrue(GoogleCMPPlugin.getConsentRequired());
    }

    @Test
    public void c_choiceSendsTheStoredTcString() {
        // The positive button answers the form with consent, so the stored TC string is sent and
        // consent is no longer required.
        showForm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("[stand-in-tcf:consented]", formResults().toString());
        assertFalse(GoogleCMPPlugin.getConsentRequired());
    }

    @Test
    public void d_noFormOnceConsentIsObtained() {
        // Consent was obtained in c, so showCMPPopup opens no form and sends no result.
        GoogleCMPPlugin.showCMPPopup();
        ShadowLooper.idleMainLooper();

        assertTrue(formResults().isEmpty());
    }
}
