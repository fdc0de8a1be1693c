/*
 * Stand-in for the game's account and pay server (the one that meta-data "sdkserver" names),
 * which can't be had here: plain HTTP on loopback, everything in memory. It answers each endpoint
 * that PlatUtils posts to with the fields that PlatUtils reads, keeps users, accounts, phones,
 * passwords and each device's account history, and refuses what the real server would: a wrong
 * password, a name already taken, a guid it didn't give (ret 2008).
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
    static class User {
        String id;
        String bindAcc = "null";
        String phone = null;
        String password = null;
    }

    private final HttpServer http;
    private final String base;
    private final String appKey;
    private final Map<String, String> sessions = new HashMap<>();          // guid -> device
    private final Map<String, List<String>> histories = new HashMap<>();   // device -> user ids, latest first
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();          // account name -> user id
    private final Map<String, String> phones = new HashMap<>();            // phone -> user id
    private final Map<String, String> platAccounts = new HashMap<>();      // platform account -> user id
    private int lastUserId = 100000;
    private int lastOrder = 0;

    public SdkServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every guid given so far, as the server does when its sessions expire. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(exchange.getRequestURI().getPath(), req).toString();
        } catch (Exception e) {
            reply = error(0, "bad request: " + e.getMessage()).toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject req) throws Exception {
        if (path.equals("/CheckUrl"))
            return new JSONObject().put("logicurl", base);
        if (path.equals("/InitSdk"))
            return initSdk(req);

        String device = sessions.get(decoded(req, "guid"));
        if (device == null)
            return error(2008, "guid expired");
        User user = users.get(decoded(req, "userid"));
        String password = req.optString("bindpass");
        switch (path) {
            case "/login_QuickEX":
                if (user == null || !histories.get(device).contains(user.id))
                    return login(device, newUser(), true);
                return login(device, user, false);
            case "/login_Quick":
                if (user == null || !histories.get(device).contains(user.id))
                    return error(0, "no such user on this device");
                return login(device, user, false);
            case "/login_Vivo": {
                String platAcc = "Vivo:" + decoded(req, "platacc");
                if (decoded(req, "excode").isEmpty())
                    return error(0, "platform sign-in not verified");
                User platUser = users.get(platAccounts.get(platAcc));
                boolean isNew = platUser == null;
                if (isNew) {
                    platUser = newUser();
                    platAccounts.put(platAcc, platUser.id);
                }
                return login(device, platUser, isNew).put("platArgv", decoded(req, "platacc"));
            }
            case "/login_BindAcc":
                return passwordLogin(device, users.get(accounts.get(req.optString("bindacc"))), password);
            case "/login_PhoneAcc":
                return passwordLogin(device, users.get(phones.get(req.optString("bindphone"))), password);
            case "/Reg_BindAcc": {
                String bindAcc = req.optString("bindacc");
                if (bindAcc.isEmpty() || password.isEmpty())
                    return error(0, "account and password are needed");
                if (accounts.containsKey(bindAcc))
                    return error(0, "account already taken");
                User created = newUser();
                created.bindAcc = bindAcc;
                created.password = password;
                accounts.put(bindAcc, created.id);
                return login(device, created, true);
            }
            case "/Reg_PhoneAcc": {
                String phone = req.optString("bindphone");
                if (phone.isEmpty() || password.isEmpty() || req.optString("code").isEmpty())
                    return error(0, "phone, password and code are needed");
                if (phones.containsKey(phone))
                    return error(0, "phone already registered");
                User created = newUser();
                created.bindAcc = phone;
                created.phone = phone;
                created.password = password;
                phones.put(phone, created.id);
                return login(device, created, true);
            }
            case "/ChangePassword": {
                String name = req.optString("bindacc");
                User owner = users.get(accounts.containsKey(name) ? accounts.get(name) : phones.get(name));
                if (owner == null)
                    return error(0, "no such account");
                if (req.optString("code").isEmpty() || password.isEmpty())
                    return error(0, "code and password are needed");
                owner.password = password;
                return ok();
            }
            case "/Get_AccList":
                return new JSONObject().put("ret", 200).put("acclist", accList(device).toString());
            case "/DelGameID":
                if (user == null || !histories.get(device).remove(user.id))
                    return error(0, "not in this device's accounts");
                return ok();
        }

        if (user == null)
            return error(0, "no such user");
        switch (path) {
            case "/BindAccount": {
                String bindAcc = decoded(req, "bindacc");
                if (!user.bindAcc.equals("null"))
                    return error(0, "user already has an account");
                if (bindAcc.isEmpty() || decoded(req, "bindpass").isEmpty())
                    return error(0, "account and password are needed");
                if (accounts.containsKey(bindAcc))
                    return error(0, "account already taken");
                user.bindAcc = bindAcc;
                user.password = decoded(req, "bindpass");
                accounts.put(bindAcc, user.id);
                return ok();
            }
            case "/bindPhone":
            case "/BindPhoneAcc": {
                String phone = decoded(req, "bindPhone");
                if (phone.isEmpty() || decoded(req, "code").isEmpty())
                    return error(0, "phone and code are needed");
                if (phones.containsKey(phone) && !phones.get(phone).equals(user.id))
                    return error(0, "phone already bound");
                if (path.equals("/BindPhoneAcc")) {
                    if (decoded(req, "bindpass").isEmpty())
                        return error(0, "password is needed");
                    user.password = decoded(req, "bindpass");
                }
                user.phone = phone;
                phones.put(phone, user.id);
                return ok();
            }
            case "/bind_Vivo": {
                String platAcc = "Vivo:" + decoded(req, "platacc");
                if (decoded(req, "excode").isEmpty())
                    return error(0, "platform sign-in not verified");
                if (platAccounts.containsKey(platAcc) && !platAccounts.get(platAcc).equals(user.id))
                    return error(0, "platform account already bound");
                platAccounts.put(platAcc, user.id);
                return ok().put("platArgv", decoded(req, "platacc"));
            }
            case "/GenOrderId_v1": {
                int price = req.getInt("price");
                if (price <= 0)
                    return error(0, "bad price");
                String orderId = String.format("GG%08d", ++lastOrder);
                JSONObject argvPay = new JSONObject()
                        .put("price", price)
                        .put("waresname", req.getString("productName"))
                        .put("waresid", Integer.parseInt(req.getString("productId")))
                        .put("accessKey", sha1(orderId + "&" + price + "&" + appKey))
                        .put("orderNumber", orderId);
                return ok().put("pluginId", req.getString("payChannel")).put("orderId", orderId).put("argvPay", argvPay);
            }
        }
        return error(0, "unknown request " + path);
    }

    private JSONObject initSdk(JSONObject req) throws Exception {
        if (!appKey.equals(req.optString("appkey")))
            return error(0, "unknown appkey");
        String device = req.optString("imei") + "|" + req.optString("devidshort") + "|" + req.optString("androidid")
                + "|" + req.optString("wlanmac") + "|" + req.optString("btmac");
        histories.putIfAbsent(device, new ArrayList<>());
        String guid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(guid, device);
        return ok().put("guid", guid).put("acclist", accList(device));
    }

    private JSONObject passwordLogin(String device, User user, String password) throws Exception {
        if (user == null || !password.equals(user.password))
            return error(0, "wrong account or password");
        return login(device, user, false);
    }

    /** A login puts the user first in the device's history. */
    private JSONObject login(String device, User user, boolean isNew) throws Exception {
        List<String> history = histories.get(device);
        history.remove(user.id);
        history.add(0, user.id);
        return ok().put("userid", user.id).put("bindacc", user.bindAcc).put("new", isNew ? 1 : 0)
                .put("token", UUID.randomUUID().toString()).put("payurl", base);
    }

    private JSONArray accList(String device) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : histories.get(device))
            list.put(new JSONObject().put("gameid", id).put("bindacc", users.get(id).bindAcc));
        return list;
    }

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(++lastUserId);
        users.put(user.id, user);
        return user;
    }

    private static String decoded(JSONObject req, String key) throws Exception {
        return URLDecoder.decode(req.optString(key), "utf-8");
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ret", 1);
    }

    private static JSONObject error(int ret, String errinfo) {
        try {
            return new JSONObject().put("ret", ret).put("errinfo", errinfo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
