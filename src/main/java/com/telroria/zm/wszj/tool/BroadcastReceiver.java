/*
 * Receives RongCloud push notifications and prints each arriving message to standard output. Both
 * callbacks return false, leaving display and click handling to the push library's default
 * behavior.
 */
package com.telroria.zm.wszj.tool;

import android.content.Context;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class BroadcastReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        System.out.println("推送消息"+pushNotificationMessage);
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        return false;
    }
}
