// Stand-in for the app's API server: voucher offers (rewards), the vouchers claimed, used and unused.
package com.belrimex.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Vouchers implements Module {
    private final StubServer server;
    private final List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Object>> vouchers = new LinkedHashMap<String, Map<String, Object>>();
    private final Set<String> used = new HashSet<String>();

    public Vouchers(StubServer s) {
        server = s;
        s.route("voucher/add", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Object uid = server.user(p).get("id");
                for (Map<String, Object> o : offers) {
                    if (uid.equals(o.get("user_id")) && o.get("start_time").equals(p.get("start_time"))
                            && o.get("end_time").equals(p.get("end_time")) && o.get("voucher_money").equals(p.get("voucher_money"))) {
                        offers.remove(o);
                        o.put("id", StubServer.nextId());
                        vouchers.put((String) o.get("id"), o);
                        return new Reply(200, "领取成功", null);
                    }
                }
                throw new ApiError(300, "没有可领取的现金券");
            }
        });
        s.route("voucher/list", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                return list(server.user(p).get("id"), false);
            }
        });
        s.route("voucher/uselist", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                return list(server.user(p).get("id"), true);
            }
        });
    }

    @Override
    public void reset() {
        offers.clear();
        vouchers.clear();
        used.clear();
    }

    /** Offers the user a voucher valid for three months; voucher/add claims it. Returns {start_time, end_time, voucher_money}. */
    public Map<String, Object> offer(String userId, String money) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("start_time", f.format(c.getTime()));
        c.add(Calendar.MONTH, 3);
        m.put("end_time", f.format(c.getTime()));
        m.put("voucher_money", money);
        Map<String, Object> o = new LinkedHashMap<String, Object>(m);
        o.put("user_id", userId);
        offers.add(o);
        return m;
    }

    /** Marks a voucher used (a payment consumed it); returns it, or null. */
    public Map<String, Object> use(String voucherId) {
        Map<String, Object> v = vouchers.get(voucherId);
        if (v != null) {
            used.add(voucherId);
        }
        return v;
    }

    private List<Map<String, Object>> list(Object uid, boolean isUsed) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> v : vouchers.values()) {
            if (uid.equals(v.get("user_id")) && used.contains(v.get("id")) == isUsed) {
                l.add(v);
            }
        }
        return l;
    }
}
