/*
 * Checks the events that the interstitial and rewarded providers send to Unity as an ad loads,
 * shows, gets tapped and closes. It does this by parsing each MessageFromNative payload sent to
 * ObveroGoogleAdProviderCallbacks. events returns the payloads oldest first, names pulls out their
 * name fields, and tapAndClose presses the latest ad dialog's two buttons. Loads and shows answer
 * on the main looper, so each request and each show is idled before the next step or the
 * assertions.
 */
package com.obvero.googleadprovider;

import android.app.AlertDialog;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.unity3d.player.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {
    @Before
    public void setUp() {
        // A resumed activity is built before each test, ahead of any provider call.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Only payloads for this game object and method are kept. Each one is a Message.toJson
        // string, so fields left null are absent from the parsed object.
        for (String json : sent("ObveroGoogleAdProviderCallbacks", "MessageFromNative")) {
            events.add(new JSONObject(json));
        }
        return events;
    }

    private static List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) {
            names.add(event.getString("name"));
        }
        return names;
    }

    /** Taps the ad shown last, then closes it. */
    private static void tapAndClose() {
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The ad must still be showing after a tap, because the positive button's listener is
        // replaced after show and no longer dismisses the dialog.
        assertTrue(ad.isShowing());
        // Close dismisses the dialog, and the dismissal reports the ad as hidden.
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        GoogleInterstitialAdProvider provider = GoogleInterstitialAdProvider.getInstance();
        provider.requestInterstitial("interstitial-unit", 2.5f);
        ShadowLooper.idleMainLooper();
        provider.showInterstitial("level_end");
        ShadowLooper.idleMainLooper();
        tapAndClose();

        // The order follows FullScreenAd.show: the paid event fires during show, the click comes
        // from the positive button, and the hidden event comes from Close.
        assertEquals("[OnInterstitialLoadedEvent, OnInterstitialAdRevenuePaidEvent, OnInterstitialAdClickedEvent, OnInterstitialAdHiddenEvent]",
                names().toString());
        JSONObject loaded = events().get(0);
        assertEquals("interstitial-unit", loaded.getString("adUnitId"));
        assertFalse(loaded.getString("creativeId").isEmpty());
        // The floor of 2.5 is a CPM, so the load's estimate per impression is 2.5 / 1000 = 0.0025.
        assertEquals(0.0025, loaded.getDouble("revenue"), 1e-9);
    }

    @Test
    public void rewardedLoadsShowsAndRewards() throws Exception {
        GoogleRewardedVideoAdProvider provider = GoogleRewardedVideoAdProvider.getInstance();
        provider.requestRewardedVideo("rewarded-unit", 1f);
        ShadowLooper.idleMainLooper();
        provider.showRewardedVideo("extra_life");
        ShadowLooper.idleMainLooper();
        tapAndClose();

        // The reward comes before hidden because show runs its onClose callback inside the Close
        // handler, ahead of the dismissal report.
        assertEquals("[OnRewardedAdLoadedEvent, OnRewardedAdRevenuePaidEvent, OnRewardedAdClickedEvent, OnRewardedAdReceivedRewardEvent, OnRewardedAdHiddenEvent]",
                names().toString());
        // The hidden event, at index 4, still carries the ad unit id.
        assertEquals("rewarded-unit", events().get(4).getString("adUnitId"));
    }

    @Test
    public void blankUnitFailsToLoadWithTheErrorMessage() throws Exception {
        // A unit id that trims to empty fails in load with a message containing "blank".
        GoogleRewardedVideoAdProvider.getInstance().requestRewardedVideo(" ", 1f);
        ShadowLooper.idleMainLooper();

        JSONObject failed = events().get(0);
        assertEquals("OnRewardedAdLoadFailedEvent", failed.getString("name"));
        assertTrue(failed.getString("errorMessage").contains("blank"));
        // The failure sets no revenue, so that field stays null and toJson leaves it out.
        assertFalse(failed.has("revenue"));
    }

    @Test
    public void anAdShowsOnce() throws Exception {
        GoogleInterstitialAdProvider provider = GoogleInterstitialAdProvider.getInstance();
        provider.requestInterstitial("interstitial-unit", 1f);
        ShadowLooper.idleMainLooper();
        provider.showInterstitial("first");
        ShadowLooper.idleMainLooper();
        tapAndClose();
        // The second show of the same loaded ad finds the shown flag already set and reports a
        // display failure instead of opening a dialog.
        provider.showInterstitial("second");
        ShadowLooper.idleMainLooper();

        List<String> names = names();
        assertEquals("OnInterstitialAdDisplayFailedEvent", names.get(names.size() - 1));
    }

    @Test
    public void revenueIsTheFloorEstimateThenThePaidValue() throws Exception {
        GoogleRewardedVideoAdProvider provider = GoogleRewardedVideoAdProvider.getInstance();
        // The request carries the floor as whole hundredths: 2.519 goes as 251.
        provider.requestRewardedVideo("rewarded-unit", 2.519f);
        ShadowLooper.idleMainLooper();
        provider.showRewardedVideo("extra_life");
        ShadowLooper.idleMainLooper();

        List<JSONObject> events = events();
        // The load reports the floor per impression: 2.519 / 1000 = 0.002519.
        assertEquals(0.002519, events.get(0).getDouble("revenue"), 1e-9);
        // The paid event carries 251 x 10 = 2510 micros, which is 0.00251, so the hundredths that
        // were cut off are lost here.
        assertEquals(0.00251, events.get(1).getDouble("revenue"), 1e-9);
    }
}
