package com.pelvavo.ishow.ui;

import com.pelvavo.ishow.repository.manager.Result;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.manager.RepoVideos;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.request.VideoListRequest;
import com.pelvavo.ishow.repository.network.request.VideoRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.repository.network.response.VideoDetailResponse;
import com.pelvavo.ishow.repository.network.response.VideoListResponse;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.home.video.cache.VodCacheManager;
import com.pelvavo.ishow.ui.main.home.video.optimize.VideoNotPlayManager;
import com.pelvavo.ishow.ui.main.home.video.tab.RecommendTabHelper;
import com.pelvavo.ishow.ui.play.PlayView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Test helper: the main screen as the splash leads to it, with the home feed's first video playing,
 * the share panel of a video, and reads through the app's own repository.
 */
public final class Screens {
    /** A phone number no test has used yet (a new one each call). */
    public static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** A fresh user logged in through the app's repository. */
    public static String logInNewUser() {
        return Backend.logIn(newPhone()).getUserIdCode();
    }

    /**
     * Forgets what the home feed's stores and the web-page addresses of earlier tests keep in memory, as a new app process would
     * (each test has new storage and preferences), and grants the storage permission the splash asks for.
     */
    public static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{VodCacheManager.class, VideoNotPlayManager.class, RecommendTabHelper.class, UrlHelper.class}) {
                Field instance = c.getDeclaredField(c == UrlHelper.class ? "urlHelper" : "instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts MainActivity and waits until the first video of the home feed plays; returns its PlayView. */
    public static PlayView openFeed() {
        newProcess();
        return firstVideo(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits until the first video of this main screen's home feed plays; returns its PlayView. */
    public static PlayView firstVideo(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        PlayView first = (PlayView) list.getLayoutManager().findViewByPosition(0);
        Backend.waitFor(() -> first.getPlayerInfo().txVodPlayer.isPlaying());
        return first;
    }

    /** The video as the backend stand-in now sees it for the logged-in viewer. */
    public static VideoBean video(String videoIdCode) {
        VideoDetailResponse data = await(l -> RemoteRepository.getInstance().videoDetail(new VideoRequest(videoIdCode), l));
        return data.getData();
    }

    /** Runs one call of the app's repository and waits for its successful answer. */
    public static <T extends BaseResponse> T await(Consumer<RemoteRepository.RequestListener<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        return result.ok();
    }

    /** The share panel opened from the video's "more" button. */
    public static View sharePanel(PlayView view) {
        view.findViewById(R.id.btn_more).performClick();
        idle();
        return ((FragmentActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag("share").getView();
    }

    /** The next page of the recommend feed for the logged-in viewer (or this device). */
    public static ArrayList<VideoBean> recommended() {
        VideoListResponse data = await(l -> RepoVideos.Companion.getInstance().fetchRecommendVideos(new VideoListRequest(),
                new RepoVideos.RequestListener<VideoListResponse>() {
                    @Override
                    public void onSuccess(VideoListResponse response) {
                        l.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        l.onFailure(code, msg);
                    }
                }));
        return data.getData().getList();
    }

    /** The manager of MainFragment's pages, the five bottom tabs (MainFragment is the main screen's first page). */
    public static FragmentManager tabs(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_main + ":0").getChildFragmentManager();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
