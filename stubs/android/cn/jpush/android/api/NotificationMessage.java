// Stand-in for JPush's NotificationMessage: a shown notification; notificationExtras is its JSON extras.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
