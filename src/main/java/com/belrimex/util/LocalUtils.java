/*
 * Small device and app helpers: a fixed auto-login flag, a check for whether the app's process is
 * hidden or behind the lock screen, a pattern check for tag and alias strings, and a read of the
 * telephony device id.
 */
package com.belrimex.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.belrimex.application.BaseApplication;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalUtils {

    private static final String TAG = CommonUtils.class.getName();
    /**
     * Built from TAG, which takes CommonUtils's class name.
     */
    public static String SETTING_NAME = TAG + "_SETTING_NAME";
    public static final String SP_LastViewsList = "LastViewsList";

    public static boolean autoLogin(){
        // Always false, whatever the device state.
        return false;
    }

    /**
     * Only the first running process whose name starts with the package name decides the result.
     * It returns true if that process is neither foreground nor visible, or if the keyguard is
     * restricting input. With no matching process, or no ActivityManager, it returns false.
     */
    public static boolean isBackgroundRunning(Context context) {
        String processName = "com.belrimex.kd.app";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (activityManager == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.processName.startsWith(processName)) {
                boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
                if (isBackground || isLockedState)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }


    public static boolean isValidTagAndAlias(String s) {
        // Accepts CJK ideographs in the given range, digits, ASCII letters, underscore and hyphen;
        // {0,} lets an empty string match. "tag_1" passes, "a b" fails.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static String getImieNumber() {
        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // The id comes straight from TelephonyManager.
        return tm.getDeviceId();
    }

}
