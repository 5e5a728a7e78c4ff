/*
 * Stand-in for the SDK's back-end servers (login-auth, login, pay and event report), which cannot
 * be had here: one in-memory HTTP server on localhost that answers the paths the SDK calls, checks
 * each sign with the keys of the same config, and keeps accounts, codes, orders and events. Orders
 * stay unpaid unless a test's own call marks one paid.
 */
package com.telvonix.stubs;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.util.TPFMd5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TPFBackend extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private final String appId;
    private final String channelId;
    private final String loginAppKey;
    private final String areaId;
    private final String areaKey;
    private final String payKey;
    private final String reportKey;

    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    /**
     * The events whose sign checked out, in the order they came.
     */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public TPFBackend(TPFSdkInfo config) {
        appId = config.getString("tpf_app_id");
        channelId = config.getString("tpf_channel_id");
        loginAppKey = config.getString("tpf_login_app_key");
        areaId = config.getString("tpf_login_area_id");
        areaKey = config.getString("tpf_login_area_key");
        payKey = TPFMd5.crypt(config.getString("tpf_pt_key"));
        reportKey = config.getString("tpf_event_report_app_key");
    }

    /**
     * Starts on a free localhost port and returns its address.
     */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Points every address of the SDK at the server at base.
     */
    public static void pointTPFUrl(String base) {
        TPFUrl.Host.TPF_LOGIN = base;
        TPFUrl.Host.TPF_PAY = base;
        TPFUrl.Host.TPF_LOGIN_AUTH = base + "/tpf-login";
        TPFUrl.DATA_REPORT = base + "/bigdata/record/gameEvent";
    }

    /**
     * The last code sent to the phone.
     */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /**
     * Only a test marks an order paid.
     */
    public synchronized void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("status", 1).put("can_send", 1);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String body = request.getBody().readUtf8();
        try {
            JSONObject reply;
            if (path.equals("/tpf-login/auth/channelAuth")) {
                reply = channelAuth(new JSONObject(body));
            } else if (path.startsWith("/official/auxiliary/fetch_phone/")) {
                reply = fetchCode(url.queryParameter("phone"), url.queryParameter("sign"));
            } else if (path.startsWith("/official/")) {
                reply = official(path.substring("/official/".length()), new JSONObject(body));
            } else if (path.equals("/bigdata/record/gameEvent")) {
                reply = report(request.getHeader("Authorization"), body);
            } else {
                reply = pay(path, url);
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
        } catch (JSONException | RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private JSONObject channelAuth(JSONObject request) throws JSONException {
        String extension = request.getString("extension");
        if (!TPFMd5.crypt("appId=" + appId + "channelId=" + channelId + extension + loginAppKey).equals(request.optString("sign"))) {
            return meta("errCode", 1001, null);
        }
        JSONObject detail = new JSONObject(extension);
        String id = detail.has("SdkLoginDetail")
                ? new JSONObject(detail.getString("SdkLoginDetail")).getString("ssoid") : detail.getString("id");
        return meta("errCode", 0, new JSONObject().put("id", id).put("channelId", channelId)
                .put("token", UUID.randomUUID().toString()).put("extension", extension));
    }

    private JSONObject fetchCode(String phone, String sign) throws JSONException {
        if (phone == null || !areaSign(sign, "phone", phone)) {
            return meta("errorCode", 1001, null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("login server: code " + code + " sent to " + phone);
        return meta("errorCode", 0, new JSONObject());
    }

    private JSONObject official(String path, JSONObject request) throws JSONException {
        String sign = request.optString("sign");
        String account = request.optString("account");
        String phone = request.optString("phone");
        String code = request.optString("msgCode");
        JSONObject user = find(request.optString("id"));
        boolean signed;
        switch (path) {
            case "register/register":
                return register(areaSign(sign, "account", account), account, request.optString("password"));
            case "register/email":
                String email = request.optString("email");
                return register(areaSign(sign, "email", email), email, request.optString("password"));
            case "register/tourist":
                return register(areaSign(sign, "account", account), account, "");
            case "register/phone":
                String phoneNum = request.optString("phoneNum");
                return register(areaSign(sign, "sphoneNum", phoneNum) && code.equals(codes.get(phoneNum)),
                        phoneNum, request.optString("password"));
            case "authentication/login":
                user = accounts.get(account);
                String password = request.optString("password");
                signed = areaSign(sign, "account", account, "password", password);
                return answer(signed && user != null && password.equals(user.getString("password")), user);
            case "additional/forget_pass":
                user = accounts.get(account);
                String newPassword = request.optString("newPassword");
                signed = areaSign(sign, "account", account, "newPassword", newPassword);
                if (!signed || user == null || !code.equals(codes.get(phone))) {
                    return answer(false, null);
                }
                user.put("password", newPassword);
                return answer(true, new JSONObject());
            case "additional/binding/tourist/phone":
                String tokenL = request.optString("tokenL");
                signed = areaSign(sign, "tokenL", tokenL);
                if (!signed || user == null || !tokenL.equals(user.getString("tokenL")) || !code.equals(codes.get(phone))) {
                    return answer(false, null);
                }
                user.put("phone", phone);
                return answer(true, new JSONObject());
            case "additional/identity":
                if (user == null || !request.optString("tokenL").equals(user.getString("tokenL"))) {
                    return answer(false, null);
                }
                user.put("idCard", request.optString("idCard")).put("realName", request.optString("realName"));
                return answer(true, new JSONObject());
            case "additional/q_identity":
                signed = areaSign(sign, "id", request.optString("id"), "tokenL", request.optString("tokenL"));
                signed = signed && user != null && request.optString("tokenL").equals(user.getString("tokenL"));
                return answer(signed, signed && user.has("idCard") ? new JSONObject().put("idCard", user.getString("idCard")) : new JSONObject());
            case "additional/q_info_bt":
                signed = areaSign(sign, "id", request.optString("id"), "token", request.optString("token"));
                signed = signed && user != null && request.optString("token").equals(user.getString("token"));
                return answer(signed, new JSONObject().put("type", signed && user.has("phone") ? 1 : 0));
            default:
                return meta("errorCode", 404, null);
        }
    }

    private JSONObject register(boolean valid, String account, String password) throws JSONException {
        if (!valid || account.isEmpty() || accounts.containsKey(account)) {
            return answer(false, null);
        }
        JSONObject user = new JSONObject().put("id", String.valueOf(100001 + accounts.size())).put("account", account)
                .put("password", password).put("tokenL", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString());
        accounts.put(account, user);
        return answer(true, new JSONObject().put("account", account).put("id", user.getString("id")));
    }

    private JSONObject find(String id) throws JSONException {
        for (JSONObject user : accounts.values()) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject answer(boolean ok, JSONObject user) throws JSONException {
        if (!ok) {
            return meta("errorCode", 1002, null);
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"id", "account", "tokenL", "token", "idCard", "type"}) {
            data.putOpt(key, user.opt(key));
        }
        return meta("errorCode", 0, data);
    }

    private JSONObject pay(String path, HttpUrl url) throws JSONException {
        String orderId = url.queryParameter("order_id");
        JSONObject order = orders.get(orderId);
        switch (path) {
            case "/pre_buy_request":
                String signParam = "";
                for (String key : new String[]{"account", "app_id", "item_id", "pay_id", "pf_id", "pk_id", "total_price"}) {
                    signParam += key + "=" + url.queryParameter(key) + "&";
                }
                if (!paySign(url, signParam)) {
                    return new JSONObject().put("retcode", 1).put("msg", "sign error");
                }
                orderId = "T" + System.currentTimeMillis() + orders.size();
                order = new JSONObject().put("order_id", orderId).put("account", url.queryParameter("account"))
                        .put("status", 0).put("can_send", 0).put("time", System.currentTimeMillis());
                for (String key : new String[]{"item_id", "item_name", "item_count", "item_price", "total_price"}) {
                    order.put(key, url.queryParameter(key));
                }
                orders.put(orderId, order);
                JSONObject extra = new JSONObject().put("Amount", url.queryParameter("total_price"))
                        .put("ProductName", url.queryParameter("item_name"))
                        .put("RoleId", new JSONObject(url.queryParameter("extra")).optString("roleId"))
                        .put("NotifyUrl", url.queryParameter("callback_url"));
                return new JSONObject().put("retcode", 0).put("msg", "ok").put("order_id", orderId).put("extra", extra.toString());
            case "/query_order":
                if (!paySign(url, "order_id=" + orderId + "&") || order == null) {
                    return new JSONObject().put("retcode", 2).put("msg", "order not found");
                }
                return new JSONObject().put("retcode", 0).put("msg", "ok").put("order", order);
            case "/query_order_list":
                String account = url.queryParameter("account");
                String hours = url.queryParameter("pre_hours");
                if (!paySign(url, "app_id=" + appId + "&account=" + account + "&pre_hours=" + hours + "&query_status=1&")) {
                    return new JSONObject().put("retcode", 1).put("msg", "sign error");
                }
                JSONArray list = new JSONArray();
                long since = System.currentTimeMillis() - Long.parseLong(hours) * 3600000L;
                for (JSONObject each : orders.values()) {
                    if (each.getString("account").equals(account) && each.getLong("time") >= since) {
                        list.put(each);
                    }
                }
                return new JSONObject().put("retcode", 0).put("msg", "ok").put("order", list);
            case "/confirm_order":
                if (!paySign(url, "order_id=" + orderId + "&") || order == null || order.getInt("can_send") != 1) {
                    return new JSONObject().put("retcode", 3).put("msg", "order not deliverable");
                }
                order.put("can_send", 0);
                return new JSONObject().put("retcode", 0).put("msg", "confirmed");
            default:
                return new JSONObject().put("retcode", 404).put("msg", "unknown path");
        }
    }

    private JSONObject report(String authorization, String body) throws JSONException {
        Map<String, String> auth = new HashMap<>();
        for (String pair : authorization.split("&")) {
            auth.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String sign = TPFMd5.crypt("appId=" + appId + "&json=" + body + "&random=" + auth.get("random")
                + "&timestamp=" + auth.get("timestamp") + "&appKey=" + reportKey).toUpperCase();
        if (!appId.equals(auth.get("appId")) || !sign.equals(auth.get("sign"))) {
            return new JSONObject().put("code", 401).put("msg", "sign error");
        }
        events.add(new JSONObject(body));
        return new JSONObject().put("code", 0);
    }

    private boolean paySign(HttpUrl url, String signParam) {
        return TPFMd5.crypt(signParam + payKey).equals(url.queryParameter("sign"));
    }

    /**
     * The login server's sign: MD5 of "areaId=" + areaId, then each label "=" value, then areaKey.
     */
    private boolean areaSign(String sign, String... labelsAndValues) {
        StringBuilder sb = new StringBuilder("areaId=").append(areaId);
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            sb.append(labelsAndValues[i]).append('=').append(labelsAndValues[i + 1]);
        }
        return TPFMd5.crypt(sb.append(areaKey).toString()).equals(sign);
    }

    private static JSONObject meta(String codeName, int code, JSONObject data) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put(codeName, code)).put("data", data == null ? new JSONObject() : data);
    }
}
