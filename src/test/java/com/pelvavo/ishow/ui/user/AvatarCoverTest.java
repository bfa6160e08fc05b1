/*
 * Tests changing the signed-in user's avatar and cover from the profile tab, and a file chooser
 * that reloads while it is scrolled. The avatar path runs from the image viewer through the
 * picture chooser and a CropImageActivity, whose result is passed back to the main screen by hand.
 * The upload is then checked through Fetch.user. The dialog helper waits for a DialogFragment by
 * tag and returns its view, and choosePicture uses it to pick the first row of the chooser.
 * CollectTest also calls dialog.
 */
package com.pelvavo.ishow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.common.ThreadManager;
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.util.DialogUtil;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class AvatarCoverTest {

    @Before
    public void setUp() {
        Backend.start();
        Pictures.put(2);
    }

    /** My avatar: viewer -> change -> picture chooser -> crop -> upload -> profile; the cover through its dialog. */
    @Test
    public void changeAvatarAndCover() {
        // Tab index 4, the fifth child of the tab layout, is the profile page. The test waits for
        // its tab strip to have two children before using it.
        String me = Backend.logIn("13800000103").getUserIdCode();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        View page = UserFragmentTest.myTab(main).requireView();
        Backend.waitFor(() -> ((ViewGroup) page.findViewById(R.id.user_tab)).getChildCount() == 2);

        // Granting storage permission lets the chooser open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.iv_avatar).performClick();
        View viewer = dialog(main, "image_frag");
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.cl_change).getVisibility());
        viewer.findViewById(R.id.cl_change).performClick();
        choosePicture(main);
        // The chosen picture leads to a crop screen started for result. The test pauses main, runs
        // the cropper through setup, pause, stop and destroy, and hands its result code and intent
        // to main with receiveResult before resuming. The upload is asynchronous, so the avatar's
        // storage key is polled.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        mainScreen.pause();
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        cropper.pause().stop().destroy();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        mainScreen.resume();
        Backend.waitFor(() -> Fetch.user(me).getAvatarCosKey() != null);
        // The stored avatar URL must end with /files/ followed by that key.
        assertTrue(Fetch.user(me).getAvatar().endsWith("/files/" + Fetch.user(me).getAvatarCosKey()));

        // The cover dialog is opened directly through DialogUtil. After the picture is picked, no
        // crop result is fed back, and the test only waits for the profile to have a front cover.
        DialogUtil.INSTANCE.showChangeCoverDialog(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_change_cover).performClick();
        choosePicture(main);
        Backend.waitFor(() -> Fetch.user(me).getFrontCover() != null);

        // a new page shows the stored cover
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) again.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        // A fresh main screen loads the cover image asynchronously, so the test waits for a
        // drawable rather than checking at once.
        ImageView cover = UserFragmentTest.myTab(again).requireView().findViewById(R.id.iv_bg);
        Backend.waitFor(() -> cover.getDrawable() != null);
    }

    /** Back in the file chooser after pictures were deleted: a scroll before the new list is shown finds the rows it laid out. */
    @Test
    public void chooserScrolledWhileItReloads() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Makes 28 copies of picture0.png, named picture2 to picture29, and registers each in
        // MediaStore. The chooser must then list 30 items before the test goes on.
        for (int i = 2; i < 30; i++) {
            Files.copy(new File(dir, "picture0.png").toPath(), new File(dir, "picture" + i + ".png").toPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, new File(dir, "picture" + i + ".png").getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        FileChooseFragment.Companion.show(mainScreen.get(), FileChooseFragment.Companion.getFROM_USER_AVATAR(), 1);
        RecyclerView files = dialog(mainScreen.get(), "video_choose").findViewById(R.id.rv_videos);
        Backend.waitFor(() -> files.getChildCount() > 0 && files.getAdapter().getItemCount() == 30);

        // ten are deleted while the app is away; back in it, the chooser lists them again on the file thread
        for (int i = 20; i < 30; i++) new File(dir, "picture" + i + ".png").delete();
        // A task posted to the file thread blocks it on a zero-permit semaphore, so the reload
        // that resume queues waits behind it. Releasing it and then awaiting a latch posted after
        // the reload means the reload has run, because the handler runs tasks in order.
        Semaphore fileThread = new Semaphore(0);
        ThreadManager.getFileThreadHandler().post(fileThread::acquireUninterruptibly);
        mainScreen.pause().stop().start().resume();
        fileThread.release();
        CountDownLatch listed = new CountDownLatch(1);
        ThreadManager.getFileThreadHandler().post(listed::countDown);
        listed.await();
        // The main looper has not run since the reload, so this scroll past the end happens while
        // the list still holds 30 items. The adapter is then expected to settle at the 20 files
        // left.
        files.scrollBy(0, 100000);
        Backend.waitFor(() -> files.getAdapter().getItemCount() == 20);
    }

    static View dialog(MainActivity main, String tag) {
        // Polls until the fragment manager knows the tag. requireView throws if the dialog has no
        // view yet.
        Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** Picks the first picture in the file chooser dialog. */
    static void choosePicture(MainActivity main) {
        View chooser = dialog(main, "video_choose");
        RecyclerView files = chooser.findViewById(R.id.rv_videos);
        // Rows are laid out asynchronously. Clicking child 0 selects the first row, and the
        // dialog's OK button confirms it.
        Backend.waitFor(() -> files.getChildCount() > 0);
        files.getChildAt(0).performClick();
        chooser.findViewById(R.id.btn_ok).performClick();
    }
}
