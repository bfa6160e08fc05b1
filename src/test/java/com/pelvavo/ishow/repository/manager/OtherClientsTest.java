/*
 * Exercises the app's clients other than RemoteRepository against BackendServer: the ad, stat and
 * video repositories, OkHttpHelper's raw post, image upload and DownloadManager. Callback-style
 * calls hand their answers to a Result or an AtomicReference. The test then blocks on it with
 * Result's own wait or with Backend.waitFor, which keeps the main looper running so callbacks
 * delivered there can run. The upload test logs in first and reads the uploaded bytes back through
 * a download into the app's cache folder.
 */
package com.pelvavo.ishow.repository.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.repository.download.DownloadManager;
import com.pelvavo.ishow.repository.network.request.AdStatRequest;
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest;
import com.pelvavo.ishow.repository.network.request.stat.StatVideoRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse;
import com.pelvavo.ishow.repository.network.response.UserVideosResponse;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse;
import com.pelvavo.ishow.repository.network.response.videos.RecommendTabResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The ad and stat hosts, the video tabs, OkHttpHelper's raw posts, uploads and downloads. */
@RunWith(RobolectricTestRunner.class)
public class OtherClientsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void adStatAndVideoClientsReachTheirHosts() {
        Result<SplashAdResponse> ad = new Result<>();
        RepoAd.Companion.getInstance().splashAd(ad);
        SplashAdResponse.SplashAdBean splash = ad.ok().getData();
        // The ad's image url is built on the main host from Constants, followed by the seeded
        // file's path.
        assertEquals(Constants.INSTANCE.getHost() + "/files/seed/splash43.jpg", splash.getImage43Url());
        assertEquals("3", splash.getDuration());
        Result<BaseResponse> adStat = new Result<>();
        // The stat request reuses the ad id the splash call just returned, so it refers to an ad
        // the server knows.
        RepoAd.Companion.getInstance().stat(new AdStatRequest(splash.getAdIdCode(), "3", "1"), adStat);
        adStat.ok();

        StatVideoRequest play = new StatVideoRequest();
        play.setVideoIdCode("V1");
        play.setPlayedTime(5);
        play.setTimestamp(System.currentTimeMillis());
        Result<BaseResponse> stat = new Result<>();
        RepoStat.Companion.getInstance().statVideo(play, stat);
        stat.ok();

        Result<RecommendTabResponse> tabs = new Result<>();
        RepoVideos.Companion.getInstance().fetchRecommendTabs(tabs);
        // Index 1 is the second recommend tab, and its name must match the seeded one exactly.
        assertEquals("试镜海选", tabs.ok().getData().getList().get(1).getTabName());

        // Stays null until a listener method runs. AtomicReference makes the value set in the
        // listener visible to the polling loop, whichever thread calls the listener.
        AtomicReference<String> page = new AtomicReference<>();
        OkHttpHelper.Companion.getInstance().post(OkHttpHelper.Companion.getHOST() + "/user_space/get_user_video_list",
                "{\"userIdCode\":\"U2\",\"pageNo\":1}", new OkHttpHelper.MyHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        page.set(response);
                    }

                    @Override
                    public void onFail() {
                        // A failure stores "" rather than leaving null, so waitFor ends at once
                        // instead of running out its 10 s.
                        page.set("");
                    }
                });
        Backend.waitFor(() -> page.get() != null);
        UserVideosResponse.DataBean videos = JSONObject.parseObject(page.get(), UserVideosResponse.class).getData();
        // hasMore false means this first page already holds all of U2's videos.
        assertFalse(videos.getHasMore());
        boolean found = false;
        // found becomes true if any entry is V1 with the seeded nickname. The |= keeps it true
        // once set.
        for (VideoBean v : videos.getList()) found |= "V1".equals(v.getVideoIdCode()) && "演员小林".equals(v.getUserNickname());
        assertTrue(found);
    }

    @Test
    public void uploadedImageIsDownloadedBack() throws Exception {
        // Upload is a logged-in call, so U2 is logged in first and its ticket is stored.
        Backend.logIn("13800000002");
        File image = File.createTempFile("photo", ".jpg");
        // The bytes are not a real image. Only a byte-for-byte round trip is checked, so their
        // content does not matter.
        byte[] bytes = "not really a jpeg".getBytes("UTF-8");
        Files.write(image.toPath(), bytes);
        Result<ImageUploadResponse> uploaded = new Result<>();
        RepoUpload.Companion.getInstance().uploadImage(new ImageUploadRequest(image.getPath(), ImageUploadRequest.TYPE_USER_AVATAR), uploaded);
        ImageUploadResponse.DataBean data = uploaded.ok().getData();
        // The returned url must end with the storage key returned with it.
        assertTrue(data.getImageUrl().endsWith(data.getImageCosKey()));

        // The cache folder exists once the home screen has run (VideoNotPlayManager makes it).
        new File(Environment.getExternalStorageDirectory(), ".binshuicache/.nomedia").mkdirs();
        File copy = new File(DownloadManager.buildFilePath("avatar.jpg"));
        AtomicReference<Boolean> complete = new AtomicReference<>(false);
        // The listener gets the bytes read, the total length and a done flag, and only the flag is
        // kept.
        DownloadManager.getInstance().downloadWeb(data.getImageUrl(), "avatar.jpg", (read, length, done) -> complete.set(done));
        // Waits for both the done flag and the full file size before reading the copy.
        Backend.waitFor(() -> complete.get() && copy.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
