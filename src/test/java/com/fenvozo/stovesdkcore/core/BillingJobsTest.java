package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingStandIn;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchase, restore, store prices and OneStore subscription jobs as Unity drives them, with the
 * store stand-ins answering unpaid (no purchase is ever made to pass).
 */
public class BillingJobsTest extends SdkTest {
    /**
     * Set by loginWithCharacter. The parameter-error test adds one to name a character other than
     * the one that was set.
     */
    private long characterNo;

    /** Runs before the base class tears the SDK down: the member's saved restore records outlive a test. */
    @After
    public void resetStores() {
        // The OneStore test swaps in a subclass that overrides history; without this reset, later
        // tests would see its answers.
        IapPlugin.store = new IapPlugin.Store();
    }

    @Test
    public void purchaseOnGooglePlayEndsAsCancelledAndLeavesNothingToRestore() throws Exception {
        loginWithCharacter();
        JSONObject answer = invoke(5, "{\"item_id\":\"1001\",\"payload\":\"p1\"}");
        assertEquals(answer.toString(), 31105, answer.getInt("return_code"));
        assertTrue(answer.toString(), answer.getString("order_id").length() > 0); // the server made the order
        assertEquals("p1", answer.getString("payload"));
        // The purchase screen must be closed once the job has answered.
        assertFalse(host.top() instanceof StoveActivity);
        // the cancelled order's restore record is gone: nothing to restore
        JSONObject check = invoke(38, "{}");
        assertEquals(0, check.getInt("return_code"));
        // return_value false means no restore record is left.
        assertFalse(check.getBoolean("return_value"));
    }

    @Test
    public void purchaseWithAnExpiredTokenRefreshesItFirst() throws Exception {
        loginWithCharacter();
        String token = Stove.getAccessToken(host.app);
        // An expiry 1 s in the past makes the saved token invalid. The purchase must fetch a new
        // one first, so the token changes and is valid afterwards.
        Stove.setExpire_time(host.app, System.currentTimeMillis() - 1000);
        assertEquals(31105, invoke(5, "{\"item_id\":\"1002\"}").getInt("return_code"));
        assertNotEquals(token, Stove.getAccessToken(host.app));
        assertTrue(Stove.isValidAccessToken(host.app));
    }

    @Test
    public void billingJobsRefuseBeforeInitializeAndCharacter() throws Exception {
        // Before initialize, every billing job answers 39005. After initialize, the answer is
        // 39006 until there is a login and a character.
        assertEquals(39005, invoke(5, "{\"item_id\":\"1001\"}").getInt("return_code"));
        assertEquals(39005, invoke(15, "{}").getInt("return_code"));
        assertEquals(39005, invoke(8882, "{\"item_id\":\"2001\"}").getInt("return_code"));
        assertEquals(0, invoke(0, "{}").getInt("return_code"));
        assertEquals(39006, invoke(15, "{}").getInt("return_code"));
        assertEquals(39006, invoke(37, "{}").getInt("return_code"));
        guestLogin();
        // signed in, but no character chosen yet
        assertEquals(39006, invoke(5, "{\"item_id\":\"1001\"}").getInt("return_code"));
        assertEquals(39006, invoke(8881, "{\"item_id\":\"2001\"}").getInt("return_code"));
    }

    @Test
    public void purchaseParamErrorsEndTheScreen() throws Exception {
        loginWithCharacter();
        assertPurchaseFails(39002, "{}");
        assertPurchaseFails(39002, "{\"payload\":\"p\"}"); // no item_id
        // A nickname_no other than the character that was set is refused with 39002, and the
        // screen closes.
        assertPurchaseFails(39002, "{\"item_id\":\"1001\",\"nickname_no\":" + (characterNo + 1) + "}");
        assertPurchaseFails(39002, "{\"item_id\":\"1001\",\"r_nickname_no\":" + (characterNo + 1) + "}"); // gift without sender
        // An item id the server does not know comes back as 20001.
        assertPurchaseFails(20001, "{\"item_id\":\"9999\"}"); // the server knows no such item
    }

    @Test
    public void checkRestoreAndRestoreDropARecordTheStoreDoesNotHold() throws Exception {
        loginWithCharacter();
        // a purchase interrupted after its order was made leaves a restore record
        OrderRestoreInfoEntity record = new OrderRestoreInfoEntity();
        record.setItemId("1001");
        record.setMarketItemId("gem_100");
        record.setMarketItemType("inapp");
        record.setOrderId("O-left");
        record.setRequestId("1");
        // Saving a record by hand stands for a purchase that stopped after its order was made, so
        // the restore check reports true.
        StoveShare.addPurchaseRestoreInfo(host.app, record);
        JSONObject check = invoke(38, "{}");
        assertTrue(check.toString(), check.getBoolean("return_value"));

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, restore answers 39001; the saved network info is put back before
        // the next step.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(39001, invoke(37, "{}").getInt("return_code"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // the store holds no purchase of gem_100: the record is dropped, nothing to restore
        assertEquals(39102, invoke(37, "{}").getInt("return_code"));
        // Once the last record is dropped, the saved list reads as null rather than as an empty
        // list.
        assertEquals(null, StoveShare.getPurchaseRestoreInfoList(host.app));
        assertFalse(invoke(38, "{}").getBoolean("return_value"));
    }

    @Test
    public void setRestoreSwitchesTheRestoreState() throws Exception {
        // api 39 sets the restore state, and return_value echoes the new state.
        JSONObject off = invoke(39, "{\"enable_restore\":false}");
        assertEquals(0, off.getInt("return_code"));
        assertFalse(off.getBoolean("return_value"));
        assertFalse(Stove.getRestoreState());
        assertTrue(invoke(39, "{\"enable_restore\":true}").getBoolean("return_value"));
        assertTrue(Stove.getRestoreState());
        // without the key the state stays as it was
        assertFalse(invoke(39, "{}").getBoolean("return_value"));
        // The request without the key answered return_value false, yet the state set before is
        // still true.
        assertTrue(Stove.getRestoreState());
    }

    @Test
    public void marketListTakesThePlayStorePrices() throws Exception {
        // Prices are in micros as Play billing reports them: 2500000000 micros is 2500 KRW.
        final Map<String, Long> storePrices = new HashMap<String, Long>();
        storePrices.put("gem_100", 2500000000L);
        storePrices.put("gem_550", 12000000000L);
        storePrices.put("monthly_pass", 5900000000L);
        playStore(new InAppBillingStandIn() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle result = super.getSkuDetails(apiVersion, packageName, type, skusBundle);
                ArrayList<String> details = new ArrayList<String>();
                for (String json : result.getStringArrayList("DETAILS_LIST")) {
                    try {
                        JSONObject d = new JSONObject(json);
                        d.put("price_currency_code", "KRW");
                        d.put("price_amount_micros", storePrices.get(d.getString("productId")));
                        details.add(d.toString());
                    } catch (JSONException e) {
                        // JSONException is checked and cannot leave this override, so it is
                        // wrapped in an unchecked exception.
                        throw new IllegalStateException(e);
                    }
                }
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }
        });
        assertEquals(0, invoke(0, "{}").getInt("return_code"));
        guestLogin();

        JSONArray synced = items(invoke(15, "{}"));
        assertEquals(3, synced.length());
        for (int i = 0; i < synced.length(); i++) {
            JSONObject item = synced.getJSONObject(i);
            assertEquals(item.toString(), "KRW", item.getString("currency"));
            // A synced item's price holds the store's micros value unchanged, and its currency is
            // the store's.
            assertEquals(item.toString(), (long) storePrices.get(item.getString("market_item_id")), item.getLong("price"));
            assertTrue(item.getBoolean("isSyncIAB"));
        }
        // With syncIAB false, the list keeps the server's own prices: gem_100 at 1990000 in USD,
        // marked as not synced.
        JSONArray server = items(invoke(15, "{\"syncIAB\":false}"));
        assertEquals(3, server.length());
        JSONObject first = server.getJSONObject(0);
        assertEquals("gem_100", first.getString("market_item_id"));
        assertEquals("USD", first.getString("currency"));
        assertEquals(1990000L, first.getLong("price"));
        assertFalse(first.getBoolean("isSyncIAB"));
    }

    @Test
    public void oneStoreSubscriptionHistoryAndCancel() throws Exception {
        loginWithCharacter();
        // Without item_id, both subscription jobs are refused with 39002.
        assertEquals(39002, invoke(8882, "{}").getInt("return_code"));
        assertEquals(39002, invoke(8881, "{}").getInt("return_code"));
        // never bought: not active; nothing to cancel
        assertEquals(-1, invoke(8882, "{\"item_id\":\"2001\"}").getInt("return_code"));
        assertEquals(-1, invoke(8881, "{\"item_id\":\"2001\"}").getInt("return_code"));
        // the store's history names the item's store SKU with the active status
        final List<String> asked = new ArrayList<String>();
        IapPlugin.store = new IapPlugin.Store() {
            @Override
            public String history(String appId, List<String> productIds) throws JSONException {
                asked.addAll(productIds);
                JSONObject answer = new JSONObject(super.history(appId, productIds));
                JSONArray products = answer.getJSONObject("result").getJSONArray("product");
                for (int i = 0; i < products.length(); i++) {
                    products.getJSONObject(i).put("validity", 1).put("status", new JSONObject().put("code", "PH00"));
                }
                return answer.toString();
            }
        };
        assertEquals(0, invoke(8882, "{\"item_id\":\"2001\"}").getInt("return_code"));
        // The store was asked about monthly_pass, the store SKU for item 2001, and nothing else.
        assertEquals("[monthly_pass]", asked.toString());
    }

    // ---- helpers

    private void loginWithCharacter() throws Exception {
        assertEquals(0, invoke(0, "{}").getInt("return_code"));
        guestLogin();
        // Example: a nanoTime of 5123456789012 gives 456789012 + 1 = 456789013, a new number each
        // test, since the server keeps old characters.
        characterNo = System.nanoTime() % 1000000000L + 1; // the server keeps characters across tests
        setCharacter(characterNo);
    }

    private void assertPurchaseFails(int code, String params) throws Exception {
        JSONObject answer = invoke(5, params);
        assertEquals(params + " -> " + answer, code, answer.getInt("return_code"));
        // Every failure must also close the purchase screen.
        assertFalse(params, host.top() instanceof StoveActivity);
    }

    /** Hands the app's billing bind to this Play stand-in instead of the host's. */
    private void playStore(InAppBillingStandIn store) {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billing.setPackage("com.android.vending");
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(billing, InAppBillingStandIn.COMPONENT, store);
    }

    private static JSONArray items(JSONObject answer) throws JSONException {
        // Checks for success first, then returns the items under context.item_info.
        assertEquals(answer.toString(), 0, answer.getInt("return_code"));
        return answer.getJSONObject("context").getJSONArray("item_info");
    }
}
