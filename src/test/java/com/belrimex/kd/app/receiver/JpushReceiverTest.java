/*
 * Tests push handling. Each test logs in and publishes a request through api(); for order cases it
 * also turns a merchant's quote into an order. The server's orders then reply, advance or record a
 * payment, which delivers a push to the app. Assertions read the notification shade through
 * shown() and the preferences JpushReceiver keeps under AccountManager_NAME. They also read the
 * activities started when tap() fires the latest notification's content intent. Those preferences
 * are the JpushInfo and Remove maps, keyed by message id. Whether the app counts as running is set
 * through the ActivityManager's task list, with MainActivity as the base activity.
 */
package com.belrimex.kd.app.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.app.AppTest;
import com.belrimex.kd.app.LoginActivity;
import com.belrimex.kd.app.MainActivity;
import com.belrimex.kd.app.OrderDetailActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.app.ResponseNeedActivity;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notices: a merchant's reply or an order's move reaches JpushReceiver, which records it and reloads or opens. */
public class JpushReceiverTest extends AppTest {
    /**
     * Set by each publish() call and overwritten by the next, so a test that publishes twice must
     * save the first id itself.
     */
    private String repairId;
    /**
     * Set by order(); read by tradeNo() and by the advance and refund steps.
     */
    private String orderId;

    @Test
    public void aReplyNoticeIsRecordedAndReloadsTheWaitList() throws Exception {
        MainActivity main = login("13800000001");
        publish();
        click(main, R.id.rb_main_order);
        // Scheduled and real time both pass so that the list's loads finish before the badge is
        // checked hidden.
        later(300);
        // the list's loads (at once, and 300 ms after it resumes) are over
        Thread.sleep(300);
        later(10);
        final View badge = main.findViewById(R.id.tv_odcount);
        assertTrue(badge.getVisibility() != View.VISIBLE);
        // Merchant 501 replies to the request, which makes the server push a notice to this
        // device.
        server.orders().reply(repairId, "501", "请问是哪个型号？");
        await(new Condition() {
            public boolean holds() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // One reply gives a badge count of 1, and the awaiting list is reloaded to show one
        // response.
        assertEquals("1", texts(badge).trim());
        assertTrue(texts(main.findViewById(R.id.lv_od_wait)).contains("已有(1家响应)"));
        // The registration id answered at push initialisation has been stored.
        assertFalse(pref("register_id").isEmpty());
        // the custom message and the notification, kept under the same message id
        JsonObject info = only("JpushInfo");
        assertEquals("{\"msg_type\":\"msg\",\"repair_id\":\"" + repairId + "\"}", value(info).getAsString());
        JsonObject remove = only("Remove");
        // Both records are keyed by the same message id.
        assertEquals(info.keySet(), remove.keySet());
        JsonObject kept = JsonParser.parseString(value(remove).getAsString()).getAsJsonObject();
        // The Remove entry's JSON ties the message type, the repair id and the id of the
        // notification shown in the shade.
        assertEquals("msg|" + repairId + "|" + shown()[0].getId(), kept.get("msg_type").getAsString() + "|"
                + kept.get("repairid").getAsString() + "|" + kept.get("notificationid").getAsInt());
    }

    /** The device's pushes go to the account logged in on it last: another account's reply does not arrive. */
    @Test
    public void onlyTheLoggedInAccountsReplyArrives() throws Exception {
        login("13800000002");
        publish();
        // Saved because the publish() below overwrites repairId.
        String theirs = repairId;
        LoginActivity login = launch(LoginActivity.class, new Intent());
        signIn(login, "13800000001");
        // Consumes the screen the login started, so the later started() reads only what the notice
        // opens.
        shadowOf(login).getNextStartedActivity();
        publish();
        server.orders().reply(theirs, "502", "您好");
        server.orders().reply(repairId, "501", "请问是哪个型号？");
        // Two replies were sent, but exactly one alert is in the shade.
        assertEquals("商家回复了您的需求\n", alerts());
        tap();
        // The tapped notice opens this account's request, not the other account's.
        assertEquals(repairId, started().getStringExtra("repair_id"));
    }

    @Test
    public void openingAReplyNoticeShowsTheResponsesOverTheOrdersAndClearsIt() throws Exception {
        login("13800000001");
        publish();
        server.orders().reply(repairId, "501", "请问是哪个型号？");
        // No running tasks are set, so the app counts as not running.
        tap();
        // the app was not running: the orders tab under the responses
        Intent top = started();
        // The first intent taken is the responses screen, the second the main screen beneath it.
        Intent under = started();
        // Compared as "class|tag|jpush|repair_id": tag "1" and jpush 1 on the responses screen.
        assertEquals(ResponseNeedActivity.class.getName() + "|1|1|" + repairId, top.getComponent().getClassName()
                + "|" + top.getStringExtra("tag") + "|" + top.getIntExtra("jpush", 0) + "|" + top.getStringExtra("repair_id"));
        assertEquals(10, under.getIntExtra("action", 0));
        // Launched with action 10, the main screen has its orders tab checked.
        assertTrue(((RadioButton) launch(MainActivity.class, under).findViewById(R.id.rb_main_order)).isChecked());
        final ResponseNeedActivity rn = launch(ResponseNeedActivity.class, top);
        await(new Condition() {
            public boolean holds() {
                return texts(rn.findViewById(R.id.lv_responseneed_answar)).contains("请问是哪个型号？");
            }
        });
        // Once the responses have loaded, the notification is gone and both record maps are
        // emptied to "{}".
        assertEquals(0, shown().length);
        assertEquals("{}", pref("Remove"));
        assertEquals("{}", pref("JpushInfo"));
    }

    @Test
    public void anOrderNoticeReloadsTheOpenOrderAndIsCleared() {
        MainActivity main = login("13800000001");
        order();
        click(main, R.id.rb_main_order);
        later(300);
        // Switches to the sub-tab holding orders already taken.
        click(main, R.id.rb_order_already);
        final ListView lv = (ListView) main.findViewById(R.id.lv_od_already);
        await(new Condition() {
            public boolean holds() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 1;
            }
        });
        lv.performItemClick(null, 0, 0);
        final OrderDetailActivity d = next(main, OrderDetailActivity.class);
        final View confirm = d.findViewById(R.id.btn_orderdetail_submit);
        awaitOrder(d);
        // Before the order moves on, the confirm button is hidden.
        assertEquals(View.GONE, confirm.getVisibility());
        // Moves the order to status 150; its push makes the open detail screen reload and show the
        // confirm button.
        server.orders().advance(orderId, 150);
        await(new Condition() {
            public boolean holds() {
                return confirm.getVisibility() == View.VISIBLE;
            }
        });
        // the order's notice is cleared; the quote's stays
        assertEquals("商家回复了您的需求\n", alerts());
        assertFalse(pref("Remove").contains("orderstatus"));
    }

    @Test
    public void openingAnOrderNoticeWhileTheAppRunsOpensJustTheOrder() throws Exception {
        login("13800000001");
        order();
        server.orders().advance(orderId, 150);
        // A task with MainActivity at its base makes the app count as running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        tap();
        Intent i = started();
        // Only the order detail was started, with no main screen beneath it.
        assertNull(started());
        assertEquals(orderId + "|1", i.getStringExtra("orderId") + "|" + i.getIntExtra("jpush", 0));
        final OrderDetailActivity d = launch(OrderDetailActivity.class, i);
        await(new Condition() {
            public boolean holds() {
                return d.findViewById(R.id.btn_orderdetail_submit).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("商家回复了您的需求\n", alerts());
        // a notice opened with no records kept
        PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "JpushInfo", "0");
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_MSG_ID, "x"));
        awaitToast("jpush报错");
        assertNull(started());
    }

    @Test
    public void openingAStopNoticeShowsTheRefund() throws Exception {
        login("13800000001");
        order();
        // Records the order's payment by its trade number and amount, then requests a refund
        // through the API, which pushes a stop notice.
        server.orders().payNotice(tradeNo(), "150.00");
        api(BaseConstants.REFUND_ADD, "order_id", orderId, "type", "不想修了", "money", "150.00");
        tap();
        Intent i = started();
        assertEquals("1", i.getStringExtra("isStop"));
        final OrderDetailActivity d = launch(OrderDetailActivity.class, i);
        await(new Condition() {
            public boolean holds() {
                return texts(d.findViewById(R.id.tv_orderdetail_refundstate)).length() > 0;
            }
        });
        assertEquals("申请退款", texts(d.findViewById(R.id.tv_orderdetail_refundstate)).trim());
        assertEquals("150.00", texts(d.findViewById(R.id.tv_orderdetail_refundprice)).trim());
        assertEquals("商家回复了您的需求\n", alerts());
    }

    // ---- helpers

    private void publish() {
        // Registers appliance 101 and publishes a request for it, keeping the returned repair id.
        String uapp = api(BaseConstants.ADDAPP, "appliance_id", "101").getAsJsonObject().get("uapp_id").getAsString();
        repairId = api(BaseConstants.TRUESEND, "app_id", "101", "uapp_id", uapp, "breaks", "不制冷", "repair_time",
                "2030-01-01 10:00").getAsJsonObject().get("repair_id").getAsString();
    }

    /** A request quoted by merchant 501 and taken as an on-site order. */
    private void order() {
        publish();
        // ADDORDER takes the offer id from merchant 501's quote together with the repair id; the
        // order id is kept for the later steps.
        String offer = server.orders().quote(repairId, "501", "50", "100", "0");
        orderId = api(BaseConstants.ADDORDER, "repair_id", repairId, "offer_id", offer).getAsJsonObject()
                .get("order_id").getAsString();
    }

    private String tradeNo() {
        // The current order's out_trade_no, read from ORDERSTATUE, is what payNotice needs.
        return api(BaseConstants.ORDERSTATUE, "order_id", orderId).getAsJsonObject().get("out_trade_no").getAsString();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The notifications in the shade, once the pushes sent so far have arrived. */
    private StatusBarNotification[] shown() {
        // Runs the posted notify calls on the main looper first, so every push sent so far is in
        // the shade.
        later(10);
        return ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private String alerts() {
        StringBuilder sb = new StringBuilder();
        for (StatusBarNotification n : shown()) {
            // Each notification's text ends in a newline, so a single reply notice gives
            // "商家回复了您的需求\n".
            sb.append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    /** The user taps the latest notification. */
    private void tap() throws Exception {
        StatusBarNotification latest = null;
        for (StatusBarNotification n : shown()) {
            // Notification ids grow with each push, so the highest id is the newest. With an empty
            // shade latest stays null, and the send below throws.
            if (latest == null || n.getId() > latest.getId()) {
                latest = n;
            }
        }
        latest.getNotification().contentIntent.send();
        // The content intent is a broadcast; later(10) lets the receiver handle it and start its
        // screens.
        later(10);
    }

    private Intent started() {
        // Takes one started activity intent from the application, or null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    private String pref(String key) {
        // An unset key reads as "", which is not a JSON object for only().
        return PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, key, "");
    }

    /** The preference's map, checked to hold one entry. */
    private JsonObject only(String key) {
        JsonObject o = JsonParser.parseString(pref(key)).getAsJsonObject();
        // The assertion message shows the whole map when it holds other than one entry.
        assertEquals(o.toString(), 1, o.size());
        return o;
    }

    private static com.google.gson.JsonElement value(JsonObject o) {
        // The value under the map's first key; with only() this is its single entry.
        return o.get(o.keySet().iterator().next());
    }

    /** A reply's notice opened while the app runs, its orders never shown: back from the responses closes them. */
    @Test
    public void backFromANoticesResponsesBeforeTheOrdersLoaded() throws Exception {
        login("13800000001");
        publish();
        server.orders().reply(repairId, "501", "请问是哪个型号？");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        tap();
        // Launches the responses screen from the one intent the notice started while the app was
        // running.
        final ResponseNeedActivity rn = launch(ResponseNeedActivity.class, started());
        await(new Condition() {
            public boolean holds() {
                return texts(rn.findViewById(R.id.lv_responseneed_answar)).contains("请问是哪个型号？");
            }
        });
        // Back finishes the responses screen even though the orders list under it never loaded.
        tap(rn.findViewById(R.id.titlebar_back));
        assertTrue(rn.isFinishing());
    }

    /** A notice whose message the app kept no record of: shown and opened, it leaves the records and opens nothing. */
    @Test
    public void aNoticeWithNoRecordIsLeftAlone() throws Exception {
        login("13800000001");
        publish();
        server.orders().reply(repairId, "501", "请问是哪个型号？");
        assertEquals("商家回复了您的需求\n", alerts());
        // Saved so the record can be shown unchanged after the unknown notice arrives.
        String remove = pref("Remove");
        // A received notice with the unknown message id "x" and notification id 99 leaves the
        // Remove record as it was.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "x").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 99));
        later(10);
        assertEquals(remove, pref("Remove"));
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_MSG_ID, "x"));
        // Opening that unknown notice toasts and starts no screen.
        awaitToast("jpush报错");
        assertNull(started());
    }
}
