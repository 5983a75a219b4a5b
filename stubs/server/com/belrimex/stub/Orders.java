// Stand-in for the app's API server: requests, replies and quotes, orders, payment, comments and refunds.
package com.belrimex.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Orders implements Module {
    private static final String[] PATHS = {"userRequir/preview", "userRequir/add", "userRequir/protect",
            "userRequir/DelRepair", "userRequir/list", "userRequir/replyList", "userRequir/Reply",
            "userRequir/protectlist", "userRequir/protectView", "UserOrder/ROrderView", "userOrder/add",
            "userOrder/GiveOrder", "userOrder/list", "userOrder/CompleteList", "userOrder/delOrder", "userOrder/appView",
            "userOrder/MerchantView", "userOrder/MasterView", "userOrder/orderDetail", "UserOrder/confirmBj",
            "userOrder/pay", "userOrder/cashpay", "userOrder/comment", "userOrder/orderMsg", "userOrder/ProtectOrder",
            "userRefund/reasons", "userRefund/add", "userRefund/view"};

    private final StubServer server;
    private final Map<String, Map<String, Object>> reqs = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> threads = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();

    public Orders(StubServer s) {
        server = s;
        for (final String path : PATHS) {
            s.route(path, new Route() {
                public Object handle(Map<String, String> p) throws ApiError {
                    return call(path.toLowerCase(), p);
                }
            });
        }
    }

    public void reset() {
        reqs.clear();
        threads.clear();
        orders.clear();
        comments.clear();
        msgs.clear();
        if (server.seed().has("comments")) {
            for (Map<String, Object> c : StubServer.maps(server.seed().getAsJsonArray("comments"))) {
                comments(c.get("merchant_id")).add(c);
            }
        }
    }

    private Object call(String path, Map<String, String> p) throws ApiError {
        if (path.equals("userorder/comment")) {
            return comment(p);
        } else if (path.equals("userorder/protectorder")) {
            return protectOrder(p);
        } else if (p.get("token") == null && p.get("user_id") == null && (path.equals("userrequir/list")
                || path.equals("userorder/list") || path.equals("userorder/completelist"))) {
            return new ArrayList<Map<String, Object>>();// 未登录（不带user_id、token）：三个订单列表为空
        }
        Map<String, Object> u = server.user(p);
        String uid = (String) u.get("id");
        if (path.equals("userrequir/preview")) {
            Map<String, Object> a = appliance(p.get("uapp_id"));
            a.put("appliance_id", p.get("uapp_id"));
            a.put("app_id", p.get("app_id"));
            a.put("breaks", p.get("breaks"));
            a.put("repair_time", time(p.get("repair_time")));
            return a;
        } else if (path.equals("userrequir/add") || path.equals("userrequir/protect")) {
            boolean repair = path.equals("userrequir/add");
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("repair_id", StubServer.nextId());
            r.put("user_id", uid);
            r.put("uapp_id", p.get("uapp_id"));
            r.put("app_id", p.get("app_id"));
            r.put("tag", repair ? "1" : "2");
            r.put("breaks", p.get("breaks"));
            r.put("repair_time", repair ? time(p.get("repair_time")) : now());
            r.put("pro_id", repair ? "" : p.get("pro_id"));
            r.put("created_at", now());
            r.put("state", "open");
            reqs.put((String) r.get("repair_id"), r);
            threads.put((String) r.get("repair_id"), new ArrayList<Map<String, Object>>());
            return r;
        } else if (path.equals("userrequir/delrepair")) {
            req(p, uid).put("state", "cancelled");
            return new Reply(200, "需求取消成功", null);
        } else if (path.equals("userrequir/list")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : reqs.values()) {
                if (uid.equals(r.get("user_id")) && "open".equals(r.get("state"))) {
                    Set<Object> mers = new LinkedHashSet<Object>();
                    for (Map<String, Object> m : threads.get(r.get("repair_id"))) {
                        if ((Integer) m.get("tag") >= 3) {
                            mers.add(m.get("user_id"));
                        }
                    }
                    Map<String, Object> o = new LinkedHashMap<String, Object>(r);
                    o.put("mer_count", String.valueOf(mers.size()));
                    o.put("total_count", String.valueOf(merchantMsgs((String) r.get("repair_id"))));
                    l.add(o);
                }
            }
            return l;
        } else if (path.equals("userrequir/replylist")) {
            return threads.get(req(p, uid).get("repair_id"));
        } else if (path.equals("userrequir/reply")) {
            Map<String, Object> m = msg(req(p, uid), 1, Integer.parseInt(p.get("type_id")), p.get("content"), uid);
            m.put("real_name", u.get("real_name"));
            m.put("logo", u.get("logo"));
            return new Reply(200, "发送成功", null);
        } else if (path.equals("userrequir/protectlist")) {
            return protectList(req(p, uid), p.get("sort"));
        } else if (path.equals("userrequir/protectview")) {
            Map<String, Object> r = req(p, uid);
            for (Map<String, Object> o : seed("offers")) {
                if (o.get("protect_id").equals(p.get("protect_id"))) {
                    return detail(o, r);
                }
            }
            throw new ApiError(301, "服务不存在");
        } else if (path.equals("userorder/rorderview")) {
            return preview(u, req(p, uid), quote(p.get("repair_id"), p.get("offer_id")));
        } else if (path.equals("userorder/add") || path.equals("userorder/giveorder")) {
            Map<String, Object> r = req(p, uid);
            Map<String, Object> o = preview(u, r, quote(p.get("repair_id"), p.get("offer_id")));
            o.put("offer_id", p.get("offer_id"));
            o.put("return_type", p.containsKey("return_type") ? p.get("return_type") : "");
            if (p.containsKey("address_id")) {
                o.put("address_id", p.get("address_id"));
            }
            o.put("total_price", total((String) o.get("check_price"), (String) o.get("repair_price"),
                    (String) o.get("hardware_price")));
            return pay(place(o, r));
        } else if (path.equals("userorder/list") || path.equals("userorder/completelist")) {
            String state = path.equals("userorder/list") ? "doing" : "done";
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : orders.values()) {
                if (uid.equals(o.get("user_id")) && state.equals(o.get("state"))) {
                    l.add(o);
                }
            }
            return l;
        } else if (path.equals("userorder/delorder")) {
            order(p.get("order_id"), uid).put("state", "deleted");
            return new Reply(200, "删除成功", null);
        } else if (path.equals("userorder/appview")) {
            Map<String, Object> r = req(p, uid);
            Map<String, Object> a = appliance((String) r.get("uapp_id"));
            a.putAll(r);
            a.put("old_order", history((String) r.get("uapp_id")));
            return a;
        } else if (path.equals("userorder/merchantview")) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            Map<String, Object> b = new LinkedHashMap<String, Object>(merchant(p.get("merchant_id")));
            for (String k : new String[]{"business_cert", "brands_certs", "unit_cert", "personal_cert", "pics"}) {
                // the seed holds storage keys; their addresses point at this stand-in, which serves the pictures
                b.put(k, ((String) b.get(k)).replaceAll("([^,]+)", server.baseUrl() + "/oss/$1"));
            }
            d.put("basic", b);
            d.put("comment", comments(p.get("merchant_id")));
            return d;
        } else if (path.equals("userorder/masterview")) {
            Map<String, Object> t = find("technicians", "id", p.get("master_id"));
            Map<String, Object> b = new LinkedHashMap<String, Object>(t);
            b.put("score", Math.round(Double.parseDouble((String) t.get("score"))));
            b.put("merchant_name", merchant((String) t.get("merchant_id")).get("merchant_name"));
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("basic", b);
            d.put("comment", comments("t" + t.get("id")));
            return d;
        } else if (path.equals("userorder/orderdetail")) {
            return order(p.get("order_id"), uid);
        } else if (path.equals("userorder/confirmbj")) {
            Map<String, Object> o = order(p.get("order_id"), uid);
            if (!"150".equals(o.get("status_code"))) {
                throw new ApiError(301, "商家还未报价");
            }
            step(o, "160");
            return new Reply(200, "已确认报价", null);
        } else if (path.equals("userorder/pay") || path.equals("userorder/cashpay")) {
            Map<String, Object> o = byTradeNo(p.get("out_trade_no"));
            if (o == null || !uid.equals(o.get("user_id"))) {
                throw new ApiError(301, "订单不存在");
            }
            if (path.equals("userorder/pay") && Double.parseDouble((String) o.get("total_price")) != 0) {
                throw new ApiError(301, "订单金额不为0，请选择支付方式");// 挂0支付只结清金额为0的订单
            }
            paid(o, (String) o.get("total_price"));
            o.put("is_cash_pay", path.equals("userorder/cashpay") ? 1 : 0);
            return new Reply(200, "支付成功", null);
        } else if (path.equals("userorder/ordermsg")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("user_id", uid);
            m.put("msg", p.get("msg"));
            m.put("time", now());
            msgs.add(m);
            return new Reply(200, "留言成功", null);
        } else if (path.equals("userrefund/reasons")) {
            List<String> l = new ArrayList<String>();
            for (com.google.gson.JsonElement e : server.seed().getAsJsonArray("refund_reasons")) {
                l.add(e.getAsString());
            }
            return l;
        } else if (path.equals("userrefund/add")) {
            Map<String, Object> o = order(p.get("order_id"), uid);
            o.put("is_stop", "1");
            o.put("refund_time", now());
            o.put("refund_type", p.get("type"));
            o.put("refund_reason", p.containsKey("reason") ? p.get("type") + "：" + p.get("reason") : p.get("type"));
            o.put("refund_money", p.get("money"));
            o.put("deny_reason", "");
            o.put("modify_time", now());
            if ((Integer) o.get("is_paid") == 0) {
                // nothing paid: the order ends at once
                o.put("status_name", "订单已终止");
                o.put("state", "done");
                return new Reply(222, "订单已终止", null);
            }
            o.put("status_name", "申请退款");
            notify(uid, "stop", (String) o.get("order_id"));
            return new Reply(200, "退款申请已提交", null);
        } else {
            // userrefund/view
            return order(p.get("order_id"), uid);
        }
    }

    /** A merchant replies to a request with a text; answers the reply's id. */
    public String reply(String repairId, String merchantId, String content) {
        synchronized (server) {
            Map<String, Object> m = msg(reqs.get(repairId), 3, 1, content, merchantId);
            notify((String) reqs.get(repairId).get("user_id"), "msg", repairId);
            return (String) m.get("id");
        }
    }

    /** A merchant quotes for a request (prices such as "80" or "80.00"); answers the offer_id. */
    public String quote(String repairId, String merchantId, String check, String repair, String hardware) {
        synchronized (server) {
            Map<String, Object> r = reqs.get(repairId);
            Map<String, Object> m = msg(r, 3, 3, "", merchantId);
            Map<String, Object> svc = service(merchantId);
            m.put("offer_id", m.get("id"));
            m.put("check_price", money(Double.parseDouble(check)));
            m.put("repair_price", money(Double.parseDouble(repair)));
            m.put("hardware_price", money(Double.parseDouble(hardware)));
            m.put("price", m.get("check_price"));
            m.put("repair_time", r.get("repair_time"));
            m.put("offer_time", now());
            m.put("service_name", svc.get("service_name"));
            m.put("service_id", svc.get("service_id"));
            m.put("send_type", svc.get("send_type"));
            notify((String) r.get("user_id"), "msg", repairId);
            return (String) m.get("id");
        }
    }

    /** A technician moves an order on to statusCode (130 … 210), kept in status_step. */
    public void advance(String orderId, int statusCode) {
        synchronized (server) {
            step(orders.get(orderId), String.valueOf(statusCode));
        }
    }

    /** Alipay's notify URL: out_trade_no (with "-voucherId" when a voucher was used) is paid. */
    public void payNotice(String outTradeNo, String amount) {
        synchronized (server) {
            // Alipay posts its notice with trade_status, total_amount and a sign for the receiver
            // to verify. This method gets only the trade number and amount, and marks that order
            // paid without any status or signature check.
            String[] t = outTradeNo.split("-");
            if (t.length > 1) {
                server.vouchers().use(t[1]);
            }
            paid(byTradeNo(t[0]), amount);
        }
    }

    /** An appliance's finished orders, for UserApp/View's old_order. */
    public List<Map<String, Object>> history(String uappId) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : orders.values()) {
            String c = (String) o.get("status_code");
            if (uappId.equals(o.get("uapp_id")) && (c.equals("170") || c.equals("175"))) {
                Map<String, Object> h = new LinkedHashMap<String, Object>();
                h.put("old_order_code", o.get("order_code"));
                h.put("old_order_time", o.get("modify_time"));
                h.put("old_breaks", o.get("breaks"));
                l.add(h);
            }
        }
        return l;
    }

    // hands the push stand-in the notice JpushReceiver reads: {msg_type, repair_id} for a reply, {msg_type, order_id}
    // for an order, addressed to the registration id of the device the owner logged in on last
    private void notify(String userId, String type, String id) {
        com.google.gson.JsonObject n = new com.google.gson.JsonObject();
        n.addProperty("msg_type", type);
        n.addProperty(type.equals("msg") ? "repair_id" : "order_id", id);
        cn.jpush.android.api.JPushInterface.push((String) server.userById(userId).get("register_id"),
                type.equals("msg") ? "商家回复了您的需求"
                        : type.equals("stop") ? "您的订单已申请退单" : "您的订单状态有更新", n.toString());
    }

    private Object comment(Map<String, String> p) throws ApiError {
        Map<String, Object> o = orders.get(p.get("order_id"));
        if (o == null) {
            throw new ApiError(301, "订单不存在");
        }
        Map<String, Object> u = server.userById((String) o.get("user_id"));
        o.put("comment_msg", p.get("content"));
        o.put("comment_score", (int) Double.parseDouble(p.get("merchant_score")));
        o.put("modify_time", now());
        o.put("state", "done");
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("real_name", u.get("real_name"));
        c.put("logo", u.get("logo"));
        c.put("created_at", now());
        c.put("content", p.get("content"));
        c.put("score", p.get("merchant_score"));
        comments((String) o.get("merchant_id")).add(c);
        Map<String, Object> t = new LinkedHashMap<String, Object>(c);
        t.put("score", p.get("master_score"));
        comments("t" + o.get("master_id")).add(t);
        return new Reply(200, "评价成功", server.vouchers().offer((String) u.get("id"), "10"));
    }

    private Object protectOrder(Map<String, String> p) throws ApiError {
        Map<String, Object> u = server.userById(p.get("user_id"));
        Map<String, Object> r = reqs.get(p.get("repair_id"));
        if (u == null || r == null) {
            throw new ApiError(301, "需求不存在");
        }
        Map<String, Object> offer = find("offers", "protect_id", p.get("protect_id"));
        Map<String, Object> o = base(u, r, p.get("merchant_id"));
        o.put("offer_id", p.get("protect_id"));
        o.put("protect_id", Integer.parseInt(p.get("protect_id")));
        o.put("address_id", p.get("address_id"));
        o.put("service_id", "1");
        o.put("service_name", offer.get("title"));
        o.put("send_type", "1");
        o.put("price", offer.get("single_price"));
        o.put("total_price", money(Double.parseDouble(p.get("single_price")) * Integer.parseInt(p.get("nums"))));
        return pay(place(o, r));
    }

    private Map<String, Object> req(Map<String, String> p, String uid) throws ApiError {
        Map<String, Object> r = reqs.get(p.get("repair_id"));
        if (r == null || !uid.equals(r.get("user_id"))) {
            throw new ApiError(301, "需求不存在");
        }
        return r;
    }

    private Map<String, Object> order(String id, String uid) throws ApiError {
        Map<String, Object> o = orders.get(id);
        if (o == null || !uid.equals(o.get("user_id")) || "deleted".equals(o.get("state"))) {
            throw new ApiError(301, "订单不存在");
        }
        return o;
    }

    private Map<String, Object> byTradeNo(String no) {
        for (Map<String, Object> o : orders.values()) {
            if (o.get("out_trade_no").equals(no)) {
                return o;
            }
        }
        return null;
    }

    private Map<String, Object> msg(Map<String, Object> r, int tag, int type, String content, String userId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", StubServer.nextId());
        m.put("tag", tag);
        m.put("type_id", type);
        m.put("content", content);
        m.put("reply_time", now());
        m.put("user_id", userId);
        if (tag == 3) {
            Map<String, Object> mer = merchant(userId);
            m.put("real_name", find("technicians", "merchant_id", userId).get("real_name"));
            m.put("merchant_name", mer.get("merchant_name"));
            m.put("logo", mer.get("logo"));
            m.put("authorize_brand", mer.get("authorize_brand"));
            m.put("comment_score", (int) Math.round(Double.parseDouble((String) mer.get("score"))));
        }
        threads.get(r.get("repair_id")).add(m);
        return m;
    }

    private int merchantMsgs(String repairId) {
        int n = 0;
        for (Map<String, Object> m : threads.get(repairId)) {
            if ((Integer) m.get("tag") >= 3) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> quote(String repairId, String offerId) throws ApiError {
        for (Map<String, Object> m : threads.get(repairId)) {
            if (offerId != null && offerId.equals(m.get("offer_id"))) {
                return m;
            }
        }
        throw new ApiError(301, "请选择要服务的商家");
    }

    // the order as ConfirmOrderActivity shows it (UserOrder/ROrderView), from the request and the chosen quote
    private Map<String, Object> preview(Map<String, Object> u, Map<String, Object> r, Map<String, Object> q) {
        Map<String, Object> o = base(u, r, (String) q.get("user_id"));
        for (String k : new String[]{"check_price", "repair_price", "hardware_price", "price", "service_name",
                "service_id", "send_type", "offer_time", "comment_score"}) {
            o.put(k, q.get(k));
        }
        return o;
    }

    private Map<String, Object> base(Map<String, Object> u, Map<String, Object> r, String merchantId) {
        Map<String, Object> a = appliance((String) r.get("uapp_id"));
        Map<String, Object> mer = merchant(merchantId);
        Map<String, Object> t = find("technicians", "merchant_id", merchantId);
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"app_name", "brand_name", "type_name", "module", "barcode", "appliance_address",
                "address_id", "buy_time", "buy_address", "invoice_pic"}) {
            o.put(k, a.containsKey(k) ? a.get(k) : "");
        }
        for (String k : new String[]{"repair_id", "uapp_id", "app_id", "tag", "breaks", "repair_time"}) {
            o.put(k, r.get(k));
        }
        o.put("user_id", u.get("id"));
        o.put("real_name", u.get("real_name"));
        o.put("mobilephone", u.get("mobilephone"));
        o.put("merchant_id", merchantId);
        o.put("merchant_name", mer.get("merchant_name"));
        o.put("merchant_phone", mer.get("mobilephone"));
        o.put("master_id", t.get("id"));
        o.put("master_name", t.get("real_name"));
        o.put("master_phone", t.get("mobile"));
        o.put("comment_score", (int) Math.round(Double.parseDouble((String) mer.get("score"))));
        o.put("check_price", "0.00");
        o.put("repair_price", "0.00");
        o.put("hardware_price", "0.00");
        return o;
    }

    // a new order (status 130) from a request, which then leaves the open list
    private Map<String, Object> place(Map<String, Object> o, Map<String, Object> r) {
        String id = StubServer.nextId();
        o.put("order_id", id);
        o.put("order_code", "KD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.put("out_trade_no", "T" + id);
        o.put("order_time", now());
        o.put("created_at", now());
        o.put("app_msg", o.get("brand_name") + " " + o.get("app_name"));
        o.put("advance_price", o.get("price"));
        o.put("pay_moneys", "0.00");
        o.put("status_step", "130");
        o.put("status_code", "130");
        o.put("status_name", name("130"));
        o.put("modify_time", now());
        o.put("is_paid", 0);
        o.put("is_cash_pay", 0);
        o.put("is_stop", "0");
        o.put("pause_msg", "");
        o.put("remark", "");
        o.put("comment_msg", "");
        if (!o.containsKey("protect_id")) {
            o.put("protect_id", 0);
        }
        o.put("state", "doing");
        orders.put(id, o);
        r.put("state", "ordered");
        r.put("order_id", id);
        return o;
    }

    private Map<String, Object> pay(Map<String, Object> o) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("order_id", o.get("order_id"));
        d.put("need_money", o.get("total_price"));
        d.put("out_trade_no", o.get("out_trade_no"));
        return d;
    }

    private void paid(Map<String, Object> o, String amount) {
        o.put("is_paid", 1);
        o.put("pay_moneys", amount);
        o.put("modify_time", now());
        notify((String) o.get("user_id"), "orderstatus", (String) o.get("order_id"));
    }

    private void step(Map<String, Object> o, String code) {
        o.put("status_code", code);
        o.put("status_step", o.get("status_step") + "-" + code);
        o.put("status_name", name(code));
        o.put("modify_time", now());
        notify((String) o.get("user_id"), "orderstatus", (String) o.get("order_id"));
    }

    private static String name(String code) {
        switch (code) {
            case "130": return "已接单";
            case "135": case "140": return "暂停";
            case "150": return "已报价";
            case "160": return "已确认报价";
            case "165": return "服务中";
            case "170": case "175": return "已完成";
            case "190": return "已关闭";
            default: return "配送中";
        }
    }

    // maintenance offers for a request's item, one entry a merchant; sort 1/2 stars high/low, 3/4 distance near/far,
    // 5/6 price low/high
    private List<Map<String, Object>> protectList(Map<String, Object> r, String sort) {
        final int s = sort == null || sort.equals("") ? 2 : Integer.parseInt(sort);
        Map<String, Map<String, Object>> byMer = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> offer : seed("offers")) {
            if (offer.get("pro_id").equals(r.get("pro_id"))) {
                Map<String, Object> d = detail(offer, r);
                Map<String, Object> f = byMer.get(d.get("merchant_id"));
                if (f == null) {
                    f = new LinkedHashMap<String, Object>();
                    for (String k : new String[]{"server_at", "server_end", "repair_id", "mid", "merchant_name", "distince"}) {
                        f.put(k, d.get(k));
                    }
                    f.put("score", (int) Math.round(Double.parseDouble((String) d.get("score"))));
                    f.put("price", d.get("single_price"));
                    f.put("stars", d.get("score"));
                    f.put("info", new ArrayList<Map<String, Object>>());
                    byMer.put((String) d.get("merchant_id"), f);
                }
                ((List<Map<String, Object>>) f.get("info")).add(d);
            }
        }
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(byMer.values());
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                String k = s <= 2 ? "stars" : s <= 4 ? "distince" : "price";
                int c = Double.compare(Double.parseDouble(a.get(k).toString()), Double.parseDouble(b.get(k).toString()));
                return s == 1 || s == 4 || s == 6 ? -c : c;
            }
        });
        for (Map<String, Object> f : l) {
            f.remove("price");
            f.remove("stars");
        }
        return l;
    }

    // FilterServiceDetail: the offer with its merchant, the distance from the appliance and the reviews
    private Map<String, Object> detail(Map<String, Object> offer, Map<String, Object> r) {
        Map<String, Object> mer = merchant((String) offer.get("merchant_id"));
        Map<String, Object> d = new LinkedHashMap<String, Object>(offer);
        d.put("mid", mer.get("id"));
        for (String k : new String[]{"merchant_name", "score", "speed_score", "server_at", "server_end", "mobilephone"}) {
            d.put(k, mer.get(k));
        }
        d.put("mer_address", mer.get("address"));
        d.put("mer_latitude", mer.get("latitude"));
        d.put("mer_longitude", mer.get("longitude"));
        d.put("repair_id", r.get("repair_id"));
        d.put("uapp_id", r.get("uapp_id"));
        d.put("distince", "0");
        Map<String, Object> a = appliance((String) r.get("uapp_id"));
        if (a.get("lat") != null && !a.get("lat").equals("")) {
            d.put("distince", String.valueOf(metres(Double.parseDouble((String) a.get("lat")),
                    Double.parseDouble((String) a.get("lng")), Double.parseDouble((String) mer.get("latitude")),
                    Double.parseDouble((String) mer.get("longitude")))));
        }
        d.put("appriseList", comments((String) offer.get("merchant_id")));
        return d;
    }

    private static long metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
    }

    private Map<String, Object> appliance(String uappId) {
        Map<String, Object> a = server.appliances().get(uappId);
        return a == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(a);
    }

    private Map<String, Object> merchant(String id) {
        return find("merchants", "id", id);
    }

    // on-site ("上门服务", service_id 1, send_type 1) unless the seed's merchant_services says otherwise
    private Map<String, Object> service(String merchantId) {
        Map<String, Object> s = find("merchant_services", "merchant_id", merchantId);
        if (s.isEmpty()) {
            s.put("service_name", "上门服务");
            s.put("service_id", "1");
            s.put("send_type", "1");
        }
        return s;
    }

    private List<Map<String, Object>> comments(Object key) {
        List<Map<String, Object>> l = comments.get(String.valueOf(key));
        if (l == null) {
            l = new ArrayList<Map<String, Object>>();
            comments.put(String.valueOf(key), l);
        }
        return l;
    }

    private List<Map<String, Object>> seed(String key) {
        return server.seed().has(key) ? StubServer.maps(server.seed().getAsJsonArray(key))
                : new ArrayList<Map<String, Object>>();
    }

    private Map<String, Object> find(String key, String field, String value) {
        for (Map<String, Object> m : seed(key)) {
            if (m.get(field).equals(value)) {
                return m;
            }
        }
        return new LinkedHashMap<String, Object>();
    }

    private static String total(String a, String b, String c) {
        return money(Double.parseDouble(a) + Double.parseDouble(b) + Double.parseDouble(c));
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    // "yyyy-MM-dd HH:mm" from the time picker, kept with seconds as the lists cut the last three characters
    private static String time(String t) {
        return t != null && t.length() == 16 ? t + ":00" : t;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
