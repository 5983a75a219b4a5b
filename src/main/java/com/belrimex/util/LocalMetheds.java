/*
 * Small app helpers: a phone number format check, a test for whether a package has a running task,
 * and display text for a distance in meters.
 */
package com.belrimex.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class LocalMetheds {

    /** 手机号码格式 */
    public static boolean checkPhoneNo(String phone) {
        // Exactly 11 digits with a leading 1 and a second digit from 3 to 9; e.g. 13812345678
        // passes, 12812345678 fails.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** 应用是否已有界面在运行 */
    public static boolean isRunningApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and matches on the package of each task's base activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : tasks) {
            if (info.baseActivity != null && packageName.equals(info.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** 距离（米）转为显示文字 */
    public static String meterParse(long meters) {
        if (meters < 1000) {
            return meters + "m";
        }
        // 999 gives "999m" and 1500 gives "1.5km"; the default locale is used, so the decimal
        // separator may be a comma.
        return String.format("%.1fkm", meters / 1000.0);
    }
}
