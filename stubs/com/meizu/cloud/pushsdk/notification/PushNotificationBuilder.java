// Stand-in for Meizu push's PushNotificationBuilder (only passed to a callback that logs it).
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
