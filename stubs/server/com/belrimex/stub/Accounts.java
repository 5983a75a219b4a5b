// Stand-in for the app's API server: users, SMS codes (kept here in place of the phone), login and profile.
package com.belrimex.stub;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Accounts implements Module {
    private final StubServer server;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();

    public Accounts(StubServer s) {
        server = s;
        s.route("user/sendcode", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                String mobile = p.get("mobile");
                if (mobile == null || mobile.trim().isEmpty()) {
                    throw new ApiError(301, "手机号不能为空!");
                }
                codes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
                return new Reply(200, "验证码已发送", null);
            }
        });
        s.route("user/loginreg", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                String mobile = p.get("mobile");
                if (mobile == null || !codeOk(mobile, p.get("code"))) {
                    throw new ApiError(300, "验证码错误");
                }
                Map<String, Object> u = byMobile(mobile);
                if (u == null) {
                    u = new LinkedHashMap<String, Object>();
                    u.put("id", StubServer.nextId());
                    u.put("mobilephone", mobile);
                    u.put("real_name", "");
                    u.put("sex", "1");
                    u.put("logo", "");
                    u.put("tag", "1");
                    users.put((String) u.get("id"), u);
                }
                u.put("token", UUID.randomUUID().toString().replace("-", ""));
                // the device's pushes go to the user who logged in on it last
                for (Map<String, Object> other : users.values()) {
                    if (other.get("register_id") != null && other.get("register_id").equals(p.get("register_id"))) {
                        other.remove("register_id");
                    }
                }
                u.put("register_id", p.get("register_id"));
                return u;
            }
        });
        s.route("user/update", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> u = server.user(p);
                for (String k : new String[]{"logo", "real_name", "sex"}) {
                    if (p.containsKey(k)) {
                        u.put(k, p.get(k));
                    }
                }
                return new Reply(200, "修改成功", null);
            }
        });
        s.route("user/resetMobile", new Route() {
            @Override
            public Object handle(Map<String, String> p) throws ApiError {
                Map<String, Object> u = server.user(p);
                String mobile = p.get("new_mobile");
                if (!u.get("mobilephone").equals(p.get("old_mobile")) || !codeOk(p.get("old_mobile"), p.get("old_code"))
                        || mobile == null || !codeOk(mobile, p.get("new_code"))) {
                    throw new ApiError(300, "验证码错误");
                }
                if (byMobile(mobile) != null) {
                    throw new ApiError(300, "该手机号已被使用");
                }
                u.put("mobilephone", mobile);
                return new Reply(200, "修改成功", null);
            }
        });
    }

    @Override
    public void reset() {
        users.clear();
        codes.clear();
        for (JsonElement e : server.seed().getAsJsonArray("accounts")) {
            Map<String, Object> u = StubServer.map(e.getAsJsonObject());
            users.put((String) u.get("id"), u);
        }
    }

    /** The last code sent to this phone (stands in for reading the SMS). */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    Map<String, Object> byId(String id) {
        return users.get(id);
    }

    Map<String, Object> byToken(String token) {
        for (Map<String, Object> u : users.values()) {
            if (token != null && token.equals(u.get("token"))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> u : users.values()) {
            if (mobile.equals(u.get("mobilephone"))) {
                return u;
            }
        }
        return null;
    }

    private boolean codeOk(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }
}
