/*
 * Drives Google Play billing through GoogleHelpers against the library's BillingClient.
 * payNextFlow sets the purchase the next purchase flow returns, and addOwnedPurchase sets one that
 * is already owned at start. Results reach the game as UnitySendMessage lines, read back with
 * unity(), each a JSON object with a status and a message, where 0 means success. Each test starts
 * GoogleHelpers and idles the main looper so posted callbacks have run before it asserts.
 */
package com.lornerix.signin2;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BillingTest extends AppTestBase {
    static final String SKU = "com.wifi.sjdhh.500points";
    static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t1\"}";

    /**
     * Starts billing, queues one purchase and buys SKU. Each idle lets the callbacks posted by the
     * call before it run.
     */
    private GoogleHelpers pay() throws Exception {
        GoogleHelpers.Start();
        idle();
        BillingClient.payNextFlow(new Purchase(JSON, "sig"));
        GoogleHelpers.Instance.Pay(SKU);
        idle();
        return GoogleHelpers.Instance;
    }

    @Test
    public void paidPurchaseReachesGameWithGettersAndPayStartEvents() throws Exception {
        GoogleHelpers g = pay();
        // The purchase is reported once. Its message is itself a JSON array string with one entry
        // per purchase, holding json, signature and init set to false for a flow purchase.
        assertEquals(1, unity("OnGooglePay").size());
        JSONObject m = new JSONObject(unity("OnGooglePay").get(0));
        assertEquals(0, m.getInt("status"));
        JSONArray a = new JSONArray(m.getString("message"));
        assertEquals(1, a.length());
        assertEquals(JSON, a.getJSONObject(0).getString("json"));
        assertEquals("sig", a.getJSONObject(0).getString("signature"));
        assertFalse(a.getJSONObject(0).getBoolean("init"));
        assertEquals("GPA.1", g.GetOrderNo());
        assertEquals(JSON, g.GetPurchaseData());
        assertEquals("sig", g.GetSignature());
        assertEquals(m.getString("message"), g.GetCachedPurchaseData());
        // iap2fee lists the sku at 999: 9.99 USD, though the store prices it at 0
        assertTrue(log("FacebookAppEvents").toString(), log("FacebookAppEvents").toString()
                .contains("event: fb_mobile_initiated_checkout, value: 9.99, parameters:"));
        // The initiated checkout is logged to Facebook, AppsFlyer and WKData at Pay. The WKData
        // line lists the order id, the listed price 999, USD, the sku and two counts of 1.
        String af = log("AppsFlyer").toString();
        assertTrue(af, af.contains("logEvent: af_initiated_checkout") && af.contains("af_price=9.99") && af.contains("af_currency=USD"));
        assertTrue(log("WKData").toString(), log("WKData").contains("onPayStart: GPA.1, 999, USD, " + SKU + ", 1, 1"));
    }

    @Test
    public void consumeAnswersEntryAndLogsPurchase() throws Exception {
        GoogleHelpers g = pay();
        // The entry is taken before Consume so the test can check that Consume answers with that
        // single entry, not the whole array.
        String entry = new JSONArray(g.GetCachedPurchaseData()).getJSONObject(0).toString();
        g.Consume(g.GetCachedPurchaseData());
        idle();
        assertEquals(1, unity("OnGoogleConsume").size());
        JSONObject m = new JSONObject(unity("OnGoogleConsume").get(0));
        assertEquals(0, m.getInt("status"));
        assertEquals(entry, m.getString("message"));
        // The consume of token t1 is logged with response 0, and only then are the purchase events
        // logged with revenue 9.99.
        assertTrue(log("BillingClient").contains("Consume t1: 0"));
        assertTrue(log("FacebookAppEvents").toString(), log("FacebookAppEvents").toString()
                .contains("event: fb_mobile_purchase, value: 9.99, currency: USD"));
        String af = log("AppsFlyer").toString();
        assertTrue(af, af.contains("logEvent: af_purchase") && af.contains("af_revenue=9.99") && af.contains("af_order_id=GPA.1"));
        assertTrue(log("WKData").toString(), log("WKData").contains("onPaySuccess: GPA.1"));
    }

    @Test
    public void purchaseOwnedAtStartIsRestored() throws Exception {
        // An owned purchase added before Start is reported on OnGooglePay with init true, which
        // tells a restored purchase from a new one.
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase(JSON, "sig"));
        GoogleHelpers.Start();
        idle();
        JSONObject m = new JSONObject(unity("OnGooglePay").get(0));
        assertEquals(0, m.getInt("status"));
        JSONObject e = new JSONArray(m.getString("message")).getJSONObject(0);
        assertEquals(JSON, e.getString("json"));
        assertTrue(e.getBoolean("init"));
        assertEquals(JSON, GoogleHelpers.Instance.GetPurchaseData());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedThroughConsume() throws Exception {
        // For this subscription Consume acknowledges token s1 instead of consuming it, as the
        // Acknowledge s1 line and the absent Consume s1 line show.
        String sub = "com.lornerix.seatradeking.dy1day7";
        GoogleHelpers.Start();
        idle();
        BillingClient.payNextFlow(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"" + sub
                + "\",\"purchaseToken\":\"s1\",\"acknowledged\":false}", "sig"));
        GoogleHelpers g = GoogleHelpers.Instance;
        g.Subscriptions(sub);
        idle();
        String entry = new JSONArray(g.GetCachedPurchaseData()).getJSONObject(0).toString();
        g.Consume(g.GetCachedPurchaseData());
        idle();
        JSONObject m = new JSONObject(unity("OnGoogleConsume").get(0));
        assertEquals(0, m.getInt("status"));
        assertEquals(entry, m.getString("message"));
        assertTrue(log("BillingClient").toString(), log("BillingClient").contains("Acknowledge s1: 0"));
        assertFalse(log("BillingClient").toString().contains("Consume s1"));
    }

    @Test
    public void errorPaths() throws Exception {
        GoogleHelpers.Start();
        idle();
        GoogleHelpers g = GoogleHelpers.Instance;
        // With no queued purchase the flow ends canceled and is reported as status 8, "Pay
        // canceled".
        g.Pay(SKU);
        idle();
        assertEquals("{\"status\":8,\"message\":\"Pay canceled\"}", unity("OnGooglePay").get(0));

        // Consuming a token the client does not own gets response 8. The helper reports status 9
        // with that message and logs onPayError with the order id.
        g.Consume(new JSONArray().put(new JSONObject().put("json", "{\"orderId\":\"GPA.9\",\"purchaseToken\":\"gone\"}")).toString());
        idle();
        String msg = "Failure to consume since item is not owned: 8";
        JSONObject m = new JSONObject(unity("OnGoogleConsume").get(0));
        assertEquals(9, m.getInt("status"));
        assertEquals(msg, m.getString("message"));
        assertTrue(log("WKData").toString(), log("WKData").contains("onPayError: GPA.9, " + msg));

        // After the activity is destroyed, Pay answers at once, with no idle needed, with status 9
        // and the play-services message.
        controller.pause().stop().destroy();
        g.Pay(SKU);
        m = new JSONObject(unity("OnGooglePay").get(1));
        assertEquals(9, m.getInt("status"));
        assertEquals("You dont have google play services installed, or you have to update it.", m.getString("message"));
    }
}
