// Stand-in for the IM SDK's push message (the SDK is not served): the text that was pushed.
package io.rong.push.notification;

public class PushNotificationMessage {
    private final String pushContent;

    public PushNotificationMessage(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{pushContent=" + pushContent + "}";
    }
}
