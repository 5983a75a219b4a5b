// Stand-in for the app's API server (kdx/v2): in-memory state on 127.0.0.1, POST form in, {status,msg,data} out.
package com.belrimex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {
    private static final String API = "/kdx/v2/index.php/api/";
    private static final String WEB = "/kdx/index.php/api/user/";// 关于我们、注册协议（WebViewActivity）
    private static final String OSS = "/kdx/v2/oss/";// 商家图片（seed 中的存储键，文件在 stubs/server/oss）
    private static final AtomicLong ids = new AtomicLong(1000);
    private static StubServer instance;

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Set<String> failing = new HashSet<String>();
    private final JsonObject seed;
    private final HttpServer http;
    private final Accounts accounts;
    private final Addresses addresses;
    private final Appliances appliances;
    private final Vouchers vouchers;
    private final Orders orders;

    private StubServer() throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/seed.json"), "UTF-8")).getAsJsonObject();
        accounts = new Accounts(this);
        addresses = new Addresses(this);
        appliances = new Appliances(this);
        vouchers = new Vouchers(this);
        orders = new Orders(this);
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            String host = "http://127.0.0.1:" + instance.http.getAddress().getPort();
            System.setProperty("kdx.api", instance.baseUrl());
            System.setProperty("kdx.place", host);
            System.setProperty("kdx.yzm", instance.baseUrl() + "/index.php/api/user/sendcode");
            System.setProperty("kdx.web", host + WEB);
            System.setProperty("kdx.oss.url", "file://" + System.getProperty("kdx.oss.dir",
                    System.getProperty("java.io.tmpdir") + "/kdx-oss") + "/appliance/");// OSS 桶 appliance 的本地文件夹
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/kdx/v2";
    }

    public synchronized void reset() {
        failing.clear();
        accounts.reset();
        addresses.reset();
        appliances.reset();
        vouchers.reset();
        orders.reset();
    }

    /** Until the next reset, the API path (as BaseConstants names it after /index.php/api/) fails: 500, no body. */
    public synchronized void fail(String path) {
        failing.add(path.toLowerCase());
    }

    public void route(String path, Route r) {
        routes.put(path.toLowerCase(), r);
    }

    public JsonObject seed() {
        return seed;
    }

    public Map<String, Object> user(Map<String, String> p) throws ApiError {
        Map<String, Object> u = accounts.byToken(p.get("token"));
        String id = p.containsKey("user_id") ? p.get("user_id") : p.get("user_Id");
        if (u == null || id != null && !id.equals(u.get("id"))) {
            throw new ApiError(201, "您的账号已经在别处登录，请重新登录");
        }
        return u;
    }

    public Map<String, Object> userById(String id) {
        return accounts.byId(id);
    }

    public Accounts accounts() {
        return accounts;
    }

    public Addresses addresses() {
        return addresses;
    }

    public Appliances appliances() {
        return appliances;
    }

    public Vouchers vouchers() {
        return vouchers;
    }

    public Orders orders() {
        return orders;
    }

    public static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A seed object as a record: primitive values as Strings. */
    static Map<String, Object> map(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue());
        }
        return m;
    }

    static List<Map<String, Object>> maps(JsonArray a) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (JsonElement e : a) {
            l.add(map(e.getAsJsonObject()));
        }
        return l;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase();
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(read(ex.getRequestBody()), "UTF-8"), p);
        Object out = null;
        byte[] raw = null;
        InputStream picture = path.startsWith(OSS)
                ? StubServer.class.getResourceAsStream("/oss/" + path.substring(OSS.length())) : null;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            synchronized (this) {
                if (path.startsWith(API) && failing.contains(path.substring(API.length()))) {
                    code = 500;
                } else if (path.startsWith(API) && routes.containsKey(path.substring(API.length()))) {
                    out = answer(routes.get(path.substring(API.length())), p);
                } else if (path.equals("/place/v2/suggestion")) {
                    out = addresses.suggest(p.get("query"));
                } else if (path.equals(WEB + "useraboutus") || path.equals(WEB + "userprotocal")) {
                    raw = ("<html><head><meta charset=\"utf-8\"></head><body>" + (path.endsWith("useraboutus")
                            ? "快点：家电的维修与养护，由本地商家上门服务。" : "快点用户注册协议：用户凭手机号和短信验证码注册、登录，"
                            + "对账号下的电器、地址和订单负责。") + "</body></html>").getBytes("UTF-8");
                    type = "text/html; charset=utf-8";
                } else if (picture != null) {
                    raw = read(picture);
                    type = "image/jpeg";
                } else {
                    code = 404;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
        }
        byte[] body = raw != null ? raw : out == null ? new byte[0] : gson.toJson(out).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Map<String, Object> answer(Route r, Map<String, String> p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        try {
            Object d = r.handle(p);
            if (d instanceof Reply) {
                Reply reply = (Reply) d;
                m.put("status", reply.status);
                m.put("msg", reply.msg);
                m.put("data", reply.data);
            } else {
                m.put("status", 200);
                m.put("msg", "成功");
                m.put("data", d);
            }
        } catch (ApiError e) {
            m.put("status", e.status);
            m.put("msg", e.getMessage());
        }
        return m;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
