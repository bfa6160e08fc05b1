/*
 * Runs the photo wall screen under Robolectric against the test backend. setUp grants storage
 * permission and puts two pictures in the fake picture store; the test then adds both to the wall,
 * views them, recreates the screen with the viewer open, and deletes one. dialog waits for a
 * dialog fragment by tag and returns its view. photos asks the repository directly for the
 * server's list, so the counts on screen can be compared with it.
 */
package com.pelvavo.ishow.ui.user;

import com.pelvavo.ishow.repository.manager.Result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.Repo;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.photowall.PhotoManageListResponse;
import com.pelvavo.ishow.ui.user.photowall.PhotoWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;


@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

    @Before
    public void setUp() {
        Backend.start();
        // Storage permission is granted before any screen reads the picture store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the fake store with picture0.png and picture1.png, which the loop in the test
        // then changes.
        Pictures.put(2);
    }

    /** My photo wall: add two pictures (signature, COS upload, add_user_image), view them, delete one. */
    @Test
    public void addViewAndDeletePhotos() throws Exception {
        String me = Backend.logIn("13800000105").getUserIdCode();
        // pictures whose MD5 starts with zeros (00c9ca5d...): the upload key keeps all 32 digits
        for (int i = 0; i < 2; i++) {
            // Appends the same bytes to both copies, which fixes their content; the expected
            // upload key checked below depends on that content.
            Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picture" + i + ".png").toPath(),
                    "96".getBytes(), StandardOpenOption.APPEND);
        }
        // The wall is opened for this user's own id code, as an intent extra.
        Intent intent = new Intent().putExtra("userIdCode", me).putExtra("nickname", "me");
        ActivityController<PhotoWallActivity> screen = Robolectric.buildActivity(PhotoWallActivity.class, intent).setup();
        PhotoWallActivity wall = screen.get();
        View page = wall.getWindow().getDecorView();
        // With no photos yet, the wall shows its error view; once that view is visible, the first
        // load has answered.
        Backend.waitFor(() -> page.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);

        wall.findViewById(R.id.tv_take_photo).performClick();
        View add = dialog(wall, "photo_wall_manage");
        RecyclerView pictures = add.findViewById(R.id.rv_photo_add);
        // The add dialog lists the two pictures from the fake store.
        Backend.waitFor(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).findViewById(R.id.cl_check).performClick();
        pictures.getChildAt(1).findViewById(R.id.cl_check).performClick();
        // Selecting both in order gives the second picture the number 2.
        assertEquals("2", UserFragmentTest.text(pictures.getChildAt(1), R.id.tv_check));
        add.findViewById(R.id.tv_ok).performClick();
        // The photo count becomes 2 only after both uploads and the add request are done.
        Backend.waitFor(() -> "2".equals(UserFragmentTest.text(page, R.id.tv_photo_num)));
        assertEquals(View.GONE, page.findViewById(R.id.tv_error).getVisibility());
        PhotoManageListResponse.DataBean photos = photos(me);
        assertEquals(2, photos.getTotal());
        // The first photo's url ends with the bucket path, then the user id code, then the
        // 32-digit key.
        assertTrue(photos.getList().get(0).getBigImageUrl().endsWith("/cos/ishow-images/photowall/" + me + "00c9ca5d0cd17916a190deb078ee4b03.png"));

        // The first row of the photo list holds a nested list of the images.
        RecyclerView images = ((RecyclerView) wall.findViewById(R.id.rv_photos)).getChildAt(0).findViewById(R.id.rv_images);
        Backend.waitFor(() -> images.getChildCount() == 2);
        images.getChildAt(1).findViewById(R.id.iv_image).performClick();
        // Tapping the second image opens the viewer dialog tagged "image_list_Frag".
        dialog(wall, "image_list_Frag");
        // The system recreates the screen with the viewer open: it comes back on the same photos.
        screen.recreate();
        PhotoWallActivity again = screen.get();
        // After recreation the viewer is found again on the new activity, still holding both
        // photos.
        RecyclerView viewer = dialog(again, "image_list_Frag").findViewById(R.id.rv_image_list);
        assertEquals(2, viewer.getAdapter().getItemCount());
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("image_list_Frag")).dismiss();

        again.findViewById(R.id.tv_manage).performClick();
        // The manage dialog is looked up under the same tag as the add dialog.
        View manage = dialog(again, "photo_wall_manage");
        RecyclerView mine = manage.findViewById(R.id.rv_photo_manage);
        Backend.waitFor(() -> mine.getChildCount() == 2);
        mine.getChildAt(0).findViewById(R.id.iv_photo_manage_item).performClick();
        // Selecting one photo puts the selection count, 1, into the delete button's label.
        assertEquals("删除  (1)", UserFragmentTest.text(manage, R.id.tv_ok));
        manage.findViewById(R.id.tv_ok).performClick();
        // The count on the recreated screen drops to 1 once the delete request has answered.
        Backend.waitFor(() -> "1".equals(UserFragmentTest.text(again.getWindow().getDecorView(), R.id.tv_photo_num)));
        // The server's total agrees with the count on screen.
        assertEquals(1, photos(me).getTotal());
    }

    static View dialog(PhotoWallActivity activity, String tag) {
        // The dialog fragment is added after the click, so the lookup by tag waits until it
        // exists.
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    static PhotoManageListResponse.DataBean photos(String userIdCode) {
        Result<PhotoManageListResponse> got = new Result<>();
        // Calls the repository straight, outside any screen, and uses the same Result pattern as
        // Fetch.of to return the answer.
        Repo.Companion.getInstance().photoManageList(new BaseUserRequest(userIdCode, "1"), got);
        return got.ok().getData();
    }
}
