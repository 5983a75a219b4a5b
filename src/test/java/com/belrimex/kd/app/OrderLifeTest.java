/*
 * Robolectric tests of a repair order's life after it is made: tracking its steps, confirming the
 * quote, paying in cash, by Alipay or for free, rating, refunding, cancelling and leaving a
 * message. order() builds the data through the API: a logged-in user, an appliance, a repair
 * request quoted by the test server, and an order made from that quote. It keeps main, orderId and
 * tradeNo for the test. server.orders() then moves the order's status or sends payment notices
 * where a merchant or Alipay would. The screens are read through steps(), which counts the
 * progress labels drawn grey, and field(), which reads the order back from the order-detail API.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrimex.application.BaseConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderLifeTest extends AppTest {
    /**
     * Set by appliance(), which every order path calls, and used to reach the 订单 tab.
     */
    private MainActivity main;
    /**
     * Set by order() from the ADDORDER answer. Both this and tradeNo stay null in the maintenance
     * test, which does not call it.
     */
    private String orderId;
    private String tradeNo;

    @Test
    public void trackOrderConfirmQuoteAndOpenMerchantAndTechnician() {
        // Merchant 501 with a check fee of 30, repair of 50 and hardware of 20, for a total of
        // 100, the ¥100.00 shown on payment.
        order("501", "30", "50", "20");
        OrderDetailActivity d = detail(main);
        String t = texts(d.getWindow().getDecorView());
        assertTrue(t, t.contains("检测费：\n30.00") && t.contains("服务商家：快点家电维修中心") && t.contains("服务员工：李师傅"));
        // A new order shows one reached step.
        assertEquals(1, steps(d));
        // Status 150 is the merchant's quote, and the refresh redraws the bar with two steps
        // reached.
        server.orders().advance(orderId, 150);
        d.onRefresh();
        awaitSteps(d, 2);
        // quoted but not confirmed yet: no paying
        click(d, R.id.btn_orderdetail_pay);
        assertEquals("还未报价，不能付款", toast());
        click(d, R.id.btn_orderdetail_submit);
        awaitToast("已确认报价");
        // Confirming the quote moves the order to 160.
        assertEquals("160", field("status_code"));
        // an on-site repair goes 130-150-160-170: three steps on the bar
        server.orders().advance(orderId, 170);
        d.onRefresh();
        awaitSteps(d, 3);
        // finished: the on-site bar names its steps, the three reached ones grey, and no other kind's
        assertEquals("已接单\n已报价\n已完成\n", texts(d.findViewById(R.id.layout_orderdetail_follow)));
        click(d, R.id.tv_orderdetail_shop);
        awaitText(next(d, SellerDetailActivity.class), "快点家电维修中心");
        click(d, R.id.tv_orderdetail_employee);
        // The technician screen shows the technician's phone number.
        awaitText(next(d, WorkerDetailActivity.class), "13900000601");
    }

    /** A send-in order shows only its own kind's steps, the reached one grey. */
    @Test
    public void aSendInOrderShowsItsOwnSteps() {
        order("502", "0", "80", "20");
        OrderDetailActivity d = detail(main);
        // Four labels for this kind of order, with only the first reached.
        assertEquals("已接单\n已报价\n维修中\n已完成\n", texts(d.findViewById(R.id.layout_orderdetail_follow)));
        assertEquals(1, steps(d));
    }

    /** So does a maintenance order, with its service's name. */
    @Test
    public void aMaintenanceOrderShowsItsOwnSteps() {
        // A maintenance order is made from SENDPROTECT and PROTECTCOMFIRM, with no quote from the
        // server.
        String uapp = appliance();
        String repairId = api(BaseConstants.SENDPROTECT, "app_id", "101", "uapp_id", uapp, "breaks", "冰箱除味清洁",
                "pro_id", "1").getAsJsonObject().get("repair_id").getAsString();
        api(BaseConstants.PROTECTCOMFIRM, "repair_id", repairId, "merchant_id", "501", "uapp_id", uapp, "protect_id", "1",
                "single_price", "80.00", "nums", "1");
        OrderDetailActivity d = detail(main);
        // The service's name follows the steps on the bar.
        assertEquals("已接单\n养护中\n已完成\n冰箱除味清洁\n", texts(d.findViewById(R.id.layout_orderdetail_follow)));
        assertEquals(1, steps(d));
    }

    @Test
    public void zeroTotalIsSettledWithoutPaying() {
        // Every price is 0, so the total is 0.
        order("501", "0", "0", "0");
        confirmed();
        OrderDetailActivity d = detail(main);
        click(d, R.id.btn_orderdetail_pay);
        awaitToast("服务费用为0，无需支付");
        // Once settled, the pay button becomes the rating button and the server marks the order
        // paid.
        assertEquals("评价订单", text(d, R.id.btn_orderdetail_pay));
        assertEquals("1", field("is_paid"));
    }

    /** ¥0.50 shows as 0 on the screen, yet the free path refuses it: only a zero total is settled without paying. */
    @Test
    public void aTotalUnderOneYuanIsNotSettledForFree() {
        // A check fee of 0.5 makes a total of 0.5, which is not 0, so payment is still required.
        order("501", "0.5", "0", "0");
        confirmed();
        click(detail(main), R.id.btn_orderdetail_pay);
        awaitToast("订单金额不为0，请选择支付方式");
        assertEquals("0", field("is_paid"));
    }

    @Test
    public void alipayWithVoucherOnFinishedOrderLeadsToRating() {
        order("501", "30", "50", "20");
        confirmed();
        // The order is finished before paying, so a successful payment goes straight to rating.
        server.orders().advance(orderId, 170);
        Map<String, Object> v = server.vouchers().offer("1", "10");
        api(BaseConstants.ADDVOU, "start_time", (String) v.get("start_time"), "end_time", (String) v.get("end_time"),
                "voucher_money", "10");
        // The voucher's id is kept, because Alipay's notice carries it after the trade number.
        String voucherId = api(BaseConstants.BILLNOTUSER).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        OrderDetailActivity d = detail(main);
        click(d, R.id.btn_orderdetail_pay);
        PayActivity p = next(d, PayActivity.class);
        assertEquals("¥100.00", text(p, R.id.tv_pay));
        click(p, R.id.btn_pay_submit);
        // With no method chosen, submitting is refused before anything is sent.
        assertEquals("请选择支付方式", toast());
        click(p, R.id.layout_pro_coupon);
        // A coupon can only be chosen after a payment method.
        assertEquals("请选择付款方式", toast());
        click(p, R.id.cb_pay_zhifubao);
        // Alipay answers unpaid
        click(p, R.id.btn_pay_submit);
        awaitToast("支付失败,请重新尝试！");
        tap(p.findViewById(R.id.layout_pro_coupon));
        UseBillActivity b = next(p, UseBillActivity.class);
        ListView lv = awaitList(b, R.id.lv_usebill);
        // The first voucher, worth 10, is picked.
        lv.performItemClick(null, 0, 0);
        back(b, p);
        // 100 - 10 leaves ¥90.00 to pay.
        assertEquals("¥90.00", text(p, R.id.tv_pay));
        // The next pay call answers with resultStatus 9000, which the app takes as paid before
        // moving on to rating.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        click(p, R.id.btn_pay_submit);
        assertEquals(orderId, awaitNext(p, OrderAppriseActivity.class).getIntent().getStringExtra("order_id"));
        // Alipay's notice: the order paid, the voucher used
        server.orders().payNotice(tradeNo + "-" + voucherId, "90.00");
        assertEquals("90.00", field("pay_moneys"));
        assertEquals(0, api(BaseConstants.BILLNOTUSER).getAsJsonArray().size());
        // The voucher has moved from the unused list to the used list.
        assertEquals(1, api(BaseConstants.ADDUSE).getAsJsonArray().size());
    }

    @Test
    public void payCashThenRateFinishedOrderAndClaimVoucher() {
        order("501", "30", "50", "20");
        confirmed();
        OrderDetailActivity d = detail(main);
        click(d, R.id.btn_orderdetail_pay);
        PayActivity p = next(d, PayActivity.class);
        click(p, R.id.cb_pay_crash);
        click(p, R.id.layout_pro_coupon);
        // Coupons are refused with cash; the toast says they need Alipay.
        assertEquals("支付宝支付才可使用优惠券", toast());
        click(p, R.id.btn_pay_submit);
        awaitToast("支付成功");
        // Cash payment closes the pay screen at once, and the server marks the order as paid in
        // cash.
        assertTrue(p.isFinishing());
        assertEquals("1", field("is_cash_pay"));
        back(p, d);
        // After paying, the screen offers 申请退单.
        awaitText(d, "申请退单");
        click(d, R.id.btn_orderdetail_pay);
        // The order is not finished yet, so rating is refused.
        assertEquals("本订单还没有完成，还不能评论", toast());
        server.orders().advance(orderId, 170);
        d.onRefresh();
        awaitSteps(d, 3);
        click(d, R.id.btn_orderdetail_pay);
        OrderAppriseActivity a = next(d, OrderAppriseActivity.class);
        ((RatingBar) a.findViewById(R.id.rb_ordcharge_company)).setRating(4);
        ((RatingBar) a.findViewById(R.id.rb_ordcharge_worker)).setRating(5);
        type(a, R.id.et_ordcharge_charge, "修得很快");
        click(a, R.id.btn_ordcharge_submit);
        awaitToast("评价成功");
        // After rating, a dialog offers a voucher, which is claimed here.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_billpop_judge).performClick();
        awaitToast("领取成功");
        later(600);
        // Once the claim is done, the rating screen leads back to the main screen.
        next(a, MainActivity.class);
        assertEquals("10", api(BaseConstants.BILLNOTUSER).getAsJsonArray().get(0).getAsJsonObject()
                .get("voucher_money").getAsString());
        // The rating's text appears in the merchant's details.
        assertTrue(api(BaseConstants.SELLERDETAIL, "merchant_id", "501").toString().contains("修得很快"));
        assertEquals(1, api(BaseConstants.ORDER_LIST_COMPLETE).getAsJsonArray().size());
    }

    @Test
    public void refundPaidOrderThenSeeItsState() {
        order("501", "30", "50", "20");
        confirmed();
        // The full 100.00 is paid by notice, so the stop button leads to a refund rather than a
        // cancellation.
        server.orders().payNotice(tradeNo, "100.00");
        OrderDetailActivity d = detail(main);
        click(d, R.id.btn_orderdetai_stop);
        RefundTransitActivity t = next(d, RefundTransitActivity.class);
        // The transit screen shows the technician and the merchant's phone before any refund is
        // applied for.
        assertEquals("李师傅 0571-88000001", text(t, R.id.tv_refundtransit_name) + " " + text(t, R.id.tv_refundtransit_phone));
        click(t, R.id.btn_refundtransit_skip);
        RefundApplicationActivity r = next(t, RefundApplicationActivity.class);
        ListView lv = awaitList(r, R.id.lv_refund_reason);
        click(r, R.id.btn_refund_next);
        assertEquals("请填入退款类型", toast());
        // Reason 1 is 商家报价太高, as the refund state shown later confirms.
        lv.performItemClick(null, 1, 1);
        click(r, R.id.btn_refund_next);
        assertEquals("请输入退款金额", toast());
        type(r, R.id.et_refund_money, "100");
        type(r, R.id.et_refund_reason, "太贵");
        click(r, R.id.btn_refund_next);
        RefundAppSussessActivity s = awaitNext(r, RefundAppSussessActivity.class);
        // The success screen's return handler is called directly, with no view, and leads to the
        // main screen.
        s.refundReturn(null);
        MainActivity m = next(s, MainActivity.class);
        OrderDetailActivity v = detail(m);
        assertEquals("申请退款", text(v, R.id.tv_orderdetail_refundstate));
        // The refund shows its reason, the text typed and the amount.
        assertEquals("商家报价太高：太贵 100", text(v, R.id.tv_orderdetail_refundresron) + " " + text(v, R.id.tv_orderdetail_refundprice));
    }

    @Test
    public void cancelUnpaidOrderEndsIt() {
        order("501", "30", "50", "20");
        OrderDetailActivity d = detail(main);
        click(d, R.id.btn_orderdetai_stop);
        RefundTransitActivity t = next(d, RefundTransitActivity.class);
        click(t, R.id.btn_refundtransit_skip);
        RefundApplicationActivity r = next(t, RefundApplicationActivity.class);
        // The order is unpaid, so no refund amount is asked for.
        assertEquals(View.GONE, r.findViewById(R.id.ll_refund_money).getVisibility());
        awaitList(r, R.id.lv_refund_reason).performItemClick(null, 0, 0);
        click(r, R.id.btn_refund_next);
        awaitNext(r, RefundAppSussessActivity.class);
        // The cancelled order moves to the complete list as terminated and leaves the ongoing list
        // empty.
        JsonObject o = api(BaseConstants.ORDER_LIST_COMPLETE).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("订单已终止", o.get("status_name").getAsString());
        assertEquals(0, api(BaseConstants.ORDER_LIST_ALREADY).getAsJsonArray().size());
    }

    @Test
    public void leaveMessageAboutOrder() {
        order("501", "30", "50", "20");
        OrderDetailActivity d = detail(main);
        click(d, R.id.tv_orderdetail_msg);
        CustomMsgAcitivity c = next(d, CustomMsgAcitivity.class);
        click(c, R.id.btn_custommsg_submit);
        assertEquals("请输入留言", toast());
        type(c, R.id.et_custommsg_msg, "请下午来");
        click(c, R.id.btn_custommsg_submit);
        awaitToast("留言成功");
        later(600);
        assertTrue(c.isFinishing());
        back(c, d);
        click(d, R.id.tv_orderdetail_msg);
        // Reopening the message screen shows the message already left.
        assertEquals("请下午来", text(next(d, CustomMsgAcitivity.class), R.id.et_custommsg_msg));
    }

    /** Logged in, an appliance, a repair request quoted by the merchant and the order made from that quote. */
    private void order(String merchant, String check, String repair, String hardware) {
        String uapp = appliance();
        String repairId = api(BaseConstants.TRUESEND, "uapp_id", uapp, "app_id", "101", "breaks", "不制冷",
                "repair_time", "2030-01-01 10:00").getAsJsonObject().get("repair_id").getAsString();
        // The server quotes the request with the given fees and returns the offer's id.
        String offer = server.orders().quote(repairId, merchant, check, repair, hardware);
        JsonObject o = api(BaseConstants.ADDORDER, "repair_id", repairId, "offer_id", offer, "merchant_id", merchant,
                "send_type", "1", "uapp_id", uapp).getAsJsonObject();
        // orderId identifies the order to the app's screens; tradeNo is what payment notices name.
        orderId = o.get("order_id").getAsString();
        tradeNo = o.get("out_trade_no").getAsString();
    }

    /** Logged in, with an appliance; its uapp_id. */
    private String appliance() {
        main = login("13800000001");
        // The appliance is posted with no address id.
        return api(BaseConstants.ADDAPP, "appliance_id", "101", "brand_id", "1", "nums", "1")
                .getAsJsonObject().get("uapp_id").getAsString();
    }

    /** The merchant's price quoted on the order (150) and confirmed by the user (160). */
    private void confirmed() {
        // Status 150 is the quote. The OFFER call is the user's confirmation, which moves the
        // order to 160.
        server.orders().advance(orderId, 150);
        api(BaseConstants.OFFER, "order_id", orderId);
    }

    /** The order as userOrder/orderDetail answers it now. */
    private String field(String k) {
        return api(BaseConstants.ORDERSTATUE, "order_id", orderId).getAsJsonObject().get(k).getAsString();
    }

    /** 订单 tab, 进行中, the first order. */
    private OrderDetailActivity detail(final MainActivity m) {
        click(m, R.id.rb_main_order);
        await(new Condition() {
            public boolean holds() {
                // The sub-tab only exists once the 订单 tab has built its view.
                return m.findViewById(R.id.rb_order_already) != null;
            }
        });
        click(m, R.id.rb_order_already);
        // Position 0 is the only ongoing order, because each test makes one.
        awaitList(m, R.id.lv_od_already).performItemClick(null, 0, 0);
        OrderDetailActivity d = next(m, OrderDetailActivity.class);
        // -1 waits only for the order id to show, without any step count.
        awaitSteps(d, -1);
        return d;
    }

    private ListView awaitList(Activity a, int id) {
        final ListView lv = (ListView) a.findViewById(id);
        await(new Condition() {
            public boolean holds() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
        return lv;
    }

    private void awaitText(final Activity a, final String s) {
        await(new Condition() {
            public boolean holds() {
                return texts(a.getWindow().getDecorView()).contains(s);
            }
        });
    }

    private void awaitSteps(final OrderDetailActivity d, final int n) {
        await(new Condition() {
            public boolean holds() {
                // An empty order id means the details are not loaded. n < 0 skips the step count.
                return ((TextView) d.findViewById(R.id.tv_orderdetail_orderid)).length() > 0 && (n < 0 || steps(d) == n);
            }
        });
    }

    /** The steps the bar shows as reached (grey text). */
    private int steps(OrderDetailActivity d) {
        int n = 0;
        // The fourteen labels tv_orderdetail_state1 to 14 are looked up by name, so all must exist
        // in the layout.
        for (int i = 1; i <= 14; i++) {
            int id = d.getResources().getIdentifier("tv_orderdetail_state" + i, "id", d.getPackageName());
            // A label counts as reached when its text colour equals text_gray.
            if (((TextView) d.findViewById(id)).getCurrentTextColor() == d.getResources().getColor(R.color.text_gray)) {
                n++;
            }
        }
        return n;
    }

    /** Screens whose load failed: taps on what they still show start nothing. */
    @Test
    public void failedOrderAndMerchantDetailsStartNothing() {
        order("501", "30", "50", "20");
        server.fail("userOrder/orderDetail");
        server.fail("userOrder/MerchantView");
        // The details screen is launched directly with the order's id, because the list path would
        // need the order details to load.
        OrderDetailActivity d = launch(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        awaitClosed(d);
        tap(d.findViewById(R.id.btn_orderdetail_pay));
        tap(d.findViewById(R.id.btn_orderdetai_stop));
        // Neither pay nor stop starts anything after the failed load.
        assertNull(shadowOf(d).getNextStartedActivity());
        SellerDetailActivity s = launch(SellerDetailActivity.class, new Intent().putExtra("merchant_id", "501"));
        awaitClosed(s);
        tap(s.findViewById(R.id.iv_business_licence));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /** A pull reloads the order on the same screen, and its spinner stops. */
    @Test
    public void pullReloadsTheDetailInPlace() throws Exception {
        order("501", "30", "50", "20");
        OrderDetailActivity d = detail(main);
        final SwipeRefreshLayout rf = (SwipeRefreshLayout) d.findViewById(R.id.orderdetail_relayout);
        pull(rf);
        await(new Condition() {
            public boolean holds() {
                return !rf.isRefreshing();
            }
        });
        // The same view instance is still in place, so the pull reloaded the data without
        // recreating the screen.
        assertSame(rf, d.findViewById(R.id.orderdetail_relayout));
    }

    @Test
    public void aFailedRatingLeavesNoLoadingDialog() {
        OrderAppriseActivity a = rating();
        // The comment call fails, and the rating screen must not stay loading.
        server.fail("userOrder/comment");
        tap(a.findViewById(R.id.btn_ordcharge_submit));
        awaitClosed(a);
    }

    @Test
    public void aFailedVoucherClaimLeavesNoLoadingDialog() {
        OrderAppriseActivity a = rating();
        // The rating succeeds but the voucher claim fails.
        server.fail("voucher/add");
        tap(a.findViewById(R.id.btn_ordcharge_submit));
        awaitToast("评价成功");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_billpop_judge));
        awaitClosed(a);
    }

    /** The payment screen opens without its balance option; a failed voucher list leaves no loading dialog. */
    @Test
    public void paymentWithoutBalanceAndAFailedVoucherList() {
        order("501", "30", "50", "20");
        confirmed();
        OrderDetailActivity d = detail(main);
        tap(d.findViewById(R.id.btn_orderdetail_pay));
        Intent pay = shadowOf(d).getNextStartedActivity();
        // A copy of the pay intent with action 1 opens the pay screen without its balance option.
        PayActivity p = launch(PayActivity.class, new Intent(pay).putExtra("action", 1));
        assertEquals(View.GONE, p.findViewById(R.id.tv_divider_yue).getVisibility());
        // The original intent, without action, is used for the voucher check.
        p = launch(PayActivity.class, pay);
        tap(p.findViewById(R.id.cb_pay_zhifubao));
        server.fail("voucher/list");
        tap(p.findViewById(R.id.layout_pro_coupon));
        UseBillActivity b = next(p, UseBillActivity.class);
        awaitClosed(b);
    }

    /** A paid, finished order's 评价订单 tapped: the rating screen. */
    private OrderAppriseActivity rating() {
        order("501", "30", "50", "20");
        confirmed();
        // The order is paid and then finished, so the pay button has become 评价订单.
        server.orders().payNotice(tradeNo, "100.00");
        server.orders().advance(orderId, 170);
        OrderDetailActivity d = detail(main);
        tap(d.findViewById(R.id.btn_orderdetail_pay));
        return next(d, OrderAppriseActivity.class);
    }
}
