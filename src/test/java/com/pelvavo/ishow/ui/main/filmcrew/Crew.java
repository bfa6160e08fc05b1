package com.pelvavo.ishow.ui.main.filmcrew;

import com.pelvavo.ishow.repository.manager.Result;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.devilist.recyclerwheelpicker.dialog.WheelPicker;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.Repo;
import com.pelvavo.ishow.repository.network.request.BasePageRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.MyCrewFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * Test helper for the film-crew screens: the main screen and "my crews" opened as the code opens
 * them, one call of the app's repository waited for, rows found by their text, a date picked, a
 * picture on the device chosen.
 */
public final class Crew {

    /** The main screen of the logged-in user (log in first). */
    public static MainActivity openMain() {
        return mainScreen().get();
    }

    /** The same, with its controller, through which a test has the system recreate the screen. */
    public static ActivityController<MainActivity> mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> true);
        return main;
    }

    /** "My crews": nothing in the app opens it, so it is shown the way its code shows itself. */
    public static View openMyCrews(MainActivity main) {
        MyCrewFragment.Companion.show(main);
        return shown(main, "my_crew");
    }

    /** The view of the fragment added with this tag, once it is there. */
    public static View shown(FragmentActivity activity, String tag) {
        Backend.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    public static boolean gone(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    /** All texts under a view, joined. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The row of the list whose texts contain this text, or null. */
    public static View row(RecyclerView list, String contains) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text(holder.itemView).contains(contains)) {
                return holder.itemView;
            }
        }
        return null;
    }

    public static View waitForRow(RecyclerView list, String contains) {
        Backend.waitFor(() -> row(list, contains) != null);
        return row(list, contains);
    }

    /** Picks the date the picker opened with (the date in the field, or today). */
    public static void pickDate(FragmentActivity activity, String tag) {
        shown(activity, tag);
        WheelPicker picker = (WheelPicker) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ViewGroup root = (ViewGroup) picker.getView();
        root.getChildAt(root.getChildCount() - 1).performClick();
        Backend.waitFor(() -> gone(activity, tag));
    }

    /** A new picture (or video, for a name ending .mp4) on the device, added to its media store. */
    public static File deviceFile(String name) throws IOException {
        boolean video = name.endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/png");
        values.put(MediaStore.Video.Media.DURATION, 10000L);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("not really " + name).getBytes());
        return file;
    }

    /** In the open file chooser: taps the first file and OK. */
    public static void chooseFirstFile(FragmentActivity activity) {
        RecyclerView files = shown(activity, "video_choose").findViewById(R.id.rv_videos);
        Backend.waitFor(() -> files.getAdapter().getItemCount() > 0 && row(files, "") != null);
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.getSupportFragmentManager().findFragmentByTag("video_choose").getView()
                .findViewById(R.id.btn_ok).performClick();
        Backend.waitFor(() -> gone(activity, "video_choose"));
    }

    /** One call of the app's repository; fails the test on an error answer. */
    public static <T extends BaseResponse> T call(Consumer<Repo.RequestListener<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        return result.ok();
    }

    /** Adds a draft crew for the logged-in user through the app's repository; returns it as listed. */
    public static CrewBean addCrew(String name) {
        CrewBean bean = new CrewBean();
        bean.setFilmCrewName(name);
        bean.setTutorMobile("13900000000");
        bean.setFrontCoverCosKey("image/3/cover.jpg");
        bean.setProductionCompany("星海影业");
        bean.setRepertoireCategory("网剧");
        bean.setFilmAddress("杭州");
        bean.setStartTime("2030-01-01");
        bean.setEndTime("2030-02-01");
        bean.setMasterMemberList("[{\"identity\":\"导演\",\"realname\":\"王导\"}]");
        call(l -> Repo.Companion.getInstance().addFilmCrew(bean, l));
        return myCrew(name);
    }

    /** The logged-in user's crew with this name, from the first page of their crews, or null. */
    public static CrewBean myCrew(String name) {
        CrewListResponse mine = call(l -> Repo.Companion.getInstance().userFilmCrewList(new BasePageRequest(1), l));
        for (CrewBean c : mine.getData().getList()) {
            if (name.equals(c.getFilmCrewName())) {
                return c;
            }
        }
        return null;
    }
}
