/*
 * Full-screen dialog offering to report a comment, copy its text or cancel. show() packs the ids,
 * stage, text and object type into the fragment arguments and adds the fragment without a
 * container. onViewCreated reads the arguments back into fields before wiring the buttons. Tapping
 * the root view or cancel dismisses the dialog. Report opens the report web page, sends an
 * analytics event and then dismisses.
 */
package com.pelvavo.ishow.ui.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.util.Router;
import com.pelvavo.ishow.util.ToastHelper;

import java.util.Map;

public class ReportCommentFragment extends FullScreenDialogFragment {

    private String commentIdCode;
    private String videoIdCode;
    private String userIdCode;
    private String curStage;
    private String content;
    private String objectType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clearing the window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_report, container, false);
    }

    public static void show(FragmentActivity activity, String commentIdCode, String videoIdCode, String userIdCode, String curStage, String txtContent, String objectType) {
        ReportCommentFragment fragment = new ReportCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("commentIdCode", commentIdCode);
        bundle.putString("videoIdCode", videoIdCode);
        bundle.putString("userIdCode", userIdCode);
        bundle.putString("curStage", curStage);
        bundle.putString("content", txtContent);
        bundle.putString("objectType", objectType);
        fragment.setArguments(bundle);
        // The fragment is added by tag with no container view, as a dialog fragment. commit() runs
        // later, so the dialog appears once the transaction executes, and it throws if the
        // activity has already saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "reportDialog").commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fields are restored from the arguments set in show(), which are kept when the fragment
        // is re-created.
        commentIdCode = getArguments().getString("commentIdCode");
        videoIdCode = getArguments().getString("videoIdCode");
        userIdCode = getArguments().getString("userIdCode");
        curStage = getArguments().getString("curStage");
        content = getArguments().getString("content");
        objectType = getArguments().getString("objectType");
        // Taps on the root outside the buttons close the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the report page with the objectType (6 comment, 7 reply) and the id as query parameters.
                // The analytics event is sent and then the dialog closes.
                Router.INSTANCE.goWeb(getContext(), UrlHelper.Companion.getInstance().getUrlBean().getReportUrl() + "?objectType=" + objectType + "&objectIdCode=" + commentIdCode);
                clickReport();
                dismiss();
            }
        });
        view.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clip uses the comment text as both its label and its content. The dialog
                // stays open after copying, and only the toast confirms the copy.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(content, content));
                ToastHelper.toast("已复制到粘贴板：" + content);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 举报评论
     */
    private void clickReport() {
        // Unlike the report URL, which carries the object type and comment id, this event carries
        // the video id, author id, comment id and stage.
        Map<String, String> map = new ArrayMap<>(4);
        map.put("videoID", videoIdCode);
        map.put("userID", userIdCode);
        map.put("commentID", commentIdCode);
        map.put("curStage", curStage);
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_COMMENT_PANEL, "report", map);
    }
}
