/*
 * Robolectric tests that drive the order tabs of MainActivity and the screens opened from them,
 * then check what those screens show against state built on the test server. The tests log in and
 * build requests, merchant replies, quotes and orders with the private helpers publish, order and
 * finished. Those helpers share the appliance id kept in uappId. The tests then open the orders
 * tab with orders and read lists as text through shown, open and awaitRows. Outcomes are checked
 * both on screen and through api reads of the server's lists. noLocation clears the location
 * properties that one test sets.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.kd.bean.LocalData;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and the merchants' responses: the order lists, deleting, the chat, choosing a quote, merchant details. */
public class OrdersTest extends AppTest {
    /**
     * Appliance id from the first publish call in a test, reused by later publishes and by the
     * protection request in the pull test; null until then.
     */
    private String uappId;

    @Test
    public void ordersByStateWithUnreadBadge() throws Exception {
        // Two merchants answer this request: 501 with a text reply and 502 with a quote. So the
        // wait row reads "已有(2家响应)" and its unread count is 2.
        MainActivity main = login("13800000001");
        String wait = publish("不制冷");
        server.orders().reply(wait, "501", "请问是哪个型号？");
        server.orders().quote(wait, "502", "30", "100.5", "20");
        // Each helper call here yields one request: the second becomes an accepted order, the
        // third a finished one. Each tab then has exactly one row.
        order(publish("漏水"), "501");
        finished("异响");
        orders(main);
        String w = shown(main, R.id.rb_order_wait, R.id.lv_od_wait);
        assertTrue(w, w.startsWith("不制冷\n已有(2家响应)\n2\n预约上门时间：2030-01-01 10:00\n订单日期："));
        final View badge = main.findViewById(R.id.tv_odcount);
        // The badge counts unread responses on waiting requests: one reply plus one quote gives 2.
        assertEquals("2", texts(badge).trim());
        assertTrue(shown(main, R.id.rb_order_already, R.id.lv_od_already).startsWith("漏水\n已接单\n"));
        assertTrue(shown(main, R.id.rb_order_complete, R.id.lv_od_complete).startsWith("异响\n"));
        // its detail names only the steps an unpaused on-site order has
        tap(((ListView) main.findViewById(R.id.lv_od_complete)).getChildAt(0));
        OrderDetailActivity d = next(main, OrderDetailActivity.class);
        awaitOrder(d);
        // Only three follow-up steps are shown, matching the order built by finished.
        assertEquals("已接单\n已报价\n已完成\n", texts(d.findViewById(R.id.layout_orderdetail_follow)));

        // a new reply, then a pull on the wait list: the badge counts it once
        server.orders().reply(wait, "502", "可以上门");
        main.findViewById(R.id.rb_order_wait).performClick();
        pull(main.findViewById(R.id.refresh_wait));
        await(new Condition() {
            public boolean holds() {
                // One more reply from 502 raises the unread total from 2 to 3.
                return texts(badge).trim().equals("3");
            }
        });
    }

    @Test
    public void deleteAFinishedOrderBySwipe() {
        MainActivity main = login("13800000001");
        finished("异响");
        orders(main);
        shown(main, R.id.rb_order_complete, R.id.lv_od_complete);
        ListView lv = (ListView) main.findViewById(R.id.lv_od_complete);
        View row = lv.getChildAt(0);
        // The vertical middle of the first row, so that every touch event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // A leftward drag from x=300 to x=60 over 40 ms, which must expose the row's delete action
        // before it can be clicked.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 60, y, 0));
        row.findViewById(R.id.delete_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        awaitToast("删除成功");
        // The adapter also holds footer rows, such as the loading row, so only data rows are
        // compared; the server list is then checked to be empty too.
        assertEquals(0, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        assertEquals(0, api(BaseConstants.ORDER_LIST_COMPLETE).getAsJsonArray().size());
    }

    @Test
    public void chatInTextAndPhotoSeeTheDetailsThenTheUnreadCountDrops() throws Exception {
        MainActivity main = login("13800000001");
        String rid = publish("不制冷");
        server.orders().reply(rid, "501", "请问是哪个型号？");
        orders(main);
        ResponseNeedActivity rn = open(main, 1);
        // Opening the request does not clear the badge yet; it drops only after returning to the
        // main screen (see comeBack).
        assertEquals("1", texts(main.findViewById(R.id.tv_odcount)).trim());
        ListView chat = (ListView) rn.findViewById(R.id.lv_responseneed_answar);
        // The first chat row holds the merchant's name, brands, an unchecked line such as a time,
        // and the reply text.
        assertTrue(texts(chat), texts(chat).matches("李师傅\\(快点家电维修中心\\)\n海尔,美的\n.*\n请问是哪个型号？\n"));

        type(rn, R.id.et_chatbar_inputbox, "海尔双门冰箱");
        click(rn, R.id.iv_chatbar_send);
        awaitRows(chat, 2);
        // (?s) lets ".*" span the merchant's earlier row, so only the last four lines, the user's
        // new message, are pinned.
        assertTrue(texts(chat), texts(chat).matches("(?s).*\n张三\n[^\n]*\n海尔双门冰箱\n"));

        // a photo from the camera goes to storage, then into the chat as its address
        click(rn, R.id.iv_chatbar_add);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button1).performClick();
        Intent camera = shadowOf(rn).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written where the activity expects the camera to have saved it, before the
        // camera result is delivered.
        File shot = new File(Environment.getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile, "chat.jpg");
        shot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the activity must read the photo from the file it
        // named itself.
        shadowOf(rn).receiveResult(camera, Activity.RESULT_OK, null);
        awaitRows(chat, 3);
        // Index 2 is the third chat entry: the merchant's reply, the user's text, then the photo.
        JsonObject photo = api(BaseConstants.REPLYLIST, "repair_id", rid).getAsJsonArray().get(2).getAsJsonObject();
        assertEquals(2, photo.get("type_id").getAsInt());
        // The content is the storage URL prefix plus an object key; stripping the prefix leaves
        // the key to check.
        String key = photo.get("content").getAsString().substring(ApiConfig.urlAliyun.length());
        assertTrue(key, key.startsWith("users/chatphoto/1/"));
        // The upload must have reached the local object store: kdx.oss.dir if set, else kdx-oss
        // under the temp dir, with the key under appliance/.
        assertTrue(new File(System.getProperty("kdx.oss.dir", System.getProperty("java.io.tmpdir") + "/kdx-oss"),
                "appliance/" + key).length() > 0);

        click(rn, R.id.tab_response_3);
        final View root = rn.getWindow().getDecorView();
        await(new Condition() {
            public boolean holds() {
                return texts(root).contains("故障：不制冷\n预约时间：2030-01-01 10:00:00\n");
            }
        });

        click(rn, R.id.titlebar_back);
        assertTrue(rn.isFinishing());
        comeBack(main);
        // The unread "1" line that came after the response count is gone once the chat was read,
        // so "预约上门时间" follows directly.
        assertTrue(texts(main.findViewById(R.id.lv_od_wait)).startsWith("不制冷\n已有(1家响应)\n预约上门时间"));
    }

    @Test
    public void chooseAnOnSiteQuoteAndConfirmTheOrder() {
        MainActivity main = login("13800000001");
        server.orders().quote(publish("不制冷"), "501", "30.00", "120.50", "45");
        orders(main);
        ResponseNeedActivity rn = open(main, 1);
        ListView estimate = (ListView) rn.findViewById(R.id.lv_responseneed_estimate);
        // The total is 30.00 + 120.50 + 45 = 195.50, shown as 195, so the fraction is dropped.
        assertEquals("李师傅(快点家电维修中心)     195\n", texts(estimate));
        click(rn, R.id.ibtn_responseneed_order);
        // Ordering without first picking a merchant in the estimate list only raises this toast.
        assertEquals("请选择要服务的商家", toast());
        estimate.performItemClick(estimate.getChildAt(0), 0, 0);
        click(rn, R.id.ibtn_responseneed_order);
        ConfirmOrderActivity confirm = awaitNext(rn, ConfirmOrderActivity.class);
        String shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("冰箱\n不制冷\n2030-01-01 10:00:00\n李师傅(快点家电维修中心)\n张三\n13800000001\n"));
        // Each fee is shown without its fraction: 120.50 appears as 120元.
        assertTrue(shown, shown.contains("检测费：\n30元\n维修费：\n120元\n配件费：\n45元\n上门服务\n"));
        // An on-site order hides the section for how the repaired appliance comes back.
        assertEquals(View.GONE, confirm.findViewById(R.id.layout_confirm_finishback).getVisibility());
        click(confirm, R.id.btn_confirmorder_submit);
        toMain(main, awaitStarted(confirm, MainActivity.class));
        assertTrue(confirm.isFinishing());
        orders(main);
        assertTrue(shown(main, R.id.rb_order_already, R.id.lv_od_already)
                .startsWith("不制冷\n已接单\n商家：快点家电维修中心\n服务类别：上门服务\n"));
        // Taking the quote turns the request into an order, so the server's wait list is empty.
        assertEquals(0, api(BaseConstants.ORDER_LIST_WAIT).getAsJsonArray().size());
    }

    @Test
    public void aSendInQuoteNeedsTheReturnWayAndTheAddress() {
        MainActivity main = login("13800000001");
        // The quote from merchant 502 leads to the send-in flow, where the user must choose a
        // return way and an address.
        server.orders().quote(publish("不制冷"), "502", "0", "80", "20");
        orders(main);
        ResponseNeedActivity rn = open(main, 1);
        ((ListView) rn.findViewById(R.id.lv_responseneed_answar)).getChildAt(0).findViewById(R.id.btn_gotoorder)
                .performClick();
        final ConfirmOrderActivity confirm = awaitNext(rn, ConfirmOrderActivity.class);
        GridView ways = (GridView) confirm.findViewById(R.id.gv_confirmorder_service);
        assertEquals("发快递\n送上门\n用户自提\n", texts(ways));
        click(confirm, R.id.btn_confirmorder_submit);
        // Validation checks the return way before the address, so these two toasts come in this
        // order.
        assertEquals("请选择修完返还的服务项", toast());
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        click(confirm, R.id.btn_confirmorder_submit);
        assertEquals("请选择地址", toast());

        String addressId = address();
        click(confirm, R.id.ll_adrs);
        MyAddressActivity choose = next(confirm, MyAddressActivity.class);
        ListView addrs = (ListView) choose.findViewById(R.id.lv_myaddr_addrs);
        awaitRows(addrs, 1);
        addrs.performItemClick(addrs.getChildAt(0), 0, 0);
        // Hands the address screen's result back to the confirm screen with result code 1, as the
        // system would on return.
        shadowOf(confirm).receiveResult(choose.getIntent(), 1, shadowOf(choose).getResultIntent());
        later(10);
        assertEquals("【默认】西湖区文三路1号", texts(confirm.findViewById(R.id.tv_conod_getadrs)).trim());
        click(confirm, R.id.btn_confirmorder_submit);
        await(new Condition() {
            public boolean holds() {
                return confirm.isFinishing();
            }
        });
        // The confirm screen finishes with code 1; passing that back to the response screen closes
        // it as well.
        assertEquals(1, shadowOf(confirm).getResultCode());
        shadowOf(rn).receiveResult(confirm.getIntent(), 1, null);
        assertTrue(rn.isFinishing());
        JsonObject o = api(BaseConstants.ORDER_LIST_ALREADY).getAsJsonArray().get(0).getAsJsonObject();
        // The second way (index 1) is stored as return_type 2, so the index is one-based on the
        // server; the chosen address id comes from address().
        assertEquals("2 " + addressId + " 送修服务", o.get("return_type").getAsString() + " "
                + o.get("address_id").getAsString() + " " + o.get("service_name").getAsString());
        // back on the orders: the request has left the wait list, and its unread quote the badge
        comeBack(main);
    }

    @Test
    public void aMerchantsDetailsFromItsReply() {
        // The user's position is read from these properties; they are cleared in noLocation so
        // later tests run without a location.
        System.setProperty("kdx.location.lat", "30.2836");
        System.setProperty("kdx.location.lng", "120.1392");
        MainActivity main = login("13800000001");
        server.orders().reply(publish("不制冷"), "501", "您好");
        orders(main);
        ResponseNeedActivity rn = open(main, 1);
        ((ListView) rn.findViewById(R.id.lv_responseneed_answar)).getChildAt(0).findViewById(R.id.iv_responseneed_head)
                .performClick();
        final SellerDetailActivity seller = next(rn, SellerDetailActivity.class);
        await(new Condition() {
            public boolean holds() {
                return texts(seller.findViewById(R.id.tv_selldt_meter)).length() > 0;
            }
        });
        String shown = texts(seller.getWindow().getDecorView());
        // The distance shown, 500m, follows from the latitude gap 30.2836 − 30.2791 = 0.0045°
        // (about 0.0045 × 111 km ≈ 500 m), with the same longitude.
        assertTrue(shown, shown.contains("快点家电维修中心\n上门服务时间：08:00-20:00\n杭州市西湖区文三路100号\n0571-88000001\n"
                + "500m\n专业维修冰箱、空调、洗衣机等各类家电\n海尔\n"));
        assertTrue(shown, shown.contains("陈女士\n2016-05-12 10:20:00\n师傅很专业，冰箱修好了\n"));
        // Two pictures in the merchant's gallery grid.
        assertEquals(2, ((GridView) seller.findViewById(R.id.gv_sellerdetail_pic)).getAdapter().getCount());

        click(seller, R.id.iv_business_licence);
        final ShowLicenseActivity licence = next(seller, ShowLicenseActivity.class);
        assertEquals("营业执照", licence.getIntent().getStringExtra("title"));
        await(new Condition() {
            public boolean holds() {
                return ((ImageView) licence.findViewById(R.id.iv_showlicense)).getDrawable() != null;
            }
        });
        click(seller, R.id.tv_selldt_meter);
        assertTrue(texts(next(seller, SellerLocationActivity.class).getWindow().getDecorView())
                .contains("纬度：30.2791\n经度：120.1392"));
        click(seller, R.id.tv_selldt_phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_yes).performClick();
        Intent call = shadowOf(seller).getNextStartedActivity();
        // The call starts only after the dialog's confirm button, and it dials the merchant's
        // number as a tel: URI.
        assertEquals(Intent.ACTION_CALL + " tel:0571-88000001", call.getAction() + " " + call.getData());
    }

    @After
    public void noLocation() {
        System.clearProperty("kdx.location.lat");
        System.clearProperty("kdx.location.lng");
    }

    /** A repair request for the user's fridge (added once, without an address), published; its repair_id. */
    private String publish(String breaks) {
        // Added once per test instance, so later requests in the same test reuse the same
        // appliance.
        if (uappId == null) {
            uappId = api(BaseConstants.ADDAPP, "appliance_id", "101").getAsJsonObject().get("uapp_id").getAsString();
        }
        return api(BaseConstants.TRUESEND, "app_id", "101", "uapp_id", uappId, "breaks", breaks, "repair_time",
                "2030-01-01 10:00").getAsJsonObject().get("repair_id").getAsString();
    }

    private String address() {
        api(BaseConstants.ADDADRS_URL, "user_name", "张三", "mobile_phone", "13800000001", "district", "西湖区",
                "address", "文三路", "street", "1号", "latitude", "30.28", "longitude", "120.14");
        return api(BaseConstants.ADRSLIST_URL).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The merchant quotes and the user takes the quote as an on-site order; its order_id. */
    private String order(String repairId, String merchantId) {
        // The quote is 50 + 100 + 0; its offer id is then taken by the user as an order.
        String offer = server.orders().quote(repairId, merchantId, "50", "100", "0");
        return api(BaseConstants.ADDORDER, "repair_id", repairId, "offer_id", offer).getAsJsonObject()
                .get("order_id").getAsString();
    }

    /** An order carried out and rated, so in the finished list. */
    private void finished(String breaks) {
        String id = order(publish(breaks), "501");
        // The order is moved on server-side before it is rated, so the rating can place it in the
        // finished list.
        server.orders().advance(id, 170);
        api(BaseConstants.ORDERCHARGE, "order_id", id, "merchant_score", "5", "master_score", "5", "content", "好");
    }

    /** The 订单 tab: its list loads at once and again 300 ms after it resumes. */
    private void orders(MainActivity main) {
        main.findViewById(R.id.rb_main_order).performClick();
        later(300);
    }

    private String shown(MainActivity main, int tab, int list) {
        main.findViewById(tab).performClick();
        ListView lv = (ListView) main.findViewById(list);
        // Waits for exactly one data row, so callers must have built exactly one entry for that
        // tab.
        awaitRows(lv, 1);
        return texts(lv);
    }

    /** Opens the wait list's first request (ResponseNeedActivity) and waits for its chat to show n rows. */
    private ResponseNeedActivity open(MainActivity main, int n) {
        ListView wait = (ListView) main.findViewById(R.id.lv_od_wait);
        awaitRows(wait, 1);
        wait.performItemClick(wait.getChildAt(0), 0, 0);
        ResponseNeedActivity rn = next(main, ResponseNeedActivity.class);
        // n counts chat rows without footers, so it must match the number of replies and quotes
        // already on the server.
        awaitRows((ListView) rn.findViewById(R.id.lv_responseneed_answar), n);
        return rn;
    }

    private void awaitRows(final ListView lv, final int n) {
        await(new Condition() {
            public boolean holds() {
                // Exact equality, not "at least": a list showing extra rows makes the wait run on.
                return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == n;
            }
        });
        later(10);
    }

    /** The user comes back to the main screen: the order list reloads 300 ms later, and the badge is gone. */
    private void comeBack(MainActivity main) {
        toMain(main, null);
        later(300);
        final View badge = main.findViewById(R.id.tv_odcount);
        await(new Condition() {
            public boolean holds() {
                // Any state other than VISIBLE passes, so both hidden and gone count as cleared.
                return badge.getVisibility() != View.VISIBLE;
            }
        });
    }

    /** A pull reloads the wait list: a row shows only its own request's lines; a failed pull stops the spinner. */
    @Test
    public void aPullShowsEachRequestsOwnLinesAndAFailedOneStops() throws Exception {
        MainActivity main = login("13800000001");
        String first = publish("不制冷");
        server.orders().reply(first, "501", "您好");
        orders(main);
        assertTrue(shown(main, R.id.rb_order_wait, R.id.lv_od_wait).startsWith("不制冷\n已有(1家响应)\n1\n预约上门时间"));
        // Waits out the second load so that its log lines are also checked for the token.
        later(300);// the load 300 ms after the tab resumed
        String token = LocalData.getInstance().getUserInfo().getToken();
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            assertFalse(l.msg, l.msg.contains(token));
        }
        // The first request is deleted and a protection request added, so after the pull the
        // list's first row belongs to a different request.
        api(BaseConstants.DELREPAIR, "repair_id", first);
        api(BaseConstants.SENDPROTECT, "app_id", "101", "uapp_id", uappId, "breaks", "冰箱除味清洁", "pro_id", "1");
        final ListView lv = (ListView) main.findViewById(R.id.lv_od_wait);
        pull(main.findViewById(R.id.refresh_wait));
        await(new Condition() {
            public boolean holds() {
                return texts(lv).startsWith("冰箱除味清洁\n");
            }
        });
        // The new row has no response lines, so the date must follow its title directly; the
        // deleted request's lines must not carry over.
        assertTrue(texts(lv), texts(lv).startsWith("冰箱除味清洁\n订单日期："));
        server.fail("userRequir/list");
        pull(main.findViewById(R.id.refresh_wait));
        await(new Condition() {
            public boolean holds() {
                // The failing list call reports its cause in a toast starting " 原因：".
                return toast().startsWith(" 原因：");
            }
        });
        // After the failure the spinner must have stopped, not stayed on.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh_wait)).isRefreshing());
    }

    /** The order above a refunded one leaves the accepted list: the order after it shows none of the refund's marks. */
    @Test
    public void anAcceptedRowShowsOnlyItsOwnOrder() throws Exception {
        MainActivity main = login("13800000001");
        String done = order(publish("漏水"), "501");
        String refunded = order(publish("不制冷"), "501");
        order(publish("异响"), "501");
        // The order is paid 150.00 first, so the refund request for the same amount has a payment
        // behind it.
        server.orders().payNotice("T" + refunded, "150.00");
        api(BaseConstants.REFUND_ADD, "order_id", refunded, "type", "不想修了", "money", "150.00");
        orders(main);
        main.findViewById(R.id.rb_order_already).performClick();
        final ListView lv = (ListView) main.findViewById(R.id.lv_od_already);
        awaitRows(lv, 3);
        // The first order is advanced and rated while the list is shown, so the pull drops it from
        // the accepted tab.
        server.orders().advance(done, 170);
        api(BaseConstants.ORDERCHARGE, "order_id", done, "merchant_score", "5", "master_score", "5", "content", "好");
        pull(main.findViewById(R.id.refresh_already));
        await(new Condition() {
            public boolean holds() {
                return texts(lv).startsWith("不制冷\n");
            }
        });
        String s = texts(lv);
        // [^元]* keeps any amount from sitting between a row's status and its mark. The third order
        // must show "已支付0.00元" and none of the refund marks of the row above it; the loading
        // footer ends the list.
        assertTrue(s, s.matches("不制冷\n申请退款\n[^元]*已申请退款\n异响\n已接单\n[^元]*已支付0.00元\n正在加载…\n"));
    }
}
