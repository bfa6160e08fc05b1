/*
 * Tests the version check MainActivity runs when it starts. BackendServer.setVersion sets the
 * version the backend advertises, and startApp builds the main screen, polling for an
 * UpgradeActivity intent. Each test then checks the upgrade screen's text, its download or market
 * link, and how it may be closed. The second argument to setVersion is 1 only in the
 * forced-upgrade test. tearDown puts 1.0.0 and 0 back after each test.
 */
package com.pelvavo.ishow.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        BackendServer.setVersion("1.0.0", 0);
    }

    /** Starts the main screen and returns the upgrade screen its version check opens, or null after 2 s. */
    private static UpgradeActivity startApp() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 100 rounds, each running the main looper and then sleeping 20 ms of real time,
        // give the version check about 2 s to answer from its own thread. Started intents for
        // other activities are taken off the queue and ignored.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && UpgradeActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void newerVersionOpensUpgradeScreenThatLinksTheDownloadAndSameVersionDoesNot() throws Exception {
        // With the backend advertising 1.0.0, no upgrade screen opens in the 2 s window.
        assertNull(startApp());

        BackendServer.setVersion("1.0.10", 0);
        UpgradeActivity upgrade = startApp();
        // The title carries the advertised version, and the description is the text the backend
        // supplies for it.
        assertEquals("发现新版本1.0.10", ((TextView) upgrade.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("首个版本", ((TextView) upgrade.findViewById(R.id.tv_desc)).getText().toString());
        upgrade.findViewById(R.id.tv_upgrade).performClick();
        // Without a store channel, upgrading starts an ACTION_VIEW intent for the apk file on the
        // backend.
        Intent download = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(System.getProperty("ishow.backend") + "/files/seed/ishow.apk", download.getDataString());
        // When not forced, the close icon shows and closing finishes the screen.
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.iv_close).getVisibility());
        upgrade.findViewById(R.id.iv_close).performClick();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void forcedUpgradeLeavesOnlyByExitingAndStoreChannelsOpenTheMarket() throws Exception {
        BackendServer.setVersion("2.0", 1);
        UpgradeActivity upgrade = startApp();
        // When forced, the close icon is INVISIBLE. A first back press only shows the
        // press-again-to-exit toast and keeps the screen, and a second one finishes it.
        assertEquals(View.INVISIBLE, upgrade.findViewById(R.id.iv_close).getVisibility());
        upgrade.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(upgrade.isFinishing());

        String pkg = upgrade.getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi");
        upgrade.findViewById(R.id.tv_upgrade).performClick();
        assertEquals("market://details?id=" + pkg, shadowOf(upgrade).getNextStartedActivity().getDataString());

        upgrade.onBackPressed();
        assertTrue(upgrade.isFinishing());
    }
}
