// Stand-in for the Cocos2d-x JS engine's native side: shadows that log and record each native call in CALLS.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.FacebookPlugin;
import org.cocos2dx.javascript.InAppPurchasesPlugin;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class Cocos2dxNative {
    public static final List<List<Object>> CALLS = new ArrayList<>();

    static void record(Object... call) {
        Log.d("Cocos2dxNative", Arrays.toString(call));
        CALLS.add(Arrays.asList(call));
    }

    /**
     * In the engine these callbacks are native calls; these shadows only log them and record them
     * in CALLS.
     */
    @Implements(FacebookPlugin.class)
    public static class ShadowFacebookPlugin {
        @Implementation
        protected void nativeOnLoginFinished(int returnCode, String userId, String accessToken) {
            record("nativeOnLoginFinished", returnCode, userId, accessToken);
        }
    }

    @Implements(InAppPurchasesPlugin.class)
    public static class ShadowInAppPurchasesPlugin {
        @Implementation
        protected void onQueryingItems(int responseResultCode, String data) {
            record("onQueryingItems", responseResultCode, data);
        }

        @Implementation
        protected void onQueryingPurchasedItems(int responseResultCode, String data) {
            record("onQueryingPurchasedItems", responseResultCode, data);
        }

        @Implementation
        protected void onPurchase(int responseResultCode, String data) {
            record("onPurchase", responseResultCode, data);
        }

        @Implementation
        protected void onConsumingPurchase(int responseResultCode, String data) {
            record("onConsumingPurchase", responseResultCode, data);
        }
    }
}
