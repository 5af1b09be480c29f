// Stand-in for the Play Store's billing service (v3). It sells what its caller adds, answers unpaid
// (nothing is owned until a caller pays on a purchase screen with pay) and signs nothing.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> products = new HashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    public void sell(String productId, String price, String title) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("price", price).put("title", title).toString());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> productIds = skusBundle.getStringArrayList("ITEM_ID_LIST");
        Bundle bundle = response(productIds == null ? 5 : 0);
        if (productIds != null) {
            bundle.putStringArrayList("DETAILS_LIST", productIds.stream().filter(products::containsKey)
                    .map(products::get).collect(Collectors.toCollection(ArrayList::new)));
        }
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        int responseCode = !products.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0;
        Bundle bundle = response(responseCode);
        if (responseCode == 0) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku)
                    .putExtra("developerPayload", developerPayload);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        // The continuation token is ignored and every owned item comes in one answer, while the
        // Play Store splits long lists and returns INAPP_CONTINUATION_TOKEN.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                owned.values().stream().map(JSONObject::toString).collect(Collectors.toCollection(ArrayList::new)));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "")));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().removeIf(purchase -> purchase.optString("purchaseToken").equals(purchaseToken)) ? 0 : 8;
    }

    // The buyer pays on a purchase screen: its product is owned from now on; gives back the screen's result data.
    public Intent pay(Intent screen) throws JSONException {
        String productId = screen.getStringExtra("productId");
        // The purchase data here lacks the packageName, purchaseTime and purchaseState fields that
        // the Play Store puts in it.
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", productId)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("developerPayload", screen.getStringExtra("developerPayload"));
        owned.put(productId, purchase);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    private static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }
}
