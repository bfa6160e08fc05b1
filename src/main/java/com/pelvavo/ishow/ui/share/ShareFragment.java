/*
 * Bottom-sheet dialog that shares one object and offers extra actions that depend on the object's
 * kind. show() passes a ShareInfo through the fragment arguments. onViewCreated reads it, fills an
 * empty title or description from the logged-in user's nickname, and stores the object id and type
 * in ShareHolder for the QQ listener. It then starts loading a thumbnail, chooses which actions
 * are visible, and sizes the share row after layout. Top-row clicks hand ShareInfo fields to
 * ShareManager and log an analytics event. Bottom-row clicks collect, copy the link, report,
 * delete, block or mark not-interested, then close the dialog, except for collect.
 */
package com.pelvavo.ishow.ui.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.CollectHelper;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.request.VideoRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.ui.user.UserFragment;
import com.pelvavo.ishow.ui.user.qrcode.QrCodeFragment;
import com.pelvavo.ishow.ui.user.works.AddOrDeleteVideoEvent;
import com.pelvavo.ishow.util.Router;
import com.pelvavo.ishow.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShareFragment extends DialogFragment implements ShareContract.ShareView {

    private static final String TAG = "ShareFragment";

    private ShareContract.SharePresenter presenter;

    /**
     * Read from the arguments in onViewCreated; title, desc, shareType and hasCollected are
     * changed in place afterwards.
     */
    private ShareInfo shareInfo;

    /**
     * Stays null until Glide delivers the thumbnail, so a share tapped earlier passes null to the
     * ShareManager WeChat methods.
     */
    private Bitmap imageBitmap;

    /**
     * Created in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.btn_close)
    ImageView btnClose;

    /**
     * Row of share buttons; resetLayoutActionWidth sets its width from how many of its children
     * are visible.
     */
    @BindView(R.id.layout_action)
    LinearLayout layoutAction;
    @BindView(R.id.share_wechat)
    RelativeLayout shareWechat;
    @BindView(R.id.share_qq)
    RelativeLayout shareQq;
    @BindView(R.id.share_weibo)
    RelativeLayout shareWeibo;
    @BindView(R.id.share_circle)
    RelativeLayout shareCircle;
    @BindView(R.id.share_qzone)
    RelativeLayout shareQzone;

    @BindView(R.id.layout_share)
    LinearLayout layoutShare;
    @BindView(R.id.layout_delete)
    RelativeLayout layoutDelete;
    @BindView(R.id.layout_fav)
    RelativeLayout layoutFav;
    @BindView(R.id.layout_report)
    RelativeLayout layoutReport;
    @BindView(R.id.layout_qrcode)
    RelativeLayout layoutQrcode;
    @BindView(R.id.layout_dislike)
    RelativeLayout layoutDislike;
    @BindView(R.id.layout_copy_link)
    RelativeLayout layoutCopyLink;
    @BindView(R.id.iv_fav)
    ImageView ivFav;

    /**
     * The ShareInfo travels as a Serializable argument so it is restored with the fragment; the
     * dialog is added without a container view under the tag "share".
     */
    public static void show(FragmentActivity activity, ShareInfo info) {
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareInfo", info);
        shareFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .add(shareFragment, "share")
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Runs after the dialog window exists; it stretches the window to the full display width
        // and keeps its current height attribute.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why this is done here rather than in onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.frag_share, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Window win  = getDialog().getWindow();
        // The transparent background lets the layout's own drawable show; bottom gravity with
        // match-parent width anchors the panel to the bottom edge.
        win.setBackgroundDrawableResource(R.drawable.new_bg_transparent);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        // With no ShareInfo the dialog shows a toast and dismisses itself; the return keeps
        // setStyle and the later steps from reading null fields.
        shareInfo = (ShareInfo) getArguments().getSerializable("shareInfo");
        if (shareInfo == null) {
            ToastHelper.toast("获取分享信息失败");
            dismiss();
            return;
        }

        if (TextUtils.isEmpty(shareInfo.title)) {
            shareInfo.title = LoginManager.Companion.getInstance().getUserNickname();
        }

        if (TextUtils.isEmpty(shareInfo.desc)) {
            shareInfo.desc = LoginManager.Companion.getInstance().getUserNickname() + "给您分享了一段好戏，快来看看吧";
        }

        // ShareHolder keeps the id and type outside this fragment, and qqShareListener reads them
        // back when a share completes. Concatenating with "" turns the type into a string, so 2
        // becomes "2".
        ShareHolder.setObjectIdCode(shareInfo.objectIdCode);
        ShareHolder.setObjectType(shareInfo.objectType + "");

        // Asynchronous; the result arrives later through onBitmapReady.
        createBitmap(shareInfo.imageUrl);

        setStyle();

        // Posted so it runs after the layout pass, when shareWechat has a measured width; run
        // immediately, getWidth would still return 0.
        shareWechat.post(new Runnable() {
            @Override
            public void run() {
                resetLayoutActionWidth();
            }
        });
    }

    public void createBitmap(String url) {
        // SimpleTarget(150, 150) asks Glide for a bitmap sized 150 by 150 pixels.
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(150, 150) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        onBitmapReady(bitmap);
                    }
                });
    }

    public void onBitmapReady(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    private void resetLayoutActionWidth() {
        // Treats every visible child as being as wide as shareWechat: with 4 visible buttons 180
        // px wide, the row becomes 720 px.
        int visibleCount = 0;
        for(int i = 0; i < layoutAction.getChildCount(); ++i) {
            if(layoutAction.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleCount = visibleCount + 1;
            }
        }
        int buttonWidth = shareWechat.getWidth();
        int width = visibleCount * buttonWidth;

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutAction.getLayoutParams();
        param.width = width;

        layoutAction.setLayoutParams(param);

    }

    /**
     * Passed to shareQQ and shareQzone. On completion it reports the share using the id and type
     * held in ShareHolder, with no result listener; a cancel does nothing.
     */
    private IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            BaseObjectRequest baseObjectRequest = new BaseObjectRequest();
            baseObjectRequest.objectIdCode = ShareHolder.getObjectIdCode();
            baseObjectRequest.objectType = ShareHolder.getObjectType();
            RemoteRepository.getInstance().reportShare(baseObjectRequest, null);
            ToastHelper.toast("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastHelper.toast("分享失败");
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Used only for the "user" kind; the label follows the hasBlacked flag on UserFragment's basic
     * bean, which doLike flips after a successful request.
     */
    private void setBlackStyle() {
        TextView txtHate = layoutDislike.findViewById(R.id.tv_dislike);
        if(UserFragment.Companion.getBasicBean().getHasBlacked()) {
            txtHate.setText("解除拉黑");
        } else {
            txtHate.setText("拉黑");
        }
    }

    private void setStyle() {
        // A null shareType becomes "unknown" because a switch on a null String throws
        // NullPointerException; "unknown" then falls to the default case.
        if(shareInfo.shareType == null) {
            shareInfo.shareType = "unknown";
        }
        // Each case only changes the views it names; all other views keep the visibility set in
        // the layout.
        switch (shareInfo.shareType) {
            case "user": {
                layoutFav.setVisibility(View.GONE);
                layoutDislike.setVisibility(View.VISIBLE);
                ((ImageView)layoutDislike.findViewById(R.id.iv_dislike)).setImageResource(R.drawable.share_hate);
                setBlackStyle();

                layoutQrcode.setVisibility(View.VISIBLE);
                break;
            }
            case "music": {
                layoutDislike.setVisibility(View.GONE);
                layoutDelete.setVisibility(View.GONE);
                break;
            }
            case "video": {
                // Compares the logged-in user's id with the owner of the video. The owner sees
                // delete and loses dislike, report and collect; anyone else sees report and a
                // collect icon drawn from hasCollected.
                if(LoginManager.Companion.getInstance().getUserIdCode().equals(shareInfo.userIdCode)) {
                    layoutDelete.setVisibility(View.VISIBLE);
                    layoutDislike.setVisibility(View.GONE);
                    layoutReport.setVisibility(View.GONE);
                    layoutFav.setVisibility(View.GONE);
                } else {
                    layoutReport.setVisibility(View.VISIBLE);
                    layoutQrcode.setVisibility(View.GONE);

                    setFavStyle(shareInfo.hasCollected);
                }
                break;
            }
            case "feed": {
                layoutDislike.setVisibility(View.GONE);
                layoutQrcode.setVisibility(View.GONE);
                break;
            }
            default:
                layoutFav.setVisibility(View.GONE);
                break;
        }
    }

    private void setFavStyle(boolean isFav) {
        // Returns once the dialog has detached or its views are unbound, since ButterKnife's
        // unbind clears the bound fields; doFav callbacks can arrive after that.
        if(shareInfo == null || isDetached() || ivFav == null) {
            return;
        }
        ivFav.setImageResource(isFav ? R.drawable.faved : R.drawable.fav);
    }

    @Override
    public void setPresenter(ShareContract.SharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ShareContract.SharePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private String getPage() {
        return AnalyticsUtil.PAGE_SHARE_PANEL;
    }

    private void clickAnalytics(String act) {
        Map<String, String> map = new ArrayMap<>(2);
        // objectIdCode is logged as videoID whatever the object's kind, including users.
        map.put("videoID", shareInfo.objectIdCode);
        map.put("userID", shareInfo.userIdCode);
        AnalyticsUtil.onEvent(getPage(), act, map);
    }

    private void clickCollect(boolean act) {
        Map<String, String> map = new ArrayMap<>(3);
        map.put("videoID", shareInfo.objectIdCode);
        map.put("userID", shareInfo.userIdCode);
        // "1" marks a collect and "0" a cancelled collect.
        map.put("act", (act ? "1" : "0"));
        AnalyticsUtil.onEvent(getPage(), "bookmark", map);
    }

    @OnClick({R.id.btn_close, R.id.share_wechat, R.id.share_qq, R.id.share_weibo, R.id.share_circle, R.id.share_qzone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.share_wechat:
                ShareManager.getInstance().shareWx(shareInfo.shareUrl, shareInfo.title, shareInfo.desc, imageBitmap);
                clickAnalytics("wechat");
                break;
            case R.id.share_circle:
                ShareManager.getInstance().shareWxCircle(shareInfo.shareUrl, shareInfo.title, shareInfo.desc, imageBitmap);
                clickAnalytics("moment");
                break;
            case R.id.share_qq:
                ShareManager.getInstance().shareQQ(getActivity(), shareInfo.shareUrl, shareInfo.title, shareInfo.desc, qqShareListener, shareInfo.imageUrl);
                clickAnalytics("qq");
                break;
            case R.id.share_qzone:
                ShareManager.getInstance().shareQzone(getActivity(), shareInfo.shareUrl, shareInfo.title, shareInfo.desc, qqShareListener, shareInfo.imageUrl);
                clickAnalytics("qzone");
                break;
            case R.id.share_weibo:
                break;
        }
    }

    @OnClick({R.id.layout_report, R.id.layout_delete, R.id.layout_copy_link, R.id.layout_dislike, R.id.layout_qrcode, R.id.layout_fav})
    public void onBottomViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_fav:
                doFav();
                return;
            case R.id.layout_copy_link:
                clipUrl();
                break;
            case R.id.layout_report:
                Router.INSTANCE.goWeb(getContext(), shareInfo.reportUrl);
                clickAnalytics("report");
                break;
            case R.id.layout_delete:
                confirmDelete();
                break;
            case R.id.layout_dislike:
                // Without a login this opens the login screen, and the dialog is still dismissed.
                if(LoginManager.Companion.getInstance().isLogined()) {
                    doLike();
                } else {
                    Router.INSTANCE.goLogin();
                }
                break;
            case R.id.layout_qrcode: {
                QrCodeFragment.show(getActivity());
                break;
            }
        }
        dismiss();
    }

    /**
     * doDelete runs only from the confirm button; the cancel button has no listener and just
     * closes the alert.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(getContext())
                .setTitle("确定删除该视频吗")
                .setMessage(shareInfo.title)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete();
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    private void doDelete() {
        // The event, carrying -1, is posted before the request so listeners update at once;
        // deleteVideo gets a null listener, so its outcome is not checked.
        AddOrDeleteVideoEvent event = new AddOrDeleteVideoEvent(shareInfo.objectIdCode, -1);
        EventBus.getDefault().post(event);

        VideoRequest req = new VideoRequest(shareInfo.objectIdCode);
        RemoteRepository.getInstance().deleteVideo(req, null);
    }

    /**
     * For "video" it sends a not-interested request; for "user" it blocks or unblocks based on the
     * current hasBlacked flag; other kinds do nothing. The flag changes only when the request
     * succeeds.
     */
    private void doLike() {
        if("video".equals(shareInfo.shareType)) {
            ToastHelper.toast("将减少此类视频的推荐");
            VideoRequest req = new VideoRequest(shareInfo.objectIdCode);
            RemoteRepository.getInstance().videoNoInterest(req, null);
            clickAnalytics("notInterested");
        } else if("user".equals(shareInfo.shareType)) {
            if(UserFragment.Companion.getBasicBean().getHasBlacked()) {
                BaseUserRequest req = new BaseUserRequest(shareInfo.objectIdCode);
                RemoteRepository.getInstance().blackCancel(req, new RemoteRepository.RequestListener() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastHelper.toast("已解除拉黑");
                        UserFragment.Companion.getBasicBean().setHasBlacked(false);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastHelper.toast("解除拉黑失败，请检查网络");
                    }
                });
            } else {
                BaseUserRequest req = new BaseUserRequest(shareInfo.objectIdCode);
                RemoteRepository.getInstance().black(req, new RemoteRepository.RequestListener() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastHelper.toast("已将此用户拉黑");
                        UserFragment.Companion.getBasicBean().setHasBlacked(true);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastHelper.toast("拉黑失败，请检查网络");
                    }
                });
            }
        }

    }

    /**
     * Login is required first. hasCollected chooses between collect and cancel, with "1" passed as
     * the kind to CollectHelper. On success the flag flips, the icon updates, analytics is logged
     * and a CollectEvent is posted; on failure there is only a toast.
     */
    private void doFav() {
        if(!LoginManager.Companion.getInstance().isLogined()) {
            Router.INSTANCE.goLogin();
            return;
        }
        if(shareInfo.hasCollected) {
            CollectHelper.collectCancel(shareInfo.objectIdCode, "1", new RemoteRepository.RequestListener() {
                @Override
                public void onSuccess(BaseResponse response) {
                    ToastHelper.toast("取消收藏成功");
                    shareInfo.hasCollected = false;
                    setFavStyle(false);
                    clickCollect(false);
                    EventBus.getDefault().post(new CollectEvent(shareInfo.objectIdCode, false));
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastHelper.toast("取消收藏失败");
                }
            });
        } else {
            CollectHelper.collect(shareInfo.objectIdCode, "1", new RemoteRepository.RequestListener() {
                @Override
                public void onSuccess(BaseResponse response) {
                    ToastHelper.toast("收藏成功");
                    EventBus.getDefault().post(new CollectEvent(shareInfo.objectIdCode, true));
                    shareInfo.hasCollected = true;
                    setFavStyle(true);
                    clickCollect(true);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastHelper.toast("收藏失败");
                }
            });

        }
    }

    private void clipUrl() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The share URL is used both as the clip's label and as its text.
        ClipData clipData = ClipData.newPlainText(shareInfo.shareUrl, shareInfo.shareUrl);
        cmb.setPrimaryClip(clipData);
        ToastHelper.toast("复制成功");
        clickAnalytics("copyLink");
    }

}
