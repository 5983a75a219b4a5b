/*
 * Static helpers for JSON parsing with a date pattern, a blocking place-suggestion request, and
 * scrolling and ListView sizing inside a ScrollView.
 */
package com.belrimex.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.belrimex.net.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.net.URLEncoder;

public class CommonUtils {

    public static String SETTING_NAME = CommonUtils.class.getName() + "_SETTING_NAME";
    // 百度地图 place suggestion 的ak
    private static final String BAIDU_AK = "kdxPlaceSuggestionAk";

    public static <T> T fromJson(String json, Type type, String datePattern) {
        // A new Gson per call lets each call use its own date pattern.
        return new GsonBuilder().setDateFormat(datePattern).create().fromJson(json, type);
    }

    /** 百度地点输入提示（同步，在后台线程调用） */
    public static <T> T getPlaceSuggestion(Context context, String query, Class<T> clazz) {
        try {
            // The base URL comes from the kdx.place property on each call and defaults to the
            // public map API; query and region are URL-encoded as UTF-8.
            String url = System.getProperty("kdx.place", "http://api.map.baidu.com")
                    + "/place/v2/suggestion?query=" + URLEncoder.encode(query, "UTF-8")
                    + "&region=" + URLEncoder.encode("全国", "UTF-8") + "&output=json&ak=" + BAIDU_AK;
            return new Gson().fromJson(HttpUtils.getJsonStringNoCache(url, true), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        // Posted so it runs after layout, when heights are measured; content shorter than the view
        // gives a negative offset, which is clamped to 0.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                scroll.scrollTo(0, Math.max(offset, 0));
            }
        });
    }

    /** 让ScrollView中的ListView显示全部条目 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Zero specs mean UNSPECIFIED, so each row takes its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three 50px rows with 2px dividers give 154px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
