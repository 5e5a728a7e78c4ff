/*
 * Turns raw replies from the payment server into SDK result callbacks on TPFSdk. Each method
 * counts a reply as success only when the HTTP code is 200 and retcode is 0. It reports 47/48 for
 * pre-order, 49/50 for order queries, and 51/52 for order confirmation; the single and list
 * queries share 49/50 and are told apart by the event key. A body that fails to parse takes the
 * failure code with a fixed message. After a successful pre-order, autoPay can start payment on
 * the main thread.
 */
package com.telvonix.sdk.net.pay;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFPluginPay;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PayResultParse {

    static void prePayResult(TPFSdk tpfSdk, String result, String autoPay, int code, String payMethod) {
        try {
            // A body that isn't JSON is logged and reported as a failure (48).
            JSONObject jObject = new JSONObject(result);
            // optInt returns 0 when retcode is missing, so a 200 reply without retcode counts as
            // success.
            int retCode = jObject.optInt("retcode");
            if (code == 200 && retCode == 0) {//预下单成功
                JSONObject extra = new JSONObject();
                JSONObject object = new JSONObject();
                // The success payload nests as {"Extra":{"OrderId":...,"Extra":...}}, and order_id
                // and extra become empty strings when absent.
                object.put("OrderId", jObject.optString("order_id"));
                String extraStr = jObject.optString("extra");
                object.put("Extra", extraStr);
                extra.put("Extra", object);

                tpfSdk.onCommonResultEx(47, "prePay success", "CommonEventKey_PrePay", extra);
                // Called after the success callback has been issued.
                autoPay(autoPay, payMethod, object, extraStr);

            } else {
                tpfSdk.onCommonResult(48, "prePay fail", "CommonEventKey_PrePay", null);
            }
        } catch (JSONException e) {
            TPFLog.d("TPF", "prePay result parse error");
            e.printStackTrace();
            tpfSdk.onCommonResult(48, "prePay fail", "CommonEventKey_PrePay", null);
        }
    }

    /**
     * Does nothing unless autoPay is exactly "1". On the main thread, payMethod "1" goes to
     * payWechat and "2" to payAli, and both get SdkExtra set to the raw extra string. Any other
     * value, including null, goes to TPFPay with only OrderId and Extra.
     */
    private static void autoPay(String autoPay, final String payMethod, final JSONObject object, final String extra) {
        if("1".equals(autoPay)) {
            TPFSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if("1".equals(payMethod) || "2".equals(payMethod)) {
                        try {
                            object.put("SdkExtra", extra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    TPFSdkInfo tpfSdkInfo = new TPFSdkInfo(object.toString());
                    if("1".equals(payMethod)) {//微信支付
                        TPFPluginPay.getInstance().payWechat(tpfSdkInfo);
                    } else if("2".equals(payMethod)) {//支付宝支付
                        TPFPluginPay.getInstance().payAli(tpfSdkInfo);
                    } else {//TPFPay支付
                        TPFPay.getInstance().pay(tpfSdkInfo);
                    }

                }
            });

        }
    }

    static void queryOrderResult(TPFSdk tpfSdk, String result, int code) {

        try {
            JSONObject jObject = new JSONObject(result);
            int retCode = jObject.optInt("retcode");
            String retMsg = jObject.optString("msg");
            if (code == 200 && retCode == 0) {
                JSONObject orderObj = jObject.optJSONObject("order");

                JSONObject extra = new JSONObject();
                JSONObject object = new JSONObject();
                // Fields are copied with optString, so numbers arrive as text; for example,
                // total_price 600 becomes "600".
                object.put("OrderId", orderObj.optString("order_id"));
                object.put("ProductName", orderObj.optString("item_name"));
                object.put("ProductId", orderObj.optString("item_id"));
                object.put("Amount", orderObj.optString("total_price"));
                object.put("Price", orderObj.optString("item_price"));
                object.put("BuyNum", orderObj.optString("item_count"));
                // Status folds to three values: status 0 gives "0"; otherwise can_send 1 gives
                // "1", and anything else gives "2". For example, status 1 with can_send 0 gives
                // "2", and a missing status reads as 0 and so gives "0".
                int status = orderObj.optInt("status");
                int canSend = orderObj.optInt("can_send");
                if(status == 0) {//订单失败
                    object.put("status", "0");
                } else if(canSend == 1) {//status = 1订单成功且可以发货，订单待发货
                    object.put("status", "1");
                } else {//status = 1订单成功但是不能发货 或者 其他情况
                    object.put("status", "2");
                }

                extra.put("Extra", object);

                // retMsg is the server's msg, empty when absent.
                tpfSdk.onCommonResultEx(49, retMsg, "CommonEventKey_QueryOrder", extra);

            } else {
                tpfSdk.onCommonResult(50, retMsg, "CommonEventKey_QueryOrder", null);
            }
        } catch (JSONException e) {
            TPFLog.d("TPF", "queryOrder result parse error");
            e.printStackTrace();
            tpfSdk.onCommonResult(50, "queryOrder fail", "CommonEventKey_QueryOrder", null);
        }
    }

    /**
     * Applies the same field copy and status folding as queryOrderResult to every entry, and puts
     * the result under Extra as an array.
     */
    static void queryOrderListResult(TPFSdk tpfSdk, String result, int code) {

        try {
            JSONObject jObject = new JSONObject(result);
            int retCode = jObject.optInt("retcode");
            String retMsg = jObject.optString("msg");
            if (code == 200 && retCode == 0) {
                JSONArray orderArray = jObject.optJSONArray("order");
                JSONObject extra = new JSONObject();
                JSONArray objList = new JSONArray();
                // A reply without an order array is an empty list. One order entry that isn't an
                // object throws JSONException, and the whole list is reported as a failure (50).
                for (int i = 0; orderArray != null && i < orderArray.length(); i++) {
                    JSONObject object = new JSONObject();
                    JSONObject orderObj = orderArray.getJSONObject(i);
                    object.put("OrderId", orderObj.optString("order_id"));
                    object.put("ProductName", orderObj.optString("item_name"));
                    object.put("ProductId", orderObj.optString("item_id"));
                    object.put("Amount", orderObj.optString("total_price"));
                    object.put("Price", orderObj.optString("item_price"));
                    object.put("BuyNum", orderObj.optString("item_count"));
                    int status = orderObj.optInt("status");
                    int canSend = orderObj.optInt("can_send");
                    if (status == 0) {//订单失败
                        object.put("status", "0");
                    } else if (canSend == 1) {//status = 1订单成功且可以发货，订单待发货
                        object.put("status", "1");
                    } else {//status = 1订单成功但是不能发货 或者 其他情况
                        object.put("status", "2");
                    }
                    objList.put(object);
                }


                extra.put("Extra", objList);

                tpfSdk.onCommonResultEx(49, retMsg, "CommonEventKey_QueryOrderList", extra);

            } else {
                tpfSdk.onCommonResult(50, retMsg, "CommonEventKey_QueryOrderList", null);
            }
        } catch (JSONException e) {
            TPFLog.d("TPF", "queryOrderList result parse error");
            e.printStackTrace();
            tpfSdk.onCommonResult(50, "queryOrder fail", "CommonEventKey_QueryOrderList", null);
        }
    }

    /**
     * Reports 51 on success and 52 otherwise, passing on only the server message with no payload.
     */
    static void confirmOrder(TPFSdk tpfSdk, String result, int code) {

        try {
            JSONObject jObject = new JSONObject(result);
            int retCode = jObject.optInt("retcode");
            String retMsg = jObject.optString("msg");
            if (code == 200 && retCode == 0) {
                tpfSdk.onCommonResult(51, retMsg, "CommonEventKey_ConfirmOrder", null);
            } else {
                tpfSdk.onCommonResult(52, retMsg, "CommonEventKey_ConfirmOrder", null);
            }
        } catch (JSONException e) {
            TPFLog.d("TPF", "confirmOrder result parse error");
            e.printStackTrace();
            tpfSdk.onCommonResult(52, "confirm_order fail", "CommonEventKey_ConfirmOrder", null);
        }
    }
}
