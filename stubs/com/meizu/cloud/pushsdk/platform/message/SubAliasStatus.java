// Stand-in for Meizu push's SubAliasStatus (only passed to a callback that logs it).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
