// Stand-in for the app's API server: the users' addresses, and the Baidu place suggestion answered from seed places.
package com.belrimex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Addresses implements Module {
    private final StubServer server;
    private final Map<String, Map<String, Object>> all = new LinkedHashMap<String, Map<String, Object>>();

    public Addresses(StubServer s) {
        server = s;
        s.route("address/add", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                String uid = (String) server.user(p).get("id");
                Map<String, Object> a = new LinkedHashMap<String, Object>();
                a.put("id", StubServer.nextId());
                a.put("user_id", uid);
                fill(a, p);
                a.put("is_default", list(uid).isEmpty() ? "1" : "0");
                all.put((String) a.get("id"), a);
                return new Reply(200, "添加成功", null);
            }
        });
        s.route("address/update", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                fill(own(p), p);
                return new Reply(200, "修改成功", null);
            }
        });
        s.route("address/all", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                return list((String) server.user(p).get("id"));
            }
        });
        s.route("address/setDefault", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> a = own(p);
                for (Map<String, Object> o : list((String) a.get("user_id"))) {
                    o.put("is_default", o == a ? "1" : "0");
                }
                return new Reply(200, "设置成功", null);
            }
        });
        s.route("address/del", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> a = own(p);
                all.remove(a.get("id"));
                List<Map<String, Object>> rest = list((String) a.get("user_id"));
                if ("1".equals(a.get("is_default")) && !rest.isEmpty()) {
                    rest.get(0).put("is_default", "1");
                }
                return new Reply(200, "删除成功", null);
            }
        });
    }

    @Override
    public void reset() {
        all.clear();
    }

    public Map<String, Object> get(String id) {
        return all.get(id);
    }

    /** Baidu place suggestion: seed places whose name or district matches the text. */
    Map<String, Object> suggest(String q) {
        q = q == null ? "" : q;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (JsonElement e : server.seed().getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            String name = o.get("name").getAsString();
            String district = o.get("district").getAsString();
            // Baidu's place suggestion service looks the text up in its own place data within a
            // given region, and each result also carries fields such as uid, city and district.
            // Here only seed places matched by substring come back, each with just name and
            // location.
            if (name.contains(q) || q.contains(district) || district.contains(q)) {
                Map<String, Object> loc = new LinkedHashMap<String, Object>();
                loc.put("lat", o.get("lat").getAsDouble());
                loc.put("lng", o.get("lng").getAsDouble());
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("name", name);
                m.put("location", loc);
                result.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 0);
        m.put("message", "ok");
        m.put("result", result);
        return m;
    }

    private List<Map<String, Object>> list(String uid) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : all.values()) {
            if (uid.equals(a.get("user_id"))) {
                l.add(a);
            }
        }
        return l;
    }

    private Map<String, Object> own(Map<String, String> p) throws ApiError {
        Map<String, Object> u = server.user(p);
        Map<String, Object> a = all.get(p.get("address_id"));
        if (a == null || !u.get("id").equals(a.get("user_id"))) {
            throw new ApiError(300, "地址不存在");
        }
        return a;
    }

    private static void fill(Map<String, Object> a, Map<String, String> p) {
        for (String k : new String[]{"user_name", "mobile_phone", "district", "address", "street", "latitude", "longitude"}) {
            String v = p.containsKey(k) ? p.get(k) : "mobile_phone".equals(k) ? p.get("mobile") : null;
            a.put(k, v == null ? "" : v);
        }
    }
}
