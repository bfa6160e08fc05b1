/*
 * Tests the splash screen when an ad is already cached. The ad counts down on the skip label and
 * does not restart after the app leaves and returns. A tap or a skip opens MainActivity, passing
 * the ad link on as openUrl, which MainActivity opens in WebViewActivity. cacheAd fills the
 * AdHelper cache through a fetch first. statsSince reads only the ad stats the backend server
 * recorded after a count taken before the screen was built, so stats from earlier starts are not
 * counted. The second test leaves permissions ungranted, answers the request with denials and
 * presses back while the ad runs.
 */
package com.pelvavo.ishow.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The first test grants these up front so the splash has nothing to request. The second leaves
     * them ungranted and answers the request with three denials, one per entry here.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The ad an earlier start cached (a first start fetches it for the next one). */
    private static SplashAdResponse.SplashAdBean cacheAd() {
        // The fetch completes on another thread, so the cache is polled until it is filled before
        // its data is read.
        AdHelper.Companion.getInstance().fetchSplashAd();
        Backend.waitFor(() -> AdHelper.Companion.getInstance().getCachedAd() != null);
        return AdHelper.Companion.getInstance().getCachedAd().getData();
    }

    private static void idle(long millis) {
        // idleFor runs every main-looper task due within the span and moves the clock on, which is
        // what drives the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The stats the stand-in received after the first `from`, once it has at least `count`. */
    private static List<JsonObject> statsSince(int from, int count) {
        // Waits until at least from + count stats exist, then copies everything after the first
        // from. The result may hold more than count: with from 5, count 2 and 8 stats recorded, it
        // holds 3.
        Backend.waitFor(() -> BackendServer.adStats().size() >= from + count);
        List<JsonObject> all = BackendServer.adStats();
        return new ArrayList<>(all.subList(from, all.size()));
    }

    @Test
    public void cachedAdCountsDownAndATapOpensMainWithItsLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashAdResponse.SplashAdBean ad = cacheAd();
        int statsBefore = BackendServer.adStats().size();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        TextView skip = splash.findViewById(R.id.tv_skip);
        // The label starts at 3 seconds and shows 2 after one idled second.
        assertEquals("跳过 3秒", skip.getText().toString());
        idle(1000);
        assertEquals("跳过 2秒", skip.getText().toString());
        // Leaving the app and coming back does not start the ad again.
        controller.pause().stop().restart().start().resume();
        assertEquals("跳过 2秒", skip.getText().toString());

        splash.findViewById(R.id.iv_ad).performClick();
        // The tap alone is followed by a 3 s idle so the move to the main screen can happen. The
        // second getNextStartedActivity returning null shows that only one activity was started.
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ad.getLinkUrl(), next.getStringExtra("openUrl"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // One exposure (type 1, one second seen) and one click (type 2), sent in either order.
        List<JsonObject> stats = statsSince(statsBefore, 2);
        // Sorting by the type string puts the exposure "1" before the click "2" whichever was sent
        // first. The duration of 1 matches the single second idled before the tap.
        stats.sort(Comparator.comparing(stat -> stat.get("type").getAsString()));
        assertEquals(2, stats.size());
        assertEquals("1", stats.get(0).get("type").getAsString());
        assertEquals("1", stats.get(0).get("duration").getAsString());
        assertEquals("2", stats.get(1).get("type").getAsString());
        assertEquals("SP1", stats.get(0).get("adIdCode").getAsString());
        assertEquals("SP1", stats.get(1).get("adIdCode").getAsString());

        // A main screen built from the splash intent reads openUrl and at once starts
        // WebViewActivity with that link as its url extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ad.getLinkUrl(), web.getStringExtra("url"));
    }

    @Test
    public void permissionAnswerLeadsOnWhateverItIsAndBackIsIgnored() {
        cacheAd();
        int statsBefore = BackendServer.adStats().size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing granted, the screen has requested the permissions within 5 s of idling.
        // Robolectric records that request as a started activity with the REQUEST_PERMISSIONS
        // action, and its request code is 4.
        idle(5000);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        // The result is delivered directly with all three denied. The back press right after must
        // leave the activity running.
        splash.onRequestPermissionsResult(4, PERMISSIONS, denied);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        idle(1000);
        // One second after the denial the skip label is tapped. Because the ad was never tapped,
        // MainActivity gets no openUrl, and only one exposure stat is sent, carrying duration 1.
        splash.findViewById(R.id.tv_skip).performClick();
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("openUrl"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        List<JsonObject> stats = statsSince(statsBefore, 1);
        assertEquals("1", stats.get(0).get("type").getAsString());
        assertEquals("1", stats.get(0).get("duration").getAsString());
    }
}
