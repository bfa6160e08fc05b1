/*
 * Part of the stand-in for Umeng push (see PushAgent): receives the tap on a notification that
 * UmengMessageHandler posted and hands its message to the click handler set on PushAgent. The
 * messages wait here, in memory, under their notification's id.
 */
package com.umeng.message;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class NotificationClickReceiver extends BroadcastReceiver {

    private static final Map<Integer, UMessage> posted = new HashMap<>();

    static synchronized PendingIntent intentFor(Context context, int id, UMessage msg) {
        posted.put(id, msg);
        Intent intent = new Intent(context, NotificationClickReceiver.class).putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UMessage msg;
        synchronized (NotificationClickReceiver.class) {
            msg = posted.remove(intent.getIntExtra("id", 0));
        }
        UmengNotificationClickHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
        if (msg != null && handler != null) {
            handler.handleMessage(context, msg);
        }
    }
}
