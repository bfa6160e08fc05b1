package com.pelvavo.ishow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.ui.main.BottomTab;
import com.pelvavo.ishow.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): {@code mvn -q test -Dtest=StartDriver}. It starts the backend stand-in,
 * runs the app from its launcher activity, follows it to the main screen, prints which activity and tab
 * it reached and writes a screenshot of each screen it passes to target/start/. Not a test: the normal
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

    private final File dir = new File("target/start");
    private int screens;

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // A first install: no start tab chosen yet (Backend.start() gives the tests a returning user's choice).
        app.getSharedPreferences("pref_front_page_tab", Context.MODE_PRIVATE).edit().clear().commit();
        // The host's answer to the splash's permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        while (!(activity instanceof MainActivity)) {
            Activity current = activity;
            Intent[] next = new Intent[1];
            Backend.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next[0] = shadowOf(current).getNextStartedActivity();
                return next[0] != null;
            });
            screenshot(current);
            activity = launch(next[0]);
        }

        RecyclerView feed = activity.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // Time for the first video's cover to come from the stand-in.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        screenshot(activity);

        ViewGroup tabs = activity.findViewById(R.id.tabs_layout);
        int tab = BottomTab.Companion.getBottomTabIndex();
        TextView label = (TextView) ((ViewGroup) tabs.getChildAt(tab)).getChildAt(1);
        System.out.println("Reached " + activity.getClass().getName() + ", tab " + tab + " (" + label.getText()
                + "), home feed: " + feed.getAdapter().getItemCount() + " videos from " + System.getProperty("ishow.backend"));
        System.out.println("Screenshots: " + dir.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Started " + type.getName());
        return activity;
    }

    private void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
