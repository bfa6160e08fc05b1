/*
 * Exercises WebViewActivity, WebViewFragment and the bridge object that pages call under the name
 * "dsbridge", under Robolectric against the test backend. The backend's base url comes from the
 * ishow.backend system property. Tests open a page with open, reach its bridge with bridge, and
 * call bridge methods through js. js runs each call on a separate thread, as a page would, then
 * drains the main looper, so posted work and started activities can be checked. next reads the
 * next started intent and checks its class, Received collects what bridge calls post on EventBus,
 * and scan plays a QR scan round trip through CaptureActivity.
 */
package com.pelvavo.ishow.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.EnvSwitchHelper;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.LikeHelper;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.response.MusicBean;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.login.LoginEvent;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.list.PlayListActivity;
import com.pelvavo.ishow.ui.play.list.PlayListInfo;
import com.pelvavo.ishow.ui.share.ShareInfo;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.shot.publish.PublishEvent;
import com.pelvavo.ishow.ui.user.UserActivity;
import com.pelvavo.ishow.ui.user.namecard.ProfileActivity;
import com.pelvavo.ishow.ui.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.github.xudaojie.qrcodelib.CaptureActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String host;

    @Before
    public void setUp() {
        Backend.start();
        host = System.getProperty("ishow.backend");
    }

    /** A page opened as Router.goWeb opens it. */
    private WebViewActivity open(String url) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static DWebView web(Activity activity) {
        // The page's web view is a DWebView found by its layout id.
        return activity.findViewById(R.id.web_view);
    }

    public static WEBContract.WEBPresenter bridge(Activity activity) {
        // The object registered as "dsbridge" is the presenter itself, so the tests call its
        // methods directly, as the page would.
        return (WEBContract.WEBPresenter) shadowOf(web(activity)).getJavascriptInterface("dsbridge");
    }

    /** A call from the page, made as DSBridge makes it: on its own thread. Then the main thread runs. */
    private static <T> T js(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The call runs on a thread named "JavaBridge", off the main looper.
        new Thread(task, "JavaBridge").start();
        // If the call does not finish within 10 seconds, get throws TimeoutException; an exception
        // inside the call comes out wrapped in ExecutionException.
        T result = task.get(10, TimeUnit.SECONDS);
        // Runs what the call posted to the main looper, so its effects are visible when js
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the next started intent off Robolectric's list, and fails the test when it belongs
        // to another class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the page's handlers hand to the app. */
    public static class Received {
        MusicBean music;
        AnnounceChosenEvent announce;
        /**
         * Starts true and is set only by onAnnounce, which records whether the announce event
         * arrived on the main looper.
         */
        boolean onMainThread = true;

        /**
         * With EventBus's default posting mode, each handler runs on the thread that posted the
         * event.
         */
        @Subscribe
        public void onMusic(MusicBean bean) {
            music = bean;
        }

        @Subscribe
        public void onAnnounce(AnnounceChosenEvent event) {
            announce = event;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void opensUrlOrNewWindowLinkAndHandsAppSchemesToOtherApps() throws Exception {
        WebViewActivity page = open(host.substring("http://".length()) + "/h5/news");
        assertEquals(host + "/h5/news", shadowOf(web(page)).getLastLoadedUrl());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ishow://opennewwindow?url=" + Uri.encode(host + "/h5/setting")));
        // The app's manifest resolves the opennewwindow link to WebViewActivity, and the page then
        // loads the url given in its query.
        assertEquals(WebViewActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        ShadowWebView view = shadowOf(web(page));
        assertEquals(host + "/h5/setting", view.getLastLoadedUrl());
        // When loading finishes, the loading view is hidden.
        view.getWebViewClient().onPageFinished(web(page), host + "/h5/setting");
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());

        // A tel url is not loaded in the web view; it is handed on as an ACTION_VIEW intent with
        // the url as its data.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web(page), "tel://10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel://10086", dial.getDataString());
        // A url on the backend is loaded in place, with non-ASCII text and spaces percent-encoded,
        // e.g. "a b" becomes "a%20b", and no activity is started.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web(page), host + "/h5/搜索?q=a b"));
        assertEquals(host + "/h5/%E6%90%9C%E7%B4%A2?q=a%20b", view.getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void loadErrorShowsRetryAndTapReloads() {
        String url = host + "/h5/missing";
        WebViewActivity page = open(url);
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        // A 404 for the main frame, followed by the page finishing, leaves the loading view on
        // screen with its retry text.
        client.onReceivedHttpError(web(page), request(url), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        client.onPageFinished(web(page), url);
        LoadingView loading = page.findViewById(R.id.loading_view);
        // The retry text is the loading view's third child.
        TextView info = (TextView) loading.getChildAt(2);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("加载失败,点击刷新", info.getText().toString());

        // Tapping the loading view reloads and hides the text, and the next page-finished call
        // hides the whole view.
        loading.performClick();
        assertEquals(View.GONE, info.getVisibility());
        client.onPageFinished(web(page), url);
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET for the url, not a redirect and without a gesture, which is enough for
        // onReceivedHttpError.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void appEventsCallThePageHandlers() {
        Backend.logIn("13800000002");
        WebViewActivity page = open(host + "/h5/announce?announceIdCode=A1");
        ShadowWebView view = shadowOf(web(page));
        // The event makes the page run script, and the main looper is idled before the last
        // evaluated script is read.
        EventBus.getDefault().post(new PublishEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.updateSignData()", view.getLastEvaluatedJavascript());
        EventBus.getDefault().post(new CheckEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.didPassOrDeclineAnnounceVideo()", view.getLastEvaluatedJavascript());
        // The like is sent to the server first, so the script that tells the page about it is
        // waited for.
        LikeHelper.INSTANCE.like("V2", "1");
        Backend.waitFor(() -> "window.updateLike(\"1\",\"V2\",true)".equals(view.getLastEvaluatedJavascript()));
    }

    /** The rank page is built before the H5 url directory is known; it loads once UrlHelper has it. */
    @Test
    public void urlDirectoryArrivesAndThePageOfItsTypeLoads() throws Exception {
        // Screens.newProcess runs before the fragment is built.
        Screens.newProcess();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is added with an empty first argument and "rank" as its last, and it has to
        // load the rank url by itself.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WebViewFragment.Companion.newInstance("", true, false, "rank")).commitNow();
        Backend.waitFor(() -> (host + "/h5/rank").equals(shadowOf(web(activity)).getLastLoadedUrl()));
        // The same url directory also carries the settings url.
        assertEquals(host + "/h5/setting", UrlHelper.Companion.getInstance().getUrlBean().getSettingIndexUrl());
    }

    @Test
    public void bridgeAnswersLoginStateAndSignsRequestsTheBackendAccepts() throws Exception {
        // Logged out: isLogin gives 0 and getTicket gives null, while hasBindedMobile still gives
        // 1.
        LoginManager.Companion.getInstance().logout();
        WEBContract.WEBPresenter page = bridge(open(host + "/h5/setting"));
        assertEquals(0, (int) js(() -> page.isLogin("")));
        assertNull(js(() -> page.getTicket("")));
        assertEquals(1, (int) js(() -> page.hasBindedMobile("")));

        Backend.logIn("13800000002");
        // After login the same page object answers 1 and the manager's ticket, so login state is
        // read at call time.
        assertEquals(1, (int) js(() -> page.isLogin("")));
        assertEquals(LoginManager.Companion.getInstance().getTicket(), js(() -> page.getTicket("")));
        JSONObject info = JSONObject.parseObject(js(() -> page.getSystemInfo("")));
        assertEquals("1.0.0", info.getString("App-Version"));
        // The page sends its own request, signed by getSign, with the headers of getSystemInfo.
        String body = "{\"pageNo\":1}";
        // The request is built by the test: getSign is computed over the exact body string that is
        // sent, and every getSystemInfo entry becomes a header.
        Request.Builder request = new Request.Builder().url(host + "/message/get_primary_message_list")
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .header("App-Secret", js(() -> page.getSign(body)));
        for (String key : info.keySet()) {
            request.header(key, info.getString(key));
        }
        String reply = new OkHttpClient().newCall(request.build()).execute().body().string();
        // errorCode 0 in the reply means the backend accepted the signature and headers.
        assertEquals(0, JSONObject.parseObject(reply).getIntValue("errorCode"));

        File junk = new File(app.getCacheDir(), "page.bin");
        // 4096 bytes in the cache folder make the reported cache size differ from "0.0Byte".
        Files.write(junk.toPath(), new byte[4096]);
        assertNotEquals("0.0Byte", js(() -> page.getCacheSize("")));
        // clearCache removes the file, and the size then reads "0.0Byte".
        js(() -> { page.clearCache(""); return null; });
        assertFalse(junk.exists());
        assertEquals("0.0Byte", js(() -> page.getCacheSize("")));
    }

    @Test
    public void bridgeOpensScreensAndAnswersLoginWhenDone() throws Exception {
        Backend.logIn("13800000002");
        WebViewActivity page = open(host + "/h5/announce?announceIdCode=A1");
        WEBContract.WEBPresenter js = bridge(page);
        // openUserCenter passes the userIdCode from its JSON on to UserActivity as an extra.
        js(() -> { js.openUserCenter("{\"userIdCode\":\"U3\"}"); return null; });
        assertEquals("U3", next(page, UserActivity.class).getStringExtra("userIdCode"));
        js(() -> { js.goEditProfile(""); return null; });
        next(page, ProfileActivity.class);
        // specifiedRow is kept as 1, and entry 1 of videoArr is V3.
        js(() -> { js.goVideoFeed("{\"specifiedRow\":1,\"videoArr\":[{\"videoIdCode\":\"V1\"},{\"videoIdCode\":\"V3\"}]}"); return null; });
        PlayListInfo list = (PlayListInfo) next(page, PlayListActivity.class).getSerializableExtra("playListInfo");
        assertEquals(1, list.getSpecifiedRow());
        assertEquals("V3", list.getVideoArr().get(1).getVideoIdCode());
        // goToRecordByAnnounce starts ShotActivity with an AnnounceChosenEvent built from the
        // JSON.
        js(() -> { js.goToRecordByAnnounce("{\"announceIdCode\":\"A1\",\"announceName\":\"女二号：林小雨\",\"crewName\":\"海风\"}"); return null; });
        AnnounceChosenEvent announce = (AnnounceChosenEvent) next(page, ShotActivity.class).getSerializableExtra("announce");
        assertEquals("A1", announce.getAnnounceIdCode());
        assertEquals("海风", announce.getCrewName());

        AtomicBoolean answered = new AtomicBoolean();
        // Only the no-argument complete marks the answer; the one taking a value does nothing.
        js(() -> { js.showLogin("", new CompletionHandler<Object>() {
            public void complete(Object value) { }
            public void complete() { answered.set(true); }
        }); return null; });
        next(page, LoginActivity.class);
        // Opening the login screen does not answer the page yet.
        assertFalse(answered.get());
        EventBus.getDefault().post(new LoginEvent());
        // The page's handler is completed only when the login event is posted.
        assertTrue(answered.get());
    }

    @Test
    public void scannedCodeOpensUserOrWebPageAndEmptyOrFailedScanToasts() throws Exception {
        WebViewActivity page = open(host + "/h5/setting");
        // A scanned user link opens UserActivity for that user, and a scanned backend url opens
        // WebViewActivity with it.
        assertEquals("U3", scan(page, "ishow://openusercenter?userIdCode=U3", UserActivity.class).getStringExtra("userIdCode"));
        assertEquals(host + "/h5/ad", scan(page, host + "/h5/ad", WebViewActivity.class).getStringExtra("url"));
        // An empty scan result starts nothing and shows one toast, while a missing result shows a
        // different toast.
        assertNull(scan(page, "", null));
        assertEquals("扫描结果为空", ShadowToast.getTextOfLatestToast());
        assertNull(scan(page, null, null));
        assertEquals("扫描结果错误", ShadowToast.getTextOfLatestToast());
    }

    /** The page's scanQrcode, the capture screen reading text (null: cancelled), its result back to the page. */
    private Intent scan(WebViewActivity page, String text, Class<?> opens) throws Exception {
        // scanQrcode is called the way the page calls it, through js.
        js(() -> { bridge(page).scanQrcode(""); return null; });
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        // The capture screen is started for result with request code 3.
        assertEquals(3, asked.requestCode);
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The same start also sits in the plain started list; taking it here means the start
        // caused by the result is the next one read.
        next(page, CaptureActivity.class);
        // Copies the asking intent, and adds the result extra only when text is not null, which
        // covers the cancelled case.
        Intent capture = new Intent(asked.intent);
        if (text != null) {
            capture.putExtra("result", text);
        }
        // Only create is run, so the capture screen sets its result from the intent without the
        // rest of its lifecycle.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, capture).create().get();
        // The capture screen's result code and intent are handed back to the page as the answer to
        // its request.
        shadowOf(page).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // With no expected class, the raw next intent is returned, and it is null when nothing was
        // started.
        return opens == null ? shadowOf(page).getNextStartedActivity() : next(page, opens);
    }

    /** The settings page of the "my" tab logs out: the tab shows its logged-out state and the page closes. */
    @Test
    public void settingsPageLogsOutAndCloses() throws Exception {
        Backend.logIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        // The my tab's page is found by the pager tag, index 4.
        View my = Screens.tabs(main).findFragmentByTag("android:switcher:" + R.id.view_pager_frag_main + ":4").requireView();
        ViewGroup tabs = my.findViewById(R.id.user_tab);
        // Waits for both the loaded tab row and the settings url, which the settings button puts
        // in its intent.
        Backend.waitFor(() -> tabs.getChildCount() == 2 && UrlHelper.Companion.getInstance().getUrlBean().getSettingIndexUrl() != null);
        my.findViewById(R.id.btn_set).performClick();
        Intent settings = next(main, WebViewActivity.class);
        assertEquals(host + "/h5/setting", settings.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, settings).setup().get();

        // logout from the page is expected to take effect by the time js returns, so the checks
        // below do not wait.
        js(() -> { bridge(page).logout(""); return null; });
        assertFalse(LoginManager.Companion.getInstance().isLogined());
        // The my tab, still in the main activity, shows its logged-out state and empties its tab
        // row.
        assertEquals(View.VISIBLE, my.findViewById(R.id.view_not_login).getVisibility());
        assertEquals(0, tabs.getChildCount());
        assertTrue(page.isFinishing());

        WebViewActivity other = open(host + "/h5/news");
        // closeWindow finishes the page that called it.
        js(() -> { bridge(other).closeWindow(""); return null; });
        assertTrue(other.isFinishing());
    }

    @Test
    public void pageHandsMusicAndAnnounceToTheAppAndOpensShare() throws Exception {
        Received received = new Received();
        // The receiver sees every MusicBean and AnnounceChosenEvent posted during this test.
        EventBus.getDefault().register(received);
        // The app's cache folder, which the home feed makes at launch.
        new File(Environment.getExternalStorageDirectory(), ".binshuicache/.nomedia").mkdirs();
        // The play url points at a file the backend serves, which chooseMusic downloads.
        String music = "{\"musicIdCode\":\"MU1\",\"title\":\"晨光\",\"playUrl\":\"" + host + "/files/seed/music1.mp3\"}";
        WebViewActivity search = open(host + "/h5/music-search");
        js(() -> { bridge(search).chooseMusic(music); return null; });
        // The music event and the page closing come after the download, so both are waited for.
        Backend.waitFor(() -> received.music != null && search.isFinishing());
        assertEquals("MU1", received.music.getMusicIdCode());
        // The downloaded file exists and is not empty.
        assertTrue(new File(received.music.getLocalPath()).length() > 0);

        WebViewActivity detail = open(host + "/h5/music-search");
        js(() -> { bridge(detail).goToRecord(music); return null; });
        MusicBean chosen = (MusicBean) next(detail, ShotActivity.class).getSerializableExtra("music");
        // The music handed to the recording screen has the same local path as the one posted
        // earlier.
        assertEquals(received.music.getLocalPath(), chosen.getLocalPath());
        assertTrue(detail.isFinishing());

        WebViewActivity announces = open(host + "/h5/announce-search");
        // chooseAnnounce reads the JSON's title into the announce name.
        js(() -> { bridge(announces).chooseAnnounce("{\"announceIdCode\":\"A1\",\"title\":\"女二号：林小雨\"}"); return null; });
        assertEquals("A1", received.announce.getAnnounceIdCode());
        assertEquals("女二号：林小雨", received.announce.getAnnounceName());
        // The event reached the main looper even though js called chooseAnnounce on the JavaBridge
        // thread.
        assertTrue(received.onMainThread);

        js(() -> { bridge(announces).showSharePanel("{\"objectType\":3,\"objectIdCode\":\"A1\",\"title\":\"女二号\",\"hasCollect\":1}"); return null; });
        // The share panel is a fragment tagged "share" whose arguments carry the ShareInfo.
        ShareInfo share = (ShareInfo) announces.getSupportFragmentManager().findFragmentByTag("share").getArguments().getSerializable("shareInfo");
        // objectType 3 gives the share type "announce", and hasCollect 1 gives hasCollected true.
        assertEquals("announce", share.shareType);
        assertEquals("A1", share.objectIdCode);
        assertTrue(share.hasCollected);
    }

    @Test
    public void consoleLogsOnScreenInTheTestEnvironmentOnly() throws Exception {
        WebViewActivity page = open(host + "/h5/news");
        js(() -> { bridge(page).console("hello"); return null; });
        // In the production environment the console call leaves the log panel hidden.
        assertEquals(View.GONE, page.findViewById(R.id.cl_log).getVisibility());
        EnvSwitchHelper.getInstance().switchToTest();
        try {
            js(() -> { bridge(page).console("hello"); return null; });
            assertEquals(View.VISIBLE, page.findViewById(R.id.cl_log).getVisibility());
            // In the test environment the logged text is shown, followed by a newline.
            assertTrue(((TextView) page.findViewById(R.id.tv_log)).getText().toString().startsWith("hello\n"));
        } finally {
            // Switching back inside finally restores production even if an assertion fails.
            EnvSwitchHelper.getInstance().switchToProd();
        }
    }
}
