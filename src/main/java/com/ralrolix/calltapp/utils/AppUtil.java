package com.ralrolix.calltapp.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.ralrolix.calltapp.MainActivity;

import java.util.List;

/**
 * Static helpers for app state and for opening settings screens. Several of them depend on
 * MainActivity.mainActivityContext being set.
 */
public class AppUtil {
    private final static String TAG = "AppUtil_TAG";

    /**
     * Returns the raw manufacturer string. requestAutoLaunchPermission lowercases it to choose a
     * settings screen.
     */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * 获得sdk版本
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * APP 是否在前台运行
     */
    public static boolean isAppRunning(Context context) {
        // Returns false for a null context, a null process list, or when no process carries the
        // package name.
        if (null != context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo process : list) {
                    // Only the process named exactly after the package is checked, and the first
                    // match decides the result.
                    if (context.getPackageName().equals(process.processName)) {
                        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        }
        return false;
    }

    public static void checkAutoLaunchPermission() {
        // A dialog cannot be shown without the activity context, so the prompt is skipped.
        if (MainActivity.mainActivityContext == null) return;

        final ACache aCache = ACache.get(MainActivity.mainActivityContext);
        // Both buttons store "false", so the prompt stops once the user picks either one.
        // Dismissing it by cancel stores nothing, so it appears again on the next call.
        if ("false".equals(aCache.getAsString("check_auto_launch"))) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivityContext);
        builder.setTitle("授权自启动权限");
        builder.setMessage("打开自启动权限可以获取更好的通话功能体验，是否授权？");
        builder.setCancelable(true);
        builder.setPositiveButton("现在授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is stored before leaving for settings so the prompt does not return
                // afterwards.
                aCache.put("check_auto_launch","false");
                requestAutoLaunchPermission();
            }
        });
        builder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                aCache.put("check_auto_launch","false");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 引导用户到自启动设置页面授权
     */
    public static void requestAutoLaunchPermission() {
        Intent intent = new Intent();
        // Any failure, such as ActivityNotFoundException when the component does not exist on this
        // device, is caught and only logged.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = null;
            // A null manufacturer becomes "" and falls through to default. Lowercasing lets case
            // variants match the same branch.
            switch (AppUtil.getMobileType() == null ? "" : AppUtil.getMobileType().toLowerCase()) {
                case "xiaomi": // 小米
                    componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                    break;
                case "meizu": // 魅族
                    componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
                    break;
                case "huawei": // 华为
                    // The target screen depends on the API level, with one component each for 26+,
                    // 23 to 25, and older.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                    } else { // others
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.com.huawei.permissionmanager.ui.MainActivity");
                    }
                    break;
                case "samsung": // 三星
                    componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
                    break;
                case "oppo": // OPPO
                    componentName = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
                    break;
                case "vivo": // VIVO
                    componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
                    break;
                case "ulong": // 酷比
                    componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
                    break;
                // Only an action is set here. componentName stays null, so the intent resolves by
                // its action.
                case "letv": //乐视
                    intent.setAction("com.letv.android.permissionautoboot");
                    break;
                default: // 其他手机
                    // On API 9+ the app's own details page is opened through a "package:" URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", MainActivity.mainActivityContext.getPackageName(), null));
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", MainActivity.mainActivityContext.getPackageName());
                    }
                    break;
            }

            // In the action-only branches componentName is null, so the intent resolves by action
            // and data.
            intent.setComponent(componentName);
            MainActivity.mainActivityContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "requestAutoLaunchPermission: ", e.getCause());
        }
    }

    /**
     * 应用信息界面
     *
     * @param context 上下文
     */
    public static void openAppSettingPage(Context context) {
        // A null context returns without starting anything.
        if (context == null) return;
        Intent localIntent = new Intent();
        // NEW_TASK lets callers pass a non-activity context such as an application or service
        // context.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { //2.3（ApiLevel 9）以上，使用SDK提供的接口
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else { //2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * 打开系统设置页面
     *
     * @param context 上下文
     */
    public static void openSystemSettingPage(Context context) {
        if (context == null) return;
        // Opens the top-level system settings screen, not this app's page.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
