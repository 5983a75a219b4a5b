// Stand-in for the app's API server: the appliance catalogue (seed) and the users' appliances.
package com.belrimex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Appliances implements Module {
    private static final String[] OPTIONAL = {"type_id", "module", "barcode", "buy_time", "buy_address", "invoice_pic"};
    private final StubServer server;
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Map<String, Object>> apps = new LinkedHashMap<String, Map<String, Object>>();
    private final Set<String> rewarded = new HashSet<String>();

    public Appliances(StubServer s) {
        server = s;
        for (JsonElement c : s.seed().getAsJsonArray("categories")) {
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("list")) {
                catalogue.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject());
            }
        }
        s.route("appliance/list", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                viewer(p);
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (JsonElement c : server.seed().getAsJsonArray("categories")) {
                    JsonObject o = c.getAsJsonObject();
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("fname", o.get("fname").getAsString());
                    m.put("flogo", o.get("flogo").getAsString());
                    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                    for (JsonElement a : o.getAsJsonArray("list")) {
                        items.add(item(a.getAsJsonObject()));
                    }
                    m.put("list", items);
                    l.add(m);
                }
                return l;
            }
        });
        s.route("appliance/search", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                viewer(p);
                String name = p.get("name") == null ? "" : p.get("name");
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (JsonObject a : catalogue.values()) {
                    if (a.get("name").getAsString().contains(name)) {
                        l.add(item(a));
                    }
                }
                return l;
            }
        });
        s.route("appliance/brandlist", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                viewer(p);
                return StubServer.maps(server.seed().getAsJsonArray("brands"));
            }
        });
        s.route("appliance/typelist", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                return options(p, "types", "此类电器无需选择规格");
            }
        });
        s.route("appliance/protectlist", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                return options(p, "protects", "此类电器暂无养护项目");
            }
        });
        s.route("UserApp/add", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> u = server.user(p);
                if (!catalogue.containsKey(p.get("appliance_id"))) {
                    throw new ApiError(300, "电器不存在");
                }
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("uapp_id", StubServer.nextId());
                r.put("user_id", u.get("id"));
                r.put("app_id", p.get("appliance_id"));
                r.put("nums", "1");
                save(r, p);
                apps.put((String) r.get("uapp_id"), r);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("app_id", r.get("app_id"));
                m.put("uapp_id", r.get("uapp_id"));
                return new Reply(200, "添加成功", m);
            }
        });
        s.route("UserApp/list", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Object uid = server.user(p).get("id");
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> r : apps.values()) {
                    if (uid.equals(r.get("user_id"))) {
                        Map<String, Object> v = view(r);
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        for (String k : new String[]{"uapp_id", "app_id", "app_logo", "app_name", "percent"}) {
                            m.put(k, v.get(k));
                        }
                        l.add(m);
                    }
                }
                return l;
            }
        });
        s.route("UserApp/del", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                apps.remove(own(p, "uapp_id").get("uapp_id"));
                return new Reply(200, "删除成功", null);
            }
        });
        s.route("UserApp/View", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> v = view(own(p, "uapp_id"));
                v.put("old_order", server.orders().history((String) v.get("uapp_id")));
                return v;
            }
        });
        s.route("UserApp/Update", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> r = own(p, "appliance_id");
                int before = percent(r);
                save(r, p);
                if (before < 100 && percent(r) == 100 && rewarded.add((String) r.get("uapp_id"))) {
                    return new Reply(200, "保存成功，恭喜获得现金券",
                            server.vouchers().offer((String) r.get("user_id"), "10"));
                }
                return new Reply(401, "保存成功", null);
            }
        });
    }

    @Override
    public void reset() {
        apps.clear();
        rewarded.clear();
    }

    /** The user's appliance as UserApp/View shows it (without old_order), or null. */
    public Map<String, Object> get(String uappId) {
        Map<String, Object> r = apps.get(uappId);
        return r == null ? null : view(r);
    }

    private Map<String, Object> view(Map<String, Object> r) {
        JsonObject a = catalogue.get(r.get("app_id"));
        Map<String, Object> v = new LinkedHashMap<String, Object>(r);
        v.put("id", r.get("uapp_id"));
        v.put("app_name", a.get("name").getAsString());
        v.put("app_logo", a.get("logo").getAsString());
        v.put("logo", a.get("logo").getAsString());
        v.put("brand_name", name(server.seed().getAsJsonArray("brands"), r.get("brand_id")));
        v.put("type_name", name(a.getAsJsonArray("types"), r.get("type_id")));
        Map<String, Object> addr = server.addresses().get((String) r.get("address_id"));
        v.put("appliance_address", addr == null ? "" : "" + addr.get("district") + addr.get("address") + addr.get("street"));
        v.put("lat", addr == null ? "" : addr.get("latitude"));
        v.put("lng", addr == null ? "" : addr.get("longitude"));
        v.put("percent", String.valueOf(percent(r)));
        return v;
    }

    /** How complete the optional information is; a spec counts as given when the appliance has none. */
    private int percent(Map<String, Object> r) {
        int filled = catalogue.get(r.get("app_id")).getAsJsonArray("types").size() == 0 ? 1 : 0;
        for (String k : OPTIONAL) {
            if (!"".equals(r.get(k))) {
                filled++;
            }
        }
        return Math.min(100, filled * 100 / OPTIONAL.length);
    }

    private static void save(Map<String, Object> r, Map<String, String> p) {
        r.put("brand_id", p.get("brand_id") == null ? "" : p.get("brand_id"));
        r.put("address_id", p.get("address_id") == null ? "" : p.get("address_id"));
        for (String k : OPTIONAL) {
            r.put(k, p.get(k) == null ? "" : p.get(k));
        }
    }

    private Map<String, Object> own(Map<String, String> p, String key) throws ApiError {
        Map<String, Object> u = server.user(p);
        Map<String, Object> r = apps.get(p.get(key));
        if (r == null || !u.get("id").equals(r.get("user_id"))) {
            throw new ApiError(300, "电器不存在");
        }
        return r;
    }

    private Object options(Map<String, String> p, String key, String none) throws ApiError {
        viewer(p);
        JsonObject a = catalogue.get(p.get("app_id"));
        if (a == null || a.getAsJsonArray(key).size() == 0) {
            throw new ApiError(302, none);
        }
        return StubServer.maps(a.getAsJsonArray(key));
    }

    /** The catalogue is open to guests; a token that is sent must still be valid. */
    private void viewer(Map<String, String> p) throws ApiError {
        if (p.get("token") != null) {
            server.user(p);
        }
    }

    private static Map<String, Object> item(JsonObject a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", a.get("id").getAsString());
        m.put("name", a.get("name").getAsString());
        m.put("logo", a.get("logo").getAsString());
        return m;
    }

    private static String name(JsonArray list, Object id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }
}
