package com.pelvavo.ishow.ui.shot;

import com.pelvavo.ishow.repository.manager.Result;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.WorkVideoRequest;
import com.pelvavo.ishow.repository.network.response.UserVideosResponse;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.ui.main.BottomTab;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.shot.edit.EditFragment;
import com.pelvavo.ishow.ui.user.UserFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper for the shooting flow: opens it as the app does, and puts a video on the device. */
public final class Shot {

    /** Logs U2 in, opens the main screen, taps the shoot button of the "my" tab and opens what it starts. */
    public static ShotActivity openFromMyTab() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        ((BottomTab) main.findViewById(R.id.tab_frag_main)).select(BottomTab.TAB_MY);
        idle(0);
        for (Fragment f : Screens.tabs(main).getFragments()) {
            View shoot = f instanceof UserFragment && f.getView() != null ? f.getView().findViewById(R.id.iv_shot) : null;
            if (shoot != null && shoot.getVisibility() == View.VISIBLE) {
                shoot.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShotActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** U2 logged in, with the permissions the shooting flow asks for. */
    public static void logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Backend.logIn("13800000002");
    }

    private static final List<ActivityController<ShotActivity>> opened = new ArrayList<>();

    public static ShotActivity open(Intent intent) {
        ActivityController<ShotActivity> controller = Robolectric.buildActivity(ShotActivity.class, intent).setup();
        opened.add(controller);
        idle(0);
        return controller.get();
    }

    /** Call after each test: closes the flows opened, which releases the editor and the recorder they share. */
    public static void closeAll() {
        for (ActivityController<ShotActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Runs the main looper, moving the clock on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A video of durationMs in the device's camera folder, listed by the media store. The file is an
     * MP4 header (ftyp, moov with mvhd) as a camera writes it first.
     */
    public static File deviceVideo(String name, long durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ByteBuffer b = ByteBuffer.allocate(136);
        b.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs).putInt(0x00010000).putShort((short) 0x0100);
        Files.write(file.toPath(), b.array());
        if (MediaProvider.app != RuntimeEnvironment.getApplication()) {
            MediaProvider.app = RuntimeEnvironment.getApplication();
            MediaProvider.videos.clear();
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
        // as the media scanner lists it
        MediaProvider.videos.add(new Object[]{MediaProvider.videos.size() + 1, file.getPath(), name, durationMs});
        return file;
    }

    /** The device's media store: the videos the scanner found (_id, _data, _display_name, duration). */
    public static class MediaProvider extends ContentProvider {
        static final List<Object[]> videos = new ArrayList<>();
        static Object app;
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] video : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : new ArrayList<Object[]>()) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = video[COLUMNS.indexOf(projection[c])];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** On the upload page: picks the first video of the grid and goes on to the edit screen. */
    public static EditFragment pickFirstVideo(ShotActivity shot) {
        RecyclerView grid = shot.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shot.findViewById(R.id.tv_ok).performClick();
        return waitForEdit(shot);
    }

    public static EditFragment waitForEdit(ShotActivity shot) {
        Backend.waitFor(() -> current(shot) instanceof EditFragment);
        return (EditFragment) current(shot);
    }

    /** The shown fragment of the flow. */
    public static Fragment current(ShotActivity shot) {
        for (Fragment f : shot.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.shot_container) {
                return f;
            }
        }
        return null;
    }

    /** On the publish screen: gives the description and publishes; returns the work published with it. */
    public static VideoBean publish(ShotActivity shot, String desc) {
        View publish = current(shot).requireView();
        ((EditText) publish.findViewById(R.id.et_desc)).setText(desc);
        publish.findViewById(R.id.btn_publish).performClick();
        Backend.waitFor(shot::isFinishing);
        VideoBean published = null;
        for (VideoBean v : myWorks()) {
            if (desc.equals(v.getTitle())) published = v;
        }
        return published;
    }

    /** U2's works, as the works tab of the user page asks for them. */
    public static List<VideoBean> myWorks() {
        Result<UserVideosResponse> got = new Result<>();
        RemoteRepository.getInstance().workVideos(new WorkVideoRequest(LoginManager.Companion.getInstance().getUserIdCode(), null, "1"), got);
        return got.ok().getData().getList();
    }
}
