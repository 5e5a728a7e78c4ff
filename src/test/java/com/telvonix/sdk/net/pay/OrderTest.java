/*
 * Runs TPFSinglePay against the SDK's pay server: making orders, paying them, and querying or
 * confirming them. Every answer reaches the game under the common key with a code and an event
 * name, and its payload is under data.Extra. prePay makes the order that later calls name by
 * OrderId, and the back end keeps orders for the whole run. Confirming depends on the order's
 * status: "0" when new, "1" once paid, and "2" after confirmation.
 */
package com.telvonix.sdk.net.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvonix.sdk.SdkTestBase;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.ITPFActivity;
import com.telvonix.sdk.define.TPFSdkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Orders on the SDK's pay server.
 */
public class OrderTest extends SdkTestBase {

    private TPFSinglePay pay;

    @Before
    public void payServer() {
        pay = TPFSinglePay.getInstance();
    }

    /**
     * These six fields make a complete order; any extra pairs are added after them and replace a
     * field of the same name.
     */
    private static TPFSdkInfo order(String... more) {
        TPFSdkInfo info = new TPFSdkInfo("{\"ProductName\":\"Gems\",\"UserId\":\"u1\",\"ProductId\":\"gem60\","
                + "\"ProductDesc\":\"60 gems\",\"Amount\":\"600\",\"RoleId\":\"r1\"}");
        for (int i = 0; i < more.length; i += 2) {
            info.put(more[i], more[i + 1]);
        }
        return info;
    }

    private static TPFSdkInfo orderId(String orderId) {
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("OrderId", orderId);
        return info;
    }

    /**
     * 47 with the PrePay event is success; the new order's fields, OrderId among them, are under
     * data.Extra.
     */
    private JSONObject prePay(TPFSdkInfo info) throws Exception {
        pay.prePay(info);
        JSONObject result = receive(ITPFActivity.CALLBACK_COMMON, 47);
        assertEquals("CommonEventKey_PrePay", result.getString("event"));
        return result.getJSONObject("data").getJSONObject("Extra");
    }

    /**
     * 49 is a successful query, and status is read from data.Extra.
     */
    private String status(String orderId) throws Exception {
        pay.queryOrder(orderId(orderId));
        return receive(ITPFActivity.CALLBACK_COMMON, 49).getJSONObject("data").getJSONObject("Extra").getString("status");
    }

    @Test
    public void prePayMakesAnOrderAndReportsCoinOrder() throws Exception {
        String orderId = prePay(order()).getString("OrderId");
        JSONObject context = reported("coin_order").getJSONObject("context");
        assertEquals(orderId, context.getString("orderId"));
        // The Amount text "600" is reported as the number 600, itemId is taken from ProductName,
        // and itemAmount is 1.
        assertEquals(600, context.getInt("cyAmount"));
        assertEquals("Gems", context.getString("itemId"));
        assertEquals(1, context.getInt("itemAmount"));

        // An order with only a name is refused with -4; a server reply that is not JSON gives
        // prepay failure 48.
        pay.prePay(new TPFSdkInfo("{\"ProductName\":\"Gems\"}"));
        receive(ITPFActivity.CALLBACK_COMMON, -4);
        PayResultParse.prePayResult(TPFSdk.getInstance(), "<html>502 Bad Gateway</html>", "0", 502, "0");
        receive(ITPFActivity.CALLBACK_COMMON, 48);
    }

    @Test
    public void autoPayPaysTheNewOrderThroughTheChannelOrThePlugin() throws Exception {
        // AutoPay "1" goes on to pay the new order, and the message matches the unpaid answer
        // GameCenterSDK.doSinglePay gives; PayMethod "1" instead goes through the plug-in's WeChat
        // payment.
        String orderId = prePay(order("AutoPay", "1")).getString("OrderId");
        assertEquals("unpaid " + orderId, receive(ITPFActivity.CALLBACK_PAY, 11).getString("msg"));

        prePay(order("AutoPay", "1", "PayMethod", "1"));
        assertEquals("wechat unpaid", receive(ITPFActivity.CALLBACK_PAY, 11).getString("msg"));
    }

    @Test
    public void queryAndConfirmFollowTheOrderStatus() throws Exception {
        String orderId = prePay(order("UserId", "u2")).getString("OrderId");
        assertEquals("0", status(orderId));
        // Confirming an order that is still unpaid is refused with 52; after markPaid it succeeds
        // with 51 and moves the status from "1" to "2".
        pay.confirmOrder(orderId(orderId));
        receive(ITPFActivity.CALLBACK_COMMON, 52);

        backend.markPaid(orderId);
        assertEquals("1", status(orderId));
        pay.confirmOrder(orderId(orderId));
        receive(ITPFActivity.CALLBACK_COMMON, 51);
        assertEquals("2", status(orderId));

        // This test's orders belong to u2, and earlier ones belong to the default u1, so the list
        // for u2 holds only the one made here.
        pay.queryOrderList(order("UserId", "u2", "Time", "1"));
        JSONObject list = receive(ITPFActivity.CALLBACK_COMMON, 49);
        assertEquals("CommonEventKey_QueryOrderList", list.getString("event"));
        JSONArray orders = list.getJSONObject("data").getJSONArray("Extra");
        assertEquals(1, orders.length());
        assertEquals(orderId, orders.getJSONObject(0).getString("OrderId"));

        // An unknown order ID gives query failure 50; a list request without its order fields is
        // refused with -4, and the message still names its event.
        pay.queryOrder(orderId("no-such-order"));
        receive(ITPFActivity.CALLBACK_COMMON, 50);
        pay.queryOrderList(orderId("x"));
        assertTrue(receive(ITPFActivity.CALLBACK_COMMON, -4).has("event"));
    }
}
