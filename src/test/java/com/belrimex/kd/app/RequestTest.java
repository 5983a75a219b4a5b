/*
 * Drives the app's request-publishing screens end to end under Robolectric. Each test logs a user
 * in, or gives a guest the appliance and address forms as extras. It then walks the appliance
 * detail, repair form, preview and type-choice screens with clicks, typing and a dragged date
 * picker. Finally it checks the shown text, toasts and the awaiting-order list read back through
 * api(). detail() builds the common starting point: a logged-in user with an address and an
 * appliance, its detail screen open. waitList() polls the orders tab until its list holds the
 * expected count, because screens fill their lists asynchronously.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestTest extends AppTest {
    /**
     * Alternating key/value pairs: sent as form fields to ADDADRS_URL in detail() and turned into
     * the guest's address map by map(). The confirm screen's address line joins the district,
     * address and street values.
     */
    private static final String[] ADDRESS = {"user_name", "张三", "mobile_phone", "13800000001", "district", "朝阳区",
            "address", "建国路", "street", "1号", "latitude", "39.9", "longitude", "116.4"};

    @Test
    public void repairRequestIsPublishedAndAwaitsResponse() {
        ApplianceDetailActivity d = detail();
        click(d, R.id.rbtn_appliancedetail_fix);
        click(d, R.id.btn_appliancedetail_submit);
        RepairOrderActivity r = next(d, RepairOrderActivity.class);
        type(r, R.id.et_reporder_appearance, "不制冷");
        // The returned text is matched again on the confirm screen and in the published list item,
        // so the picked time must survive both steps unchanged.
        String time = tomorrow(r);
        click(r, R.id.btn_reporder_preview);
        RepairOrderConfirmActivity c = awaitNext(r, RepairOrderConfirmActivity.class);
        String shown = texts(c.getWindow().getDecorView());
        assertTrue(shown, shown.contains("电器：空调\n品牌：格力\n地址：朝阳区建国路1号\n故障：不制冷\n预约时间：" + time));
        // Checked between preview and submit: an empty awaiting list here shows that previewing
        // alone publishes nothing.
        assertEquals(0, api(BaseConstants.ORDER_LIST_WAIT).getAsJsonArray().size());// 预览不发布
        click(c, R.id.btn_repordconfirm_submit);
        awaitToast("需求发布成功");
        // Submitting moves to the main screen, whose awaiting list must then hold exactly one
        // request.
        String item = first(waitList(next(c, MainActivity.class), 1));
        assertTrue(item, item.contains("不制冷") && item.contains("预约上门时间：" + time));
    }

    @Test
    public void maintenanceRequestIsPublishedFromAnItem() {
        ApplianceDetailActivity d = detail();
        click(d, R.id.rbtn_appliancedetail_maintain);
        final AdapterView<?> gv = (AdapterView<?>) d.findViewById(R.id.gv_appliancedetail_service);
        // The service grid is filled after the maintenance button is chosen; the test relies on
        // exactly two items being offered.
        await(new Condition() {
            public boolean holds() {
                return gv.getCount() == 2;
            }
        });
        // Submitting before any service item is chosen only toasts and opens nothing.
        click(d, R.id.btn_appliancedetail_submit);
        assertEquals("请选择养护类型...", toast());
        // Picks position 1, the second service. The order it publishes carries tag "2", while the
        // repair order in guestRequestsAfterLoggingIn carries tag "1".
        gv.performItemClick(null, 1, 1);
        click(d, R.id.btn_appliancedetail_submit);
        MainActivity m = awaitNext(d, MainActivity.class);
        click(m, R.id.rb_main_order);
        String item = first(waitList(m, 1));
        assertTrue(item, item.contains("空调加氟") && !item.contains("预约上门时间"));
        assertEquals("2", api(BaseConstants.ORDER_LIST_WAIT).getAsJsonArray().get(0).getAsJsonObject().get("tag").getAsString());
    }

    @Test
    public void cancelledRequestLeavesTheAwaitingList() {
        ApplianceDetailActivity d = detail();
        // Publishes a request straight through the API rather than the screens, with a far-off
        // repair time so it stays in the awaiting list.
        api(BaseConstants.TRUESEND, "app_id", "201", "uapp_id", d.getIntent().getStringExtra("uapp_id"),
                "breaks", "漏水", "repair_time", "2030-01-01 10:00");
        // Action 10 opens the main screen on its orders tab, as JpushReceiverTest checks through
        // the rb_main_order button.
        MainActivity m = launch(MainActivity.class, new Intent().putExtra("action", 10));
        waitList(m, 1).performItemClick(null, 0, 0);
        final ResponseNeedActivity rn = next(m, ResponseNeedActivity.class);
        click(rn, R.id.titlebar_right);
        // Cancelling from the title bar first asks for confirmation in a dialog; ShadowDialog
        // hands back the most recent one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确认取消该需求？"));
        dialog.findViewById(R.id.ok).performClick();
        awaitToast("需求取消成功");
        // Runs scheduled work for 500 ms so the responses screen can finish after its toast.
        later(500);
        assertTrue(rn.isFinishing());
        // A fresh main screen reloads the list from the server, so waiting for zero entries shows
        // the request is gone there too.
        waitList(launch(MainActivity.class, new Intent().putExtra("action", 10)), 0);
    }

    @Test
    public void mistakesPostNothing() {
        ApplianceDetailActivity d = detail();
        // Neither repair nor maintenance is chosen yet.
        click(d, R.id.btn_appliancedetail_submit);
        assertEquals("请选择操作...", toast());
        click(d, R.id.rbtn_appliancedetail_fix);
        click(d, R.id.btn_appliancedetail_submit);
        RepairOrderActivity r = next(d, RepairOrderActivity.class);
        // An empty form toasts. With only the fault typed and no time picked, the same toast
        // appears.
        click(r, R.id.btn_reporder_preview);
        assertEquals("请填入必选项...", toast());
        type(r, R.id.et_reporder_appearance, "不制冷");
        click(r, R.id.btn_reporder_preview);
        assertEquals("请填入必选项...", toast());
        // After 300 ms of scheduled work, the form has still started no screen.
        later(300);
        assertNull(shadowOf(r).getNextStartedActivity());
        // 养护：未选项目；无养护项目的电器不能发布
        TypeActivity t = type3(new Intent().putExtra("uapp_id", d.getIntent().getStringExtra("uapp_id")), "201");
        click(t, R.id.titlebar_right);
        assertEquals("不能为空", toast());
        // Appliance 103 offers no maintenance items: the screen toasts, and its title-bar button
        // is left unclickable.
        TypeActivity none = type3(new Intent(), "103");
        awaitToast("此类电器无需选择规格");
        assertFalse(none.findViewById(R.id.titlebar_right).isClickable());
        // None of the failed attempts reached the server's awaiting list.
        assertEquals(0, api(BaseConstants.ORDER_LIST_WAIT).getAsJsonArray().size());
    }

    @Test
    public void guestRequestsAfterLoggingIn() {
        // A fresh, empty UserInfo makes the screens treat the user as not logged in, so the guest
        // path is taken.
        LocalData.getInstance().setUserInfo(new UserInfo());
        RepairOrderActivity r = launch(RepairOrderActivity.class, guest(new Intent().putExtra("appCName", "空调")
                .putExtra("appSName", "格力")));
        type(r, R.id.et_reporder_appearance, "不制冷");
        String time = tomorrow(r);
        click(r, R.id.btn_reporder_preview);
        next(r, RepairOrderConfirmActivity.class);
        // Goes back from the first preview and previews again; the second confirm screen must show
        // the same text.
        tap(r.findViewById(R.id.btn_reporder_preview));// back from the preview, previewed again
        RepairOrderConfirmActivity c = next(r, RepairOrderConfirmActivity.class);
        String shown = texts(c.getWindow().getDecorView());
        assertTrue(shown, shown.contains("电器：空调\n品牌：格力\n地址：朝阳区建国路1号\n故障：不制冷\n预约时间：" + time));
        click(c, R.id.btn_repordconfirm_submit);
        // Submitting as a guest opens the login screen. Once signed in, its result returns to the
        // confirm screen, which then publishes.
        loginFor(c, "13800000001");
        awaitToast("需求发布成功");
        awaitNext(c, MainActivity.class);
        assertEquals("1", api(BaseConstants.ORDER_LIST_WAIT).getAsJsonArray().get(0).getAsJsonObject().get("tag").getAsString());
        // Clears the user again, so the maintenance path below also starts as a guest.
        LocalData.getInstance().setUserInfo(new UserInfo());
        TypeActivity t = type3(guest(new Intent()), "201");
        ((ListView) t.findViewById(R.id.lv_type_choice)).performItemClick(null, 0, 0);
        click(t, R.id.titlebar_right);
        loginFor(t, "13800000002");
        // The first press only led to the login; pressing again after signing in publishes and
        // moves on to the main screen.
        click(t, R.id.titlebar_right);
        awaitNext(t, MainActivity.class);
        JsonObject o = api(BaseConstants.ORDER_LIST_WAIT).getAsJsonArray().get(0).getAsJsonObject();
        // Tag and fault read together: "2" followed by the chosen service name.
        assertEquals("2空调清洗", o.get("tag").getAsString() + o.get("breaks").getAsString());
        // The second account ends up with exactly one appliance, registered from the guest's
        // appliance form.
        assertEquals(1, api(BaseConstants.USERAPPLIST_URL).getAsJsonArray().size());
    }

    /** The extras AddAppliancesInfoActivity gives a guest: the appliance form and the address form as maps. */
    private static Intent guest(Intent i) {
        // A guest has no user id, token or saved address, so those keys map to null (HashMap
        // allows null values). Appliance and brand come from the form.
        return i.putExtra("map", map("nums", "1", "user_id", null, "token", null, "appliance_id", "201", "brand_id", "3",
                "address_id", null)).putExtra("address", map(ADDRESS));
    }

    /**
     * Pairs kv[0]→kv[1], kv[2]→kv[3], and so on. The 14 entries of ADDRESS give 7 keys. An
     * odd-length array throws at kv[i + 1] on the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The login the screen asks a guest for, handed back as its result. */
    private void loginFor(Activity a, final String phone) {
        // Order matters: wait for the login screen, sign in, then go back so the login's result
        // reaches a.
        LoginActivity login = awaitNext(a, LoginActivity.class);
        signIn(login, phone);
        back(login, a);
    }

    private TypeActivity type3(Intent i, String appId) {
        // The wait ends on either outcome: an appliance with no maintenance items never fills the
        // list, so its toast also ends the wait.
        final TypeActivity t = launch(TypeActivity.class, i.putExtra("option", 3).putExtra("id", appId));
        await(new Condition() {
            public boolean holds() {
                return "此类电器无需选择规格".equals(toast()) || ((ListView) t.findViewById(R.id.lv_type_choice)).getCount() > 0;
            }
        });
        return t;
    }

    /** A personal user with an air conditioner (格力, at an address) taps it on 我的电器. */
    private ApplianceDetailActivity detail() {
        // Logs in, adds an address, reads back the first address id, and registers appliance 201
        // with brand 3 at it before the main screen loads.
        login("13800000001");
        api(BaseConstants.ADDADRS_URL, ADDRESS);
        String adrs = api(BaseConstants.ADRSLIST_URL).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        api(BaseConstants.ADDAPP, "nums", "1", "appliance_id", "201", "brand_id", "3", "address_id", adrs);
        MainActivity m = launch(MainActivity.class, new Intent());
        final AdapterView<?> gv = (AdapterView<?>) m.findViewById(R.id.gv_appliances);
        await(new Condition() {
            public boolean holds() {
                return gv.getCount() > 0;
            }
        });
        // Opens the first appliance in the grid.
        gv.performItemClick(null, 0, 0);
        final ApplianceDetailActivity d = next(m, ApplianceDetailActivity.class);
        await(new Condition() {
            public boolean holds() {
                // The detail screen fills its brand text after loading, so this wait shows the
                // appliance's data has arrived.
                return texts(d.findViewById(R.id.tv_appliancedetail_brand)).contains("格力");
            }
        });
        return d;
    }

    /** The orders tab's 待响应 list once it holds n requests. */
    private ListView waitList(final MainActivity m, final int n) {
        await(new Condition() {
            public boolean holds() {
                // The list is looked up on every poll because the orders tab may not have built it
                // yet. Footers are subtracted: an adapter count of 2 with one footer counts as 1
                // request.
                ListView l = (ListView) m.findViewById(R.id.lv_od_wait);
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getFooterViewsCount() == n;
            }
        });
        return (ListView) m.findViewById(R.id.lv_od_wait);
    }

    private static String first(ListView l) {
        // Builds row 0 fresh, with no recycled view, and reads all its text.
        return texts(l.getAdapter().getView(0, null, l));
    }

    /** Picks tomorrow, this hour, on the time picker. */
    private String tomorrow(RepairOrderActivity r) {
        click(r, R.id.rl_reporder_date);
        View pw = r.timePickerPopWin.getContentView();
        // Drags the day column up by 200 px to move from today to the next day.
        drag(pw.findViewById(R.id.pv_day), -200);
        pw.findViewById(R.id.btn_confirm).performClick();
        // 86400000 ms is 24 hours, so this is tomorrow's date in the picker's yyyy-MM-dd form.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        String time = texts(r.findViewById(R.id.tv_reporder_date)).trim();
        // The shown time must be that date followed by a two-digit hour and ":00", for example the
        // date then "14:00".
        assertTrue(time, time.matches(day + " \\d\\d:00"));
        return time;
    }

    private static void drag(View v, float dy) {
        // Press at (10, 300), move to (10, 300 + dy), then release there; with dy = -200 the
        // finger ends at y 100. Event times are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }
}
