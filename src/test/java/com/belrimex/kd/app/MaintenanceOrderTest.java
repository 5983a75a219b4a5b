/*
 * Robolectric tests of ordering a maintenance service. A published request lists merchants'
 * offers, and the sort popup reorders them. An offer opens its details and its merchant's
 * location, and ordering it goes through a confirm screen to payment. Setup is layered:
 * openRequest posts the user's data straight to the API, detail opens an offer from it, and
 * confirm opens the confirm screen from that. Both addresses' ids are kept in home and office, so
 * orders read back from the server through the 进行中 list can be matched by address.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;

import com.belrimex.application.BaseConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: a maintenance request's offers (sorted), an offer's details and ordering it. */
public class MaintenanceOrderTest extends AppTest {
    /**
     * Both are set by openRequest and stay null in a test that has not called it.
     */
    private String home, office;

    @Test
    public void offersListedAndSortedAsChosen() {
        ResponseNeedActivity need = openRequest();
        // list() waits until the adapter has items, so the count below is not read while the
        // offers are still loading.
        final ListView lv = list(need, R.id.lv_choise_service);
        assertEquals(2, lv.getAdapter().getCount());
        // the default sort (2) is by stars, low to high: 4.5 before 4.8
        assertTrue(texts(lv), texts(lv).startsWith("冰箱深度清洁\n滨江电器服务站\n单价：100.00元\n冰箱除味清洁\n快点家电维修中心"));

        // The popup opens with s2 checked, matching the default sort the list came up with.
        SortPopupActivity sort = sort(need);
        assertTrue(((CheckBox) sort.findViewById(R.id.cb_sort_s2)).isChecked());
        // l2 reveals the distance options, which hold s3.
        click(sort, R.id.cb_sort_l2);
        assertEquals(View.VISIBLE, sort.findViewById(R.id.ll_sort_distance).getVisibility());
        click(sort, R.id.cb_sort_s3);
        // Checking s3 unchecks s2, so only one sort is in force at a time.
        assertFalse(((CheckBox) sort.findViewById(R.id.cb_sort_s2)).isChecked());
        chosen(need, sort);
        // nearest first: 文三路 is 2.8 km from home, 滨江 8.8 km
        await(new Condition() {
            public boolean holds() {
                return texts(lv).startsWith("冰箱除味清洁\n快点家电维修中心");
            }
        });
        // the popup opens on the sort now in force
        assertTrue(((CheckBox) sort(need).findViewById(R.id.cb_sort_s3)).isChecked());
    }

    @Test
    public void offerDetailsAndMerchantPosition() {
        ProductDetailActivity detail = detail();
        // The details screen shows the toast 成功 once its data has loaded.
        assertEquals("成功", toast());
        String t = texts(detail.getWindow().getDecorView());
        for (String s : new String[]{"冰箱除味清洁", "¥80.00", "已售120件", "服务时间：08:00-20:00", "电话：0571-88000001",
                "地址：杭州市西湖区文三路100号", "快点家电维修中心", "2.8km", "冰箱内外清洁、除味、杀菌"}) {
            // The message carries the whole screen text, so a failure shows what was there
            // instead.
            assertTrue(s + " in " + t, t.contains(s));
        }
        ListView reviews = (ListView) detail.findViewById(R.id.lv_prodt_appraise);
        assertEquals(2, reviews.getAdapter().getCount());
        // One review is rendered through the adapter's own getView, giving reviewer, time and text
        // in that order.
        assertEquals("陈女士\n2016-05-12 10:20:00\n师傅很专业，冰箱修好了\n", texts(reviews.getAdapter().getView(0, null, reviews)));
        // The tolerance allows for the RatingBar rounding the score to its step size.
        assertEquals(4.8f, ((RatingBar) detail.findViewById(R.id.rb_prodt_star)).getRating(), 0.3f);
        assertEquals(4.7f, ((RatingBar) detail.findViewById(R.id.rb_prodt_speedstar)).getRating(), 0.3f);

        click(detail, R.id.tv_prodt_meter);
        SellerLocationActivity loc = next(detail, SellerLocationActivity.class);
        t = texts(loc.getWindow().getDecorView());
        // The location screen shows the merchant's coordinates; with home's coordinates these give
        // the 2.8 km shown on the details.
        assertTrue(t, t.contains("快点家电维修中心") && t.contains("纬度：30.2791\n经度：120.1392"));
    }

    @Test
    public void orderGoesToTheChosenAddressAndOpensPayment() {
        final ProductOrderConfirmActivity confirm = confirm();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("张三\n13800000001\n"));
        click(confirm, R.id.iv_proord_add);
        click(confirm, R.id.iv_proord_add);
        click(confirm, R.id.iv_proord_minus);
        // Add, add, then minus: from 1 to 3 and back to 2. At ¥80.00 each, 2 × 80 gives the
        // ¥160.00 total.
        assertEquals("共2件商品", text(confirm, R.id.tv_proord_number));
        assertEquals("¥160.00", text(confirm, R.id.tv_proord_total));

        click(confirm, R.id.ll_proord_adrs);
        // The address chooser is started with action "choose". The test launches it itself and
        // returns its result by hand, as the system would.
        Intent choose = shadowOf(confirm).getNextStartedActivity();
        assertEquals("choose", choose.getStringExtra("action"));
        MyAddressActivity addrs = launch(MyAddressActivity.class, choose);
        ListView lv = list(addrs, R.id.lv_myaddr_addrs);
        // Position 1 is the office, the second address added, so its address replaces the default
        // home on the confirm screen.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        shadowOf(confirm).receiveResult(choose, shadowOf(addrs).getResultCode(), shadowOf(addrs).getResultIntent());
        later(10);
        assertEquals("浙江省杭州市公司滨江区江南大道", text(confirm, R.id.tv_proord_adrs));

        click(confirm, R.id.btn_proord_submit);
        await(new Condition() {
            public boolean holds() {
                return shadowOf(confirm).peekNextStartedActivity() != null;
            }
        });
        PayActivity pay = next(confirm, PayActivity.class);
        assertEquals(3, pay.getIntent().getIntExtra("type", 0));
        assertEquals("¥160.00", text(pay, R.id.tv_pay));
        JsonObject order = order(pay.getIntent().getStringExtra("orderId"));
        // The order was posted with the chosen office address, not with the default home address.
        assertEquals(office, order.get("address_id").getAsString());
        assertEquals("160.00", order.get("total_price").getAsString());
        // protect_id 1 is the service posted in openRequest with pro_id 1.
        assertEquals(1, order.get("protect_id").getAsInt());
    }

    @Test
    public void quantityStaysAtLeastOneAndTheDefaultAddressIsPosted() {
        final ProductOrderConfirmActivity confirm = confirm();
        // At quantity 1, minus does nothing, so the count never drops below one.
        click(confirm, R.id.iv_proord_minus);
        assertEquals("1", text(confirm, R.id.et_proord_num));
        assertEquals("¥80.00", text(confirm, R.id.tv_proord_total));
        click(confirm, R.id.btn_proord_submit);
        await(new Condition() {
            public boolean holds() {
                return shadowOf(confirm).peekNextStartedActivity() != null;
            }
        });
        PayActivity pay = next(confirm, PayActivity.class);
        // The money extra is the plain decimal, without the ¥ the screen shows.
        assertEquals("80.00", pay.getIntent().getStringExtra("money"));
        assertEquals(home, order(pay.getIntent().getStringExtra("orderId")).get("address_id").getAsString());
        // The title bar's back button closes the confirm screen.
        click(confirm, R.id.titlebar_begin);
        assertTrue(confirm.isFinishing());
    }

    /**
     * Logs in as the personal user, adds two addresses (the first, at home, the default), a fridge at home and a
     * published maintenance request for it (冰箱除味清洁), then opens the request from the 订单 tab's waiting list.
     */
    private ResponseNeedActivity openRequest() {
        MainActivity main = login("13800000001");
        // The first address added is the default, so the confirm screen opens on home.
        home = address("家", "西湖文化广场", "30.2775", "120.1683");
        office = address("公司", "滨江区江南大道", "30.2084", "120.2119");
        // The fridge is registered at home, and its uapp_id ties the maintenance request to it.
        String uapp = api(BaseConstants.ADDAPP, "appliance_id", "101", "brand_id", "1", "address_id", home, "nums", "1")
                .getAsJsonObject().get("uapp_id").getAsString();
        api(BaseConstants.SENDPROTECT, "app_id", "101", "uapp_id", uapp, "breaks", "冰箱除味清洁", "pro_id", "1");
        main.findViewById(R.id.rb_main_order).performClick();
        ListView wait = list(main, R.id.lv_od_wait);
        // The request just published is the only one waiting, at position 0.
        wait.performItemClick(wait.getAdapter().getView(0, null, wait), 0, 0);
        return next(main, ResponseNeedActivity.class);
    }

    /** The 快点家电维修中心 offer (second under the default sort) opened from the list. */
    private ProductDetailActivity detail() {
        ResponseNeedActivity need = openRequest();
        ListView lv = list(need, R.id.lv_choise_service);
        // Position 1 under the default star sort is the 4.8 offer.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        final ProductDetailActivity detail = next(need, ProductDetailActivity.class);
        await(new Condition() {
            public boolean holds() {
                // The product name is filled only once the details have loaded.
                return text(detail, R.id.tv_prodt_proname).length() > 0;
            }
        });
        return detail;
    }

    private ProductOrderConfirmActivity confirm() {
        ProductDetailActivity detail = detail();
        // The title bar's right button orders the offer.
        click(detail, R.id.titlebar_right);
        final ProductOrderConfirmActivity confirming = next(detail, ProductOrderConfirmActivity.class);
        await(new Condition() {
            public boolean holds() {
                // The address line fills asynchronously; until then it is empty.
                return text(confirming, R.id.tv_proord_adrs).length() > 0;
            }
        });
        assertEquals("浙江省杭州市西湖文化广场家", text(confirming, R.id.tv_proord_adrs));
        return confirming;
    }

    private SortPopupActivity sort(Activity need) {
        click(need, R.id.btn_choise_sort);
        // The popup is started for a result. It is launched here from that very intent, so its own
        // getIntent is the request.
        return launch(SortPopupActivity.class, shadowOf(need).getNextStartedActivity());
    }

    /** Submits the popup and hands its result back to the request screen, as the system would. */
    private void chosen(Activity need, SortPopupActivity sort) {
        click(sort, R.id.btn_sort_submit);
        assertTrue(sort.isFinishing());
        // The popup's own intent is the request being answered, so the list screen gets it back in
        // its result callback.
        shadowOf(need).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
    }

    private String address(String name, String street, String lat, String lng) {
        api(BaseConstants.ADDADRS_URL, "user_name", "张三", "mobile_phone", "13800000001", "district", "浙江省杭州市",
                "address", name, "street", street, "latitude", lat, "longitude", lng);
        JsonArray all = api(BaseConstants.ADRSLIST_URL).getAsJsonArray();
        // The last entry of the list is taken as the address just added, and its id is returned.
        return all.get(all.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /** The order with this out_trade_no, as the 进行中 list (userOrder/list) gives it. */
    private JsonObject order(String outTradeNo) {
        for (JsonElement e : api(BaseConstants.ORDER_LIST_ALREADY).getAsJsonArray()) {
            if (e.getAsJsonObject().get("out_trade_no").getAsString().equals(outTradeNo)) {
                return e.getAsJsonObject();
            }
        }
        // Throwing AssertionError fails the test with the missing out_trade_no in the message.
        throw new AssertionError("no order " + outTradeNo);
    }

    /** The list once it shows items (a fragment's views come with its transaction). */
    private ListView list(final Activity a, final int id) {
        await(new Condition() {
            public boolean holds() {
                ListView lv = (ListView) a.findViewById(id);
                // The view is null until the fragment's transaction has run, so that is checked
                // before the adapter.
                return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
        return (ListView) a.findViewById(id);
    }

    @Test
    public void anOfferWhoseDetailsFailedCannotBeOrdered() {
        ResponseNeedActivity need = openRequest();
        // Only the details call fails; the offer list has already loaded.
        server.fail("userRequir/protectView");
        ListView lv = list(need, R.id.lv_choise_service);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        ProductDetailActivity failed = next(need, ProductDetailActivity.class);
        awaitClosed(failed);
        // With no details loaded, ordering starts nothing.
        tap(failed.findViewById(R.id.titlebar_right));
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void noOrderWithoutAnAddress() {
        ProductDetailActivity detail = detail();
        // Both addresses are deleted after the details have loaded, so the confirm screen opens
        // with no address at all.
        api(BaseConstants.DELETEADRS_URL, "address_id", home);
        api(BaseConstants.DELETEADRS_URL, "address_id", office);
        tap(detail.findViewById(R.id.titlebar_right));
        ProductOrderConfirmActivity confirm = next(detail, ProductOrderConfirmActivity.class);
        tap(confirm.findViewById(R.id.btn_proord_submit));
        awaitToast("请选择地址");
        // The empty 进行中 list shows that no order reached the server.
        assertEquals(0, api(BaseConstants.ORDER_LIST_ALREADY).getAsJsonArray().size());
    }
}
