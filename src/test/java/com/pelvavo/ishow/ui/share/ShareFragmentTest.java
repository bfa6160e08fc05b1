/*
 * Exercises the share panel from two places: the home feed's first video and a user's page. From
 * the video, the collect option is toggled on and off and must reach both the backend and the bean
 * the PlayView holds. Sharing to QQ must be reported as a share record, report must open the
 * video's report page, copy link must fill the clipboard, and "not interested" must drop the video
 * from the recommend feed. From the user's page, the QR code option must draw an image that ZXing
 * decodes to the user's app link. Each action reopens the panel through Screens.sharePanel, which
 * clicks the "more" button.
 */
package com.pelvavo.ishow.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.PlayView;
import com.pelvavo.ishow.ui.user.UserActivity;
import com.pelvavo.ishow.ui.user.UserFragment;
import com.pelvavo.ishow.ui.web.WebViewActivity;
import com.pelvavo.ishow.util.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void collectAndUncollectFromTheSharePanel() {
        // A phone number no test has used yet, so the collected state is this viewer's alone.
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        VideoBean bean = view.getVideoBean();
        Screens.sharePanel(view).findViewById(R.id.layout_fav).performClick();
        // Two waits are needed: one for the backend's record, read back through the repository,
        // and one for the PlayView's own bean, so that both the server and the screen's copy flip.
        Backend.waitFor(() -> Screens.video(bean.getVideoIdCode()).getHasCollected());
        Backend.waitFor(bean::getHasCollected);

        // A second tap on the same option uncollects, so both copies must flip back.
        Screens.sharePanel(view).findViewById(R.id.layout_fav).performClick();
        Backend.waitFor(() -> !Screens.video(bean.getVideoIdCode()).getHasCollected());
        Backend.waitFor(() -> !bean.getHasCollected());
    }

    @Test
    public void shareReportsAddShare() {
        // Runs without a login; the share is still expected to be reported.
        PlayView view = Screens.openFeed();
        VideoBean bean = view.getVideoBean();
        Screens.sharePanel(view).findViewById(R.id.share_qq).performClick();
        // BackendServer.shares() holds the share reports as JSON objects; one must carry this
        // video's id and objectType "1".
        Backend.waitFor(() -> BackendServer.shares().stream().anyMatch(b ->
                bean.getVideoIdCode().equals(b.get("objectIdCode").getAsString()) && "1".equals(b.get("objectType").getAsString())));
    }

    @Test
    public void reportCopyLinkAndNotInterested() {
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        VideoBean bean = view.getVideoBean();
        FragmentActivity main = (FragmentActivity) view.getContext();

        Screens.sharePanel(view).findViewById(R.id.layout_report).performClick();
        // Report opens WebViewActivity with the video's reportUrl as its "url" extra.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(bean.getReportUrl(), web.getStringExtra("url"));

        Screens.sharePanel(view).findViewById(R.id.layout_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the video's shareUrl into the first item of the primary clip.
        assertEquals(bean.getShareUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Screens.sharePanel(view).findViewById(R.id.layout_dislike).performClick();
        // Runs the main looper so the dislike request goes out before the feed is polled.
        Screens.idle();
        // The feed for this viewer leaves the video out from now on.
        Backend.waitFor(() -> Screens.recommended().stream().noneMatch(v -> v.getVideoIdCode().equals(bean.getVideoIdCode())));
    }

    /** A user's page and its share panel, as the page builds it: 二维码 draws the user's link as a QR code. */
    @Test
    public void qrCodeImageDecodesToTheUsersLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The router's intent is recorded, not launched, so the next line builds UserActivity from
        // it.
        Router.INSTANCE.goUser(main, "U2");
        UserActivity page = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // basicBean lives in UserFragment's companion, so the wait also checks that it holds U2
        // and not another user.
        Backend.waitFor(() -> UserFragment.Companion.getBasicBean() != null
                && "U2".equals(UserFragment.Companion.getBasicBean().getUserIdCode()));
        // The share info is built from the user's basic bean, as the user's page builds it.
        ShareFragment.show(page, ShareUtil.buildShareInfo(UserFragment.Companion.getBasicBean()));
        // Idling lets the fragment transaction commit so the "share" tag can be found; the same
        // holds for "qr_code" below.
        Screens.idle();
        page.getSupportFragmentManager().findFragmentByTag("share").requireView().findViewById(R.id.layout_qrcode).performClick();
        Screens.idle();
        ImageView image = page.getSupportFragmentManager().findFragmentByTag("qr_code").requireView().findViewById(R.id.iv_qr_code);
        // The QR image may be set after the fragment is shown, so the test waits for its drawable.
        Backend.waitFor(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, so a 300×300 bitmap needs 90000
        // slots.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the pixels into luminance, and HybridBinarizer turns that into
        // black and white for QRCodeReader; if no code is found, decode throws and the test fails.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("ishow://openusercenter?userIdCode=U2", decoded);
    }
}
