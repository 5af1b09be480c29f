/*
 * Runs the game's activity and connects two plugins to it. On create it starts the Facebook plugin
 * and builds an in-app purchases plugin on the GL surface view. It also binds the Play Store
 * billing service, whose binder the connection keeps in the static mService. Activity results go
 * first to the Facebook plugin and then to the purchases plugin. The static methods hand the
 * game's purchase calls to the one purchases plugin.
 */
package org.cocos2dx.javascript;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until the connection's onServiceConnected runs on the main thread, and null again after
     * a disconnect.
     */
    public static IInAppBillingService mService;
    private static InAppPurchasesPlugin inAppPurchasesPlugin;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookPlugin.getInstance().init(this, getGLSurfaceView());
        // The static field is replaced on each onCreate, so the static methods below reach the
        // most recently created plugin; called before any onCreate, they throw
        // NullPointerException.
        inAppPurchasesPlugin = new InAppPurchasesPlugin(this, getGLSurfaceView());
        // The package must be set because Android 5.0 and later reject binding a service with an
        // implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        inAppPurchasesPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate, so the connection is released with the activity.
        unbindService(mServiceConn);
    }

    public static void initPurchaseItems(String data) {
        inAppPurchasesPlugin.initPurchaseItems(data);
    }

    public static void getItemDetails() {
        inAppPurchasesPlugin.getItemDetails();
    }

    public static void getPurchasedItems() {
        inAppPurchasesPlugin.getPurchasedItems();
    }

    public static void purchaseItem(String productId) {
        inAppPurchasesPlugin.purchaseItem(productId);
    }

    public static void consumingPurchase(String product) {
        inAppPurchasesPlugin.consumingPurchase(product);
    }
}
