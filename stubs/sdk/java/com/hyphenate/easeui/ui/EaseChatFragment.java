/*
 * Stand-in for the EaseUI chat kit's EaseChatFragment (shipped as source beside the Hyphenate SDK,
 * served by no registry): the conversation of the signed-in account with the peer named by the
 * "imUserId" argument ("userName" titles it), as a list of messages and an input with a send
 * button. Its views are built in code. New messages refresh the list.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseChatFragment extends Fragment {

    private String peer;
    private String peerName;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private EditText input;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            View view = getView();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        peer = args.getString("imUserId");
        peerName = TextUtils.isEmpty(args.getString("userName")) ? peer : args.getString("userName");

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(peerName);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);

        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getContext());
        input = new EditText(getContext());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onStop();
    }

    /**
     * Only a text message can be sent here, while EaseUI's fragment also offers pictures, voice
     * and location through its input menu.
     */
    private void send() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text) || peer == null) {
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, peer));
        input.setText("");
        refresh();
    }

    /**
     * Each time, the whole list is rebuilt as plain "name: text" lines, whereas EaseUI's fragment
     * draws message bubbles and shows image, voice and other kinds.
     */
    private void refresh() {
        if (adapter == null || peer == null) {
            return;
        }
        adapter.clear();
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage m : EMClient.getInstance().chatManager().getConversation(peer).getAllMessages()) {
            String who = m.getFrom().equals(me) ? "我" : peerName;
            adapter.add(who + ": " + m.getBody().getMessage());
        }
        listView.setSelection(adapter.getCount() - 1);
    }
}
