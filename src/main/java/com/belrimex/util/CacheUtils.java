/*
 * Caches the text of a URL's response as a file under external storage, one file per URL, and
 * decides when that file is still fresh. The URL is turned into a file name by SetUrlToFilePath.
 * getUrlCache, setUrlCache and clearCacheByUrl all use that same path, so they read, write and
 * delete the same file. getUrlCache uses the network state to choose the allowed file age.
 */
package com.belrimex.util;

import android.os.Environment;
import android.util.Log;

import com.belrimex.application.BaseApplication;
import com.belrimex.kd.app.R;

import java.io.File;
import java.io.IOException;

public class CacheUtils {

    private static final String TAG = CacheUtils.class.getName();
    // 1 week cache timeout for mobile devices
    private static final int CONFIG_CACHE_MOBILE_TIMEOUT = 7 * 24 * 60 * 60 * 1000;
    /**
     * Compared in milliseconds against the file age when the network state is 1.
     */
    private static final int CONFIG_CACHE_WIFI_TIMEOUT = 1568930816;
    /**
     * Read once, when the class loads, so BaseApplication's instance must already exist by then.
     */
    static String Save_RootFile = BaseApplication.getInstance().getString(R.string.app_name_en);
    public static String CACHE_TYPE_FILE_PATH = Environment.getExternalStorageDirectory()
            + File.separator + Save_RootFile + File.separator + "cache/filecache/";


    public static String getUrlCache(String url) {
        if (url == null)
            return null;

        String result = null;
        // State 0 skips every age check; any state other than 0, 1 or 2 also reads the file
        // without an age limit.
        int NETWORKTYPE = NetworkUtils.getNetworkState();
        String tag = SetUrlToFilePath(CACHE_TYPE_FILE_PATH, url);
        File cf = new File(tag);

        if (cf.exists() && cf.isFile()) {
            // Age in milliseconds since the file was last written; it is negative only if the
            // file's time is ahead of the clock.
            long timeout = System.currentTimeMillis() - cf.lastModified();
            Log.d(TAG, cf.getAbsolutePath() + " expiredTime:" + timeout / (1000 * 60) + "min");

            // Without a network the cache is always used; otherwise it must not be expired
            if (NETWORKTYPE != 0 && timeout < 0) {
                return result;
            }
            // Example: on state 2 a file eight days old (691,200,000 ms) is over the 604,800,000
            // ms limit, so null is returned.
            if (NETWORKTYPE == 1
                    && timeout > CONFIG_CACHE_WIFI_TIMEOUT) {
                return result;
            }
            if (NETWORKTYPE == 2
                    && timeout > CONFIG_CACHE_MOBILE_TIMEOUT) {
                return result;
            }

            // A read failure is printed and null is returned, the same result as a cache miss.
            try {
                result = FileUtils.readTextFile(cf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String SetUrlToFilePath(String urlPath,String url){
        return urlPath+url.replaceAll("[/|&|?|:|%]+","_")+".dat";
    }

    /**
     * A null url throws from replaceAll; a write failure is logged and swallowed.
     */
    public static void setUrlCache(String data, String url) {
        String tag = SetUrlToFilePath(CACHE_TYPE_FILE_PATH,url);
        File cf = new File(tag);
        try {
            FileUtils.writeTextFile(cf, data);
        } catch (IOException e) {
            Log.d(TAG, "write " + cf.getAbsolutePath() + " data failed!");
            e.printStackTrace();
        }
    }
    public static void clearCacheByUrl(String url){
        String tag = SetUrlToFilePath(CACHE_TYPE_FILE_PATH,url);
        File cf = new File(tag);
        FileUtils.delFile(cf);
    }
}
