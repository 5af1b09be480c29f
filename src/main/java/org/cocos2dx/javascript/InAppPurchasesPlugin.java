/*
 * Bridges in-app purchases between native game code and the billing service held in
 * AppActivity.mService, using version 3 of its calls for the inapp item type. initPurchaseItems
 * must run first to set the product ids and the developer payload used by later queries and
 * purchases. Queries, purchase results and consumption run on the GL thread via queueEvent. They
 * report back through the native on* methods as a response code plus a JSON string, with an empty
 * string on failure. purchaseItem starts the purchase screen, and its result comes back through
 * onActivityResult.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchasesPlugin{
    private AppActivity mContext;
    private ArrayList<String> skuList;
    private Bundle querySkus;
    private Bundle skuDetails;
    private GLSurfaceView gameSurfaceView = null;

    /**
     * Static, so the payload set through any instance is shared by all of them and sent with every
     * buy intent.
     */
    private static String developerPayload = "";
    public InAppPurchasesPlugin(AppActivity _context, GLSurfaceView _glView) {
        mContext = _context;
        gameSurfaceView = _glView;
        skuList = new ArrayList<String>();
        querySkus = new Bundle();
    }

    /**
     * Expects JSON such as {"key":"p1","productIds":["gold","gems"]}, which sets the payload to p1
     * and appends gold and gems to skuList. Repeated calls append again rather than replace. On a
     * parse error the ids read before it stay in the list.
     */
    public void initPurchaseItems(String data) {
        Log.d("initPurchaseItems",data);
        try {
            JSONObject jsonData = new JSONObject(data);
            developerPayload = jsonData.getString("key");
            JSONArray jsonListId = jsonData.getJSONArray("productIds");
            int length = jsonListId.length();
            for(int i = 0; i < length; ++i) {
                skuList.add(jsonListId.getString(i));
            }
            // The billing service reads the ids to query from this key.
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service for details of the ids in querySkus and reports them as
     * {"DETAILS_LIST":[...]}, each entry parsed from the service's JSON string.
     */
    public void getItemDetails() {
        Log.e("getItemDetails", "xxx");
        if(gameSurfaceView != null){
            gameSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        skuDetails = AppActivity.mService.getSkuDetails(3, mContext.getPackageName(), "inapp", querySkus);
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            JSONArray jsonList = new JSONArray();
                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);
                                jsonList.put(object);
                            }
                            JSONObject jsonResult = new JSONObject();
                            jsonResult.put("DETAILS_LIST", jsonList);
                            onQueryingItems(BILLING_RESPONSE_RESULT_OK, jsonResult.toString());
                            return;
                        }else{
                           Log.e("response"," = "+response);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a non-OK response or a caught exception; the successful path
                    // returns before it, so only one reply is sent.
                    onQueryingItems(BILLING_RESPONSE_RESULT_FAIL, "");
                }
            });
        }
    }

    public void getPurchasedItems() {
        Log.e("getPurchasedItems","xxx");
        if(gameSurfaceView != null){
            gameSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null continuation token asks for the first page of owned items.
                        Bundle ownedItems = AppActivity.mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                            JSONArray jsonSkuList = new JSONArray();
                            JSONArray jsonPurchaseDataList = new JSONArray();
                            JSONArray jsonSignaturList = new JSONArray();
                            // The three lists are parallel: index i of each describes the same
                            // purchase, so they are read together and kept in the same order in
                            // the JSON arrays.
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);
                                String sku = ownedSkus.get(i);
                                jsonPurchaseDataList.put(new JSONObject(purchaseData));
                                jsonSignaturList.put(signature);
                                jsonSkuList.put(sku);
                            }
                            JSONObject jsonResult = new JSONObject();
                            // A null token leaves this key out, since JSONObject.put removes a key
                            // when given null.
                            jsonResult.put("INAPP_CONTINUATION_TOKEN", continuationToken);
                            jsonResult.put("INAPP_PURCHASE_DATA_LIST", jsonPurchaseDataList);
                            jsonResult.put("INAPP_DATA_SIGNATURE_LIST", jsonSignaturList);
                            jsonResult.put("INAPP_PURCHASE_ITEM_LIST", jsonSkuList);
                            onQueryingPurchasedItems(BILLING_RESPONSE_RESULT_OK, jsonResult.toString());
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onQueryingPurchasedItems(BILLING_RESPONSE_RESULT_FAIL, "");
                }
            });
        }
    }

    /**
     * Runs on the calling thread, unlike the queries. The payload from initPurchaseItems is
     * attached to the buy intent, and REQUEST_CODE tags the launched screen so onActivityResult
     * can match its result.
     */
    public void purchaseItem(String productId) {
        Log.e("purchaseItem","productId = "+productId);
        try {
            Bundle buyIntentBundle = AppActivity.mService.getBuyIntent(3, mContext.getPackageName(),
                    productId, "inapp", developerPayload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                mContext.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            } else {
                Log.e("pendingIntent","is NULL (Vat pham nay da duoc mua)");
                // A missing intent is reported as -2, a code outside the two constants below.
                if(gameSurfaceView != null){
                    gameSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onPurchase(-2, "");
                        }
                    });
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called by the activity with every activity result; only results tagged REQUEST_CODE
     * with RESULT_OK are passed on.
     */
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if(gameSurfaceView != null){
                    gameSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // A missing response code reads as 0, the same value as
                            // BILLING_RESPONSE_RESULT_OK.
                            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                            Log.e("jsonResult","\npurchaseData = "+purchaseData + "\ndataSignature = "+dataSignature);
                            if (purchaseData != null) {
                                try {
                                    // Sends
                                    // {"INAPP_PURCHASE_DATA":{...},"INAPP_DATA_SIGNATURE":"..."}
                                    // with the purchase data parsed to an object; missing or
                                    // unparsable data falls through to a FAIL reply.
                                    JSONObject jsonResult = new JSONObject();
                                    jsonResult.put("INAPP_PURCHASE_DATA", new JSONObject(purchaseData));
                                    jsonResult.put("INAPP_DATA_SIGNATURE", dataSignature);
                                    onPurchase(responseCode, jsonResult.toString());
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            onPurchase(BILLING_RESPONSE_RESULT_FAIL, "");
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes one purchase's JSON, such as an INAPP_PURCHASE_DATA object, and consumes it by its
     * purchaseToken. The service's response code is returned with the original string, so native
     * code can tell which purchase it was.
     */
    public void consumingPurchase(final String product) {
        Log.e("consumingPurchase","product = "+product);
        if(gameSurfaceView != null){
            gameSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(product);
                        String token = jsonObject.getString("purchaseToken");
                        int response = AppActivity.mService.consumePurchase(3, mContext.getPackageName(), token);
                        onConsumingPurchase(response, product);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * -1 is this class's own failure code, sent when a query or purchase result cannot be read.
     */
    public static final int BILLING_RESPONSE_RESULT_FAIL =  -1;
    public static final int BILLING_RESPONSE_RESULT_OK =  0;
    /**
     * Ties purchaseItem's launched screen to its result in onActivityResult.
     */
    public static final int REQUEST_CODE = 1001;

    /**
     * Implemented in native code; every call from this class is made on the GL thread.
     */
    public native void onQueryingItems(int responseResultCode, String data);
    public native void onQueryingPurchasedItems(int responseResultCode, String data);
    public native void onPurchase(int responseResultCode, String data);
    public native void onConsumingPurchase(int responseResultCode, String data);
}
