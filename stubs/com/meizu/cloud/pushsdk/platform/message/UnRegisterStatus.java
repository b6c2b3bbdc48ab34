// Stand-in for Meizu push's UnRegisterStatus (only passed to a callback that logs it).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
