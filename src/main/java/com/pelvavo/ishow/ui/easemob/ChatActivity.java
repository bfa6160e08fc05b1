/*
 * Hosts one EaseChatFragment for a conversation and reports the chat page's visible time to
 * analytics. onCreate first starts the IM login and the permission check. It then copies the
 * launch intent's extras into the fragment's arguments and places the fragment in chat_container.
 * When a permission request returns with a refusal, a dialog lists what is missing, and its
 * confirm button opens the app's settings screen. onResume and onPause bracket the page for
 * AnalyticsUtil.
 */
package com.pelvavo.ishow.ui.easemob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.baselibrary.PermissionHelper;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.EaseUiManager;
import com.pelvavo.ishow.ui.base.BaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        //im登录
        EaseUiManager.getInstance().login();
        //检查聊天所需权限
        PermissionHelper.INSTANCE.checkChatPermissions(this);

        // The fragment learns which conversation to show only through the arguments built below,
        // so they are set before the transaction.
        EaseChatFragment easeChatFragment = new EaseChatFragment();

        Bundle args = new Bundle();

        // The extras are copied under the same keys. A missing chatType is passed on as 0, any
        // other missing extra as null.
        args.putInt("chatType", getIntent().getIntExtra("chatType", 0));
        args.putString("userIdCode", getIntent().getStringExtra("userIdCode"));
        args.putString("userName", getIntent().getStringExtra("userName"));
        args.putString("userAvatar", getIntent().getStringExtra("userAvatar"));
        args.putString("imUserId", getIntent().getStringExtra("imUserId"));

        easeChatFragment.setArguments(args);

        // replace swaps out any fragment already in chat_container, such as one restored after
        // recreation. commitAllowingStateLoss does not throw if the activity's state has already
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chat_container, easeChatFragment, "chat_frag")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_CHAT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_CHAT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        // Only results for the permission request code are handled here; other codes are ignored.
        if (requestCode == Constants.REQ_CODE_PERMISSION) {
            List<String> deniedList = new ArrayList<>();
            // The platform returns grantResults in the same order and length as permissions, so
            // index i pairs each result with its permission name.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }
            // The dialog appears only when at least one permission was refused; if all were
            // granted, nothing is shown.
            if (deniedList.size() > 0) {
                showMissingPermissionDialog(deniedList);
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog(List<String> deniedList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        StringBuilder sb = new StringBuilder();
        sb.append("当前应用缺少必要权限。请前往\"设置\"-\"权限\"-打开所需权限:");
        // The descriptions come back as a Set, so duplicates collapse to one line, in the set's
        // iteration order.
        Set<String> permissions = PermissionHelper.INSTANCE.getPermissionInfo(deniedList);
        for (String s : permissions) {
            sb.append("\n  -  " + s);
        }
        builder.setMessage(sb.toString());

        // The negative button does nothing except let the dialog dismiss itself.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.INSTANCE.startAppSettings(ChatActivity.this);
            }
        });

        // Because the dialog is not cancelable, a back press or a tap outside does not close it,
        // and the user must choose a button.
        builder.setCancelable(false);

        builder.show();
    }
}
