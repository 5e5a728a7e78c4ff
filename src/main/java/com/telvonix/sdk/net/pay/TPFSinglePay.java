/*
 * Builds signed GET requests to the pay host to create a pre-pay order, query one order, list a
 * user's recent orders and confirm an order, and sends each one asynchronously through a single
 * shared OkHttpClient. Each public method checks for required keys in a TPFSdkInfo and reports
 * missing ones through TPFSdk.onCommonResult with code -4. Otherwise it passes the raw response
 * text and HTTP status to the matching PayResultParse method on OkHttp's callback thread. Every
 * request ends with a sign parameter that sign() computes over a fixed-order key string.
 */
package com.telvonix.sdk.net.pay;

import android.util.Log;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.util.OkHttpUtil;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFMd5;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TPFSinglePay {

    private TPFSdk tpfSdk;
    private OkHttpClient client;
    private String payHostName;
    /**
     * Secret folded into every signature. It is read from the SDK config once, in the constructor,
     * so later config changes are not seen.
     */
    private String ptKey;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile TPFSinglePay instance;

    public static TPFSinglePay getInstance() {
        if (instance == null) {
            synchronized (TPFSinglePay.class) {
                if (instance == null) {
                    instance = new TPFSinglePay();
                }
            }
        }
        return instance;
    }

    private TPFSinglePay() {
        tpfSdk = TPFSdk.getInstance();
        client = OkHttpUtil.getOkHttpClientBuilder().build();
        payHostName = TPFUrl.Host.TPF_PAY;
        ptKey = tpfSdk.getTpfSdkConfigParam("tpf_pt_key");
    }

    /**
     * Returns true on every path. The outcome, including parameter errors, arrives only through
     * onCommonResult or PayResultParse.prePayResult. AutoPay and PayMethod are captured as finals
     * so the callback can still pass them on after this method has returned.
     */
    public boolean prePay(final TPFSdkInfo info) {
        final String autoPay = info.getString("AutoPay");
        final String payMethod = info.getString("PayMethod");
        Request.Builder requestBuilder = new Request.Builder();
        // getPrePayParam sets the URL on requestBuilder. When it returns false it has already
        // reported -4, so no request is sent.
        if (!getPrePayParam(info, requestBuilder, payMethod)) {
            return true;
        }
        client.newCall(requestBuilder.get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Network failures are reported with code 48 and null info, while the
                // parameter-error path passes an empty TPFSdkInfo.
                tpfSdk.onCommonResult(48, "prepay fail", "CommonEventKey_PrePay", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body leaves respStr empty, so the parser still gets a string along
                // with the status code. string() consumes the body, so it is read only here.
                ResponseBody responseBody = response.body();
                String respStr = "";
                if (responseBody != null) {
                    respStr = responseBody.string();
                }
                Log.d("TPF", "resp:" + respStr);
                PayResultParse.prePayResult(tpfSdk, respStr, autoPay, response.code(), payMethod);
            }
        });

        return true;
    }

    /**
     * Reports -4 and returns false when any of the five keys is missing. BuyNum, Price, CpExtra,
     * NotifyUrl and RoleId are optional.
     */
    private boolean getPrePayParam(TPFSdkInfo info, Request.Builder requestBuilder, final String payMethod) {

        if (!info.contains("ProductName") || !info.contains("UserId")
                || !info.contains("ProductId") || !info.contains("ProductDesc")
                || !info.contains("Amount")) {
            TPFSdkInfo tpfSdkInfo = new TPFSdkInfo();
            tpfSdk.onCommonResult(-4, "params error", "CommonEventKey_PrePay", tpfSdkInfo);
            return false;
        }

        String goodsId = info.getString("ProductId");
        String goodsName = info.getString("ProductName");
        String totalFee = info.getString("Amount");
        String goodsNum = info.getString("BuyNum");
        // With Amount "600" and neither BuyNum nor Price set, item_count becomes "1" and
        // item_price "600", the same as total_price. Price is never checked against Amount divided
        // by BuyNum.
        if (goodsNum == null) {
            goodsNum = "1";
        }
        String goodsPrice = info.getString("Price");
        if (goodsPrice == null) {
            goodsPrice = totalFee;
        }
        String userId = info.getString("UserId");
        String extraInfo = info.getString("CpExtra");
        String notifyUrl = info.getString("NotifyUrl");

        String roleId = info.getString("RoleId");

        HttpUrl.Builder urlBuilder = HttpUrl.parse(payHostName + TPFUrl.Path.PRE_PAY).newBuilder();

        String pkId = tpfSdk.getPKID();
        String payId = tpfSdk.getPayID();
        String pfId = tpfSdk.getPFID();
        // In official mode the SDK's ids are replaced: pk_id and pay_id both take PayMethod, and
        // pf_id is "wechat" for "1" and "alipay" for any other value, null included.
        if (TPFSdk.getInstance().isOfficial()) {
            pkId = payMethod;
            payId = payMethod;
            if ("1".equals(payMethod)) {
                pfId = "wechat";
            } else {
                pfId = "alipay";
            }
        }

        // Values are taken as already percent-encoded, so existing % escapes are kept rather than
        // encoded again.
        urlBuilder.addEncodedQueryParameter("pk_id", pkId);
        urlBuilder.addEncodedQueryParameter("pay_id", payId);
        urlBuilder.addEncodedQueryParameter("pf_id", pfId);

        urlBuilder.addEncodedQueryParameter("app_id", tpfSdk.getAppIDEx());

        // A null value, such as an absent NotifyUrl or CpExtra, still adds the parameter name,
        // only without a value.
        urlBuilder.addEncodedQueryParameter("callback_url", notifyUrl);
        urlBuilder.addEncodedQueryParameter("account", userId);
        urlBuilder.addEncodedQueryParameter("third_account", userId);

        urlBuilder.addEncodedQueryParameter("item_id", goodsId);
        urlBuilder.addEncodedQueryParameter("item_name", goodsName);
        urlBuilder.addEncodedQueryParameter("item_count", goodsNum);
        urlBuilder.addEncodedQueryParameter("item_price", goodsPrice);    // 单个物品售价
        urlBuilder.addEncodedQueryParameter("total_price", totalFee);

        // sdk_type=online is sent only when isSingle() is false. In single mode the key is left
        // out.
        if (!TPFSdk.getInstance().isSingle()) {
            urlBuilder.addEncodedQueryParameter("sdk_type", "online");
        }

        urlBuilder.addEncodedQueryParameter("cp_param", extraInfo);

        JSONObject extraObj = new JSONObject();
        try {
            int channelID = TPFSdk.getInstance().getChannelID();
            // For channel IDs 23 and 14 the extra JSON starts from TPFPay's stored pay info; for
            // other channels it starts as an empty object. If that pay info fails to parse, the
            // catch leaves the empty object and roleId is not added. A null RoleId makes put
            // remove the key, so extra can go out as {}.
            if (channelID == 23 || channelID == 14) {
                extraObj = new JSONObject(TPFPay.getInstance().getPayInfo());
            }
            extraObj.put("roleId", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        urlBuilder.addEncodedQueryParameter("extra", extraObj.toString());

        // 拼接签名字符串
        String signParam = "account=" + userId + "&app_id=" + tpfSdk.getAppIDEx() + "&item_id=" + goodsId + "&pay_id=" + payId + "&pf_id=" + pfId
                + "&pk_id=" + pkId + "&total_price=" + totalFee + "&";
        // Only seven fields are signed, in alphabetical key order with a trailing "&", using raw
        // values. item_name, item_count, item_price, extra and the other parameters travel
        // unsigned.
        urlBuilder.addEncodedQueryParameter("sign", sign(signParam));

        requestBuilder.url(urlBuilder.build());

        return true;
    }

    /**
     * Returns true even on a parameter error; results come only through callbacks.
     */
    public boolean queryOrder(final TPFSdkInfo info) {
        if (!info.contains("OrderId")) {
            TPFSdkInfo tpfSdkInfo = new TPFSdkInfo();
            tpfSdk.onCommonResult(-4, "params error", "CommonEventKey_QueryOrder", tpfSdkInfo);
            return true;
        }
        String orderId = info.getString("OrderId");

        Request.Builder requestBuilder = new Request.Builder();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(payHostName + TPFUrl.Path.QUERY_ORDER).newBuilder();
        urlBuilder.addEncodedQueryParameter("order_id", orderId);

        // 拼接签名字符串
        String signParam = "order_id=" + orderId + "&";
        // For OrderId "A1" the string to sign is "order_id=A1&", and sign appends the hashed key
        // to it.
        urlBuilder.addEncodedQueryParameter("sign", sign(signParam));

        Request request = requestBuilder.url(urlBuilder.build()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure code 50. queryOrderList reports the same code under a different event
                // key.
                tpfSdk.onCommonResult(50, "queryOrder fail", "CommonEventKey_QueryOrder", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String respStr = "";
                if (responseBody != null) {
                    respStr = responseBody.string();
                }
                TPFLog.d("tpf", "query_order:" + respStr + " code:" + response.code());
                PayResultParse.queryOrderResult(tpfSdk, respStr, response.code());
            }
        });

        return true;
    }

    public boolean queryOrderList(final TPFSdkInfo info) {
        // Time is sent as pre_hours, and query_status is always "1".
        if (!info.contains("Time") || !info.contains("UserId")) {
            TPFSdkInfo tpfSdkInfo = new TPFSdkInfo();
            tpfSdk.onCommonResult(-4, "params error", "CommonEventKey_QueryOrderList", tpfSdkInfo);
            return true;
        }
        String userId = info.getString("UserId");
        String time = info.getString("Time");

        Request.Builder requestBuilder = new Request.Builder();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(payHostName + TPFUrl.Path.QUERY_ORDER_LIST).newBuilder();
        urlBuilder.addEncodedQueryParameter("account", userId);
        urlBuilder.addEncodedQueryParameter("app_id", tpfSdk.getAppIDEx());
        urlBuilder.addEncodedQueryParameter("pre_hours", time);
        urlBuilder.addEncodedQueryParameter("query_status", "1");

        // 拼接签名字符串
        String signParam = "app_id=" + tpfSdk.getAppIDEx() + "&account=" + userId + "&pre_hours=" + time + "&query_status=1&";
        // This signed string lists app_id before account and writes query_status=1 as a literal.
        // Changing the query parameters above therefore does not change what is signed; both must
        // be edited together.
        urlBuilder.addEncodedQueryParameter("sign", sign(signParam));

        Request request = requestBuilder.url(urlBuilder.build()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                tpfSdk.onCommonResult(50, "queryOrder fail", "CommonEventKey_QueryOrderList", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String respStr = "";
                if (responseBody != null) {
                    respStr = responseBody.string();
                }
                TPFLog.d("tpf", "query_order_list:" + respStr);
                PayResultParse.queryOrderListResult(tpfSdk, respStr, response.code());
            }
        });

        return true;
    }

    /**
     * Follows the same steps as queryOrder, but with the confirm path, failure code 52 and
     * PayResultParse.confirmOrder.
     */
    public boolean confirmOrder(final TPFSdkInfo info) {
        if (!info.contains("OrderId")) {
            TPFSdkInfo tpfSdkInfo = new TPFSdkInfo();
            tpfSdk.onCommonResult(-4, "params error", "CommonEventKey_ConfirmOrder", tpfSdkInfo);
            return true;
        }
        String orderId = info.getString("OrderId");

        Request.Builder requestBuilder = new Request.Builder();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(payHostName + TPFUrl.Path.CONFIRM_ORDER).newBuilder();
        urlBuilder.addEncodedQueryParameter("order_id", orderId);

        // 拼接签名字符串
        String signParam = "order_id=" + orderId + "&";
        urlBuilder.addEncodedQueryParameter("sign", sign(signParam));

        Request request = requestBuilder.url(urlBuilder.build()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                tpfSdk.onCommonResult(52, "confirm_order fail", "CommonEventKey_ConfirmOrder", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String respStr = "";
                if (responseBody != null) {
                    respStr = responseBody.string();
                }

                TPFLog.d("tpf", "confirm_order:" + respStr + " code:" + response.code());
                PayResultParse.confirmOrder(tpfSdk, respStr, response.code());
            }
        });

        return true;
    }

    /**
     * Appends the lowercased TPFMd5.crypt of ptKey to signParam, then applies TPFMd5.crypt to the
     * whole string. Because every signParam ends with "&", the hashed key follows directly after
     * it. The outer result is not lowercased, so its case is whatever crypt returns.
     */
    private String sign(String signParam) {
        return TPFMd5.crypt(signParam + TPFMd5.crypt(ptKey).toLowerCase());
    }
}
