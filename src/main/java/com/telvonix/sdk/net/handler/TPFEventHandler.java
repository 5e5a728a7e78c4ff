/*
 * Builds and sends analytics events for the game SDK. The constructor captures app id, signing
 * key, app version and channel once, onGameInfo caches the current role, and reportEvent turns an
 * event name plus a TPFSdkInfo into a signed JSON POST. reportEvent calls eventParam for the
 * envelope. eventParam calls generateEventObject for the event-specific context, which then
 * appends the shared device and player fields through baseEventParam. Player fields depend on
 * earlier calls: userId is set only by a login event, and role data only by onGameInfo. Sending is
 * asynchronous and its result is only logged.
 */
package com.telvonix.sdk.net.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.entity.GameInfo;
import com.telvonix.sdk.util.OkHttpUtil;
import com.telvonix.sdk.util.TPFDeviceEx;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFMd5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TPFEventHandler {

    private final String appId;
    private final String appKey;
    /**
     * Set only while generating a login event; while null, baseEventParam leaves out userId,
     * serverId, vip and level.
     */
    private String userId;
    /**
     * Starts as a fresh GameInfo and is overwritten field by field by onGameInfo; its values are
     * sent only once userId is set.
     */
    private GameInfo mGameInfo;
    /**
     * Stays empty when the package lookup in the constructor fails.
     */
    private String version = "";
    private final String channelId;
    private String url;
    private OkHttpClient client;

    /**
     * Reads the SDK settings once, and appId, appKey and channelId are final, so later config
     * changes are not seen by this instance.
     */
    public TPFEventHandler(Activity activity) {
        TPFSdk sdk = TPFSdk.getInstance();
        appId = sdk.getAppIDEx();
        appKey = sdk.getTpfSdkConfigParam("tpf_event_report_app_key");
        url = TPFUrl.DATA_REPORT;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelId = sdk.getChannelIDEx();
        // One client per handler; every reportEvent call queues on it.
        client = OkHttpUtil.getOkHttpClientBuilder().build();

        mGameInfo = new GameInfo();
    }

    /**
     * Copies role data into mGameInfo and turns each missing value into an empty string, except
     * ServerId, which becomes "0". This means every role field has a value when it is reported.
     */
    public void onGameInfo(TPFSdkInfo info) {
        String value;
        value = info.getString("RoleId");
        this.mGameInfo.roleId = value == null ? "" : value;

        value = info.getString("RoleName");
        this.mGameInfo.roleName = value == null ? "" : value;

        value = info.getString("RoleLevel");
        this.mGameInfo.roleLevel = value == null ? "" : value;

        value = info.getString("ServerId");
        this.mGameInfo.zoneId = value == null ? "0" : value;

        value = info.getString("ServerName");
        this.mGameInfo.zoneName = value == null ? "" : value;

        value = info.getString("vip");
        this.mGameInfo.vip = value == null ? "" : value;
    }

    //event : app_start heart  login  coin_order coin_pay coin_trade  item_trade ad  game_quest user_event
    public void reportEvent(final String eventType, TPFSdkInfo info) {
        // This same string is both the request body and the input to the signature in eventHeader,
        // so the body and the sign always match.
        String jsonParam = eventParam(eventType, info);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam);
        Request.Builder builder = new Request.Builder().url(url).post(requestBody).headers(Headers.of(this.eventHeader(jsonParam)));

        // enqueue runs the callbacks on an OkHttp worker thread. Neither path retries, and a
        // non-2xx status still reaches onResponse, where it is only logged.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TPFLog.d("tpf", eventType + "  respCode:" + response.code());
                ResponseBody body = response.body();
                if(body != null) {
                    // body.string() reads and closes the body, so it can be read only once.
                    TPFLog.d("tpf", "resp:" + body.string());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TPF", "report_error:" + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the context even when a step throws: the exception is caught below and the partly
     * filled object is returned, without the device fields if the failure came before
     * baseEventParam.
     */
    private JSONObject generateEventObject(String eventType, TPFSdkInfo info ) {
        JSONObject eventContext = new JSONObject();
        try {
            switch (eventType) {
                // These events carry only the base fields.
                case "app_start":
                case "heart":
                    break;
                case "login"://LoginType、UserId
                    // Whatever UserId holds, including null, replaces the stored value for all
                    // later events.
                    userId = info.getString("UserId");
                    eventContext.put("type", info.getInt("LoginType"));
                    break;
                case "coin_order": //Extra holds OrderId and the order's own Extra; falls through to coin_pay
                    String extra = info.getString("Extra");
                    // Extra must be a JSON object string, such as {"OrderId":"A1","Extra":"..."}.
                    // info is replaced by a TPFSdkInfo built from the inner Extra string with
                    // OrderId A1 added, and control falls through so coin_pay reads from that new
                    // object. Invalid JSON throws here and is caught below, so neither order
                    // fields nor base fields are added.
                    JSONObject object = new JSONObject(extra);
                    String orderExtra = object.optString("Extra");
                    info = new TPFSdkInfo(orderExtra);
                    info.put("OrderId", object.optString("OrderId"));
                case "coin_pay": //OrderId amount ProductId BuyNum
                    Log.d("TPF", info.toString());

                    eventContext.put("orderId", info.getString("OrderId"));
                    // acType is fixed at 0 and payType at "unknown" for both orders and payments.
                    eventContext.put("acType", 0);
                    eventContext.put("cyAmount", info.getInt("Amount"));
                    String productId = info.getString("ProductId");
                    // ProductName stands in when no ProductId is given.
                    productId = productId == null ? info.getString("ProductName") : productId;
                    eventContext.put("itemId", productId);
                    Integer productAmount = info.getInt("BuyNum");
                    // A missing BuyNum counts as one item.
                    eventContext.put("itemAmount", (productAmount != null) ? productAmount : 1);
                    eventContext.put("payType", "unknown");
                    break;
                case "coin_trade": //type orderId tag free CoinId CoinAmount BalanceAmount
                    // Trade values go in as the TPFSdkInfo getters return them; unlike game_quest,
                    // no defaults are applied.
                    eventContext.put("type", info.getString("TradeType"));
                    eventContext.put("orderId", info.getString("OrderId"));
                    eventContext.put("tag", info.getString("TradeTag"));
                    eventContext.put("free", info.getInt("Free"));
                    eventContext.put("acType", info.getInt("AccountType"));
                    eventContext.put("coinId", info.getString("CoinId"));
                    eventContext.put("coinAmount", info.getLong("CoinAmount"));
                    eventContext.put("balanceAmount", info.getLong("BalanceAmount"));
                    break;
                case "item_trade": //type orderId tag free PropId PropAmount
                    eventContext.put("type", info.getString("TradeType"));
                    eventContext.put("orderId", info.getString("OrderId"));
                    eventContext.put("tag", info.getString("TradeTag"));
                    eventContext.put("free", info.getInt("Free"));
                    eventContext.put("acType", info.getInt("AccountType"));
                    eventContext.put("itemId", info.getString("PropId"));
                    eventContext.put("itemAmount", info.getLong("PropAmount"));
                    break;
                case "ad"://adtype method ad adpos
                    eventContext.put("adtype", info.getString("AdType"));
                    eventContext.put("method", info.getString("ad_method"));
                    eventContext.put("ad", info.getString("AdId"));
                    eventContext.put("adpos", info.getString("pos"));
                    break;
                case "game_quest": //questId questType placeId placeType questStatus coinid, amount, acType
                    String eventParam;
                    eventParam = info.getString("TaskId");
                    // Each quest field falls back to "0" when absent or empty.
                    eventContext.put("questId", TextUtils.isEmpty(eventParam) ? "0" : eventParam);
                    eventParam = info.getString("TaskType");
                    eventContext.put("questType", TextUtils.isEmpty(eventParam) ? "0" : eventParam);
                    eventParam = info.getString("PlaceId");
                    eventContext.put("placeId", TextUtils.isEmpty(eventParam) ? "0" : eventParam);
                    eventParam = info.getString("PlaceType");
                    eventContext.put("placeType", TextUtils.isEmpty(eventParam) ? "0" : eventParam);
                    eventParam = info.getString("TaskResult");
                    eventContext.put("questStatus", TextUtils.isEmpty(eventParam) ? "0" : eventParam);
                    eventParam = info.getString("TaskCoinId");
                    eventContext.put("coinId", TextUtils.isEmpty(eventParam) ? "0" : eventParam);
                    eventParam = info.getString("TaskCoinAmount");
                    // TaskCoinAmount must be an integer string. For example, "12" gives 12, while
                    // "1.5" throws NumberFormatException, which is caught below and drops the base
                    // fields.
                    eventContext.put("coinAmount", TextUtils.isEmpty(eventParam) ? 0 : Integer.parseInt(eventParam));
                    eventContext.put("acType", 0);
                    break;
                case "user_event":
                    eventContext.put("eventId", info.getString("eventId"));
                    eventContext.put("eventType", info.getString("eventType"));
                    eventContext.put("extra", info.getString("eventExtra"));
                    break;
                default:
                    // Unknown events still send an envelope whose context holds only the base
                    // fields.
                    TPFLog.d("TPFEvent", "unknown event");
                    break;
            }
            baseEventParam(eventContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventContext;
    }

    /**
     * Adds the player fields only after a login has set userId, then adds the device fields from
     * TPFDeviceEx on every call.
     */
    private void baseEventParam(JSONObject baseContext) throws JSONException {

        if (userId != null) {
            baseContext.put("userId", userId);
            baseContext.put("serverId", mGameInfo.zoneId);
            baseContext.put("vip", mGameInfo.vip);
            baseContext.put("level", mGameInfo.roleLevel);
        }

        baseContext.put("deviceId", TPFDeviceEx.tpfUID);
        baseContext.put("ip", TPFDeviceEx.ip);
        baseContext.put("deviceInfo", TPFDeviceEx.getSystemModel());
        baseContext.put("osInfo", TPFDeviceEx.getDeviceBrand());
        baseContext.put("androidId", TPFDeviceEx.androidId);
        baseContext.put("imei", TPFDeviceEx.getImei(TPFSdk.getInstance().getContext()));
        baseContext.put("opInfo", TPFDeviceEx.getSystemVersion());
        baseContext.put("net", TPFDeviceEx.netType);
    }

    /**
     * Signs the request. Field order in the signed string is fixed: appId, json, random,
     * timestamp, appKey. For example, appId=1, random=-7, time=1000 and key k give
     * MD5("appId=1&json={...}&random=-7&timestamp=1000&appKey=k"), which is then uppercased.
     */
    private HashMap<String, String> eventHeader(String eventParam) {
        // random and time are drawn once and used in both the signed string and the header, so the
        // header carries exactly the values that were signed.
        int random = new Random().nextInt();
        long time = System.currentTimeMillis();
        String sign = "appId=" + appId + "&json=" + eventParam + "&random=" + random + "&timestamp=" + time + "&appKey="+ appKey;
        sign = TPFMd5.crypt(sign).toUpperCase();
        // The header holds every signature input except the body and appKey; appKey is not sent.
        String auth = "appId=" + appId + "&random=" + random + "&timestamp=" + time + "&sign=" + sign;
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", auth);
        return header;
    }


    /**
     * Wraps the event context in an envelope with app, channel and version. A JSONException leaves
     * the later keys out, and the string is returned either way.
     */
    private String eventParam(String event, TPFSdkInfo info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("version", version);
            jsonObject.put("event", event);
            jsonObject.put("source", "tpfsdk");
            JSONObject context = generateEventObject(event, info);
            jsonObject.put("context", context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }



}
