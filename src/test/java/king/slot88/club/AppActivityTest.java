package king.slot88.club;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FacebookPlugin;
import org.cocos2dx.lib.Cocos2dxNative;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Key k1 comes back as the purchase's developerPayload, and the product order gold, gems puts
     * gems at index 1 of the details list.
     */
    private static final String PRODUCTS = "{\"key\":\"k1\",\"productIds\":[\"gold\",\"gems\"]}";
    private PlayStoreBillingService store;
    private AppActivity activity;

    // The app's start, with the Play Store stand-in as the service that the billing bind intent reaches.
    @Before
    public void start() throws Exception {
        Cocos2dxNative.CALLS.clear();
        AccessToken.setCurrentAccessToken(null);
        Application application = RuntimeEnvironment.getApplication();
        store = new PlayStoreBillingService(application);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The intent matches AppActivity's bind intent, so binding it connects store; because
        // store is a local binder, AppActivity.mService becomes that same object.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Store"), store);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the queued onServiceConnected, so mService is set before any test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        store.sell("gold", "$0.99", "Gold");
        store.sell("gems", "$1.99", "Gems");
    }

    // Waits for the GL thread to run what was queued before.
    private List<List<Object>> nativeCalls() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.getGLSurfaceView().queueEvent(done::countDown);
        // Fails the test if the marker does not run within 10 seconds; the shared list itself is
        // returned, not a copy.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return Cocos2dxNative.CALLS;
    }

    @Test
    public void startJoinsThePluginsToTheEngineAndTheStore() throws Exception {
        assertEquals("king.slot88.club", activity.getPackageName());
        assertSame(store, AppActivity.mService);
        AccessToken.setCurrentAccessToken(new AccessToken("u1", "t1"));
        FacebookPlugin.jniLogin();
        assertEquals(List.of(asList("nativeOnLoginFinished", 0, "u1", "t1")), nativeCalls());
    }

    private void login(int resultCode, Intent answer) {
        FacebookPlugin.jniLogin();
        // Takes the login screen that jniLogin started and answers it as if the user had come back
        // with resultCode and answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, answer);
    }

    private JSONObject buy(String productId) throws Exception {
        AppActivity.initPurchaseItems(PRODUCTS);
        AppActivity.purchaseItem(productId);
        RoboIntentSender screen = (RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender;
        // The screen's saved intent carries the product id and payload; pay marks the product
        // owned and gives the result data that AppActivity passes on to the plugins.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, store.pay(shadowOf(screen.getPendingIntent()).getSavedIntent()));
        return lastAnswer("onPurchase").getJSONObject("INAPP_PURCHASE_DATA");
    }

    private JSONObject lastAnswer(String name) throws Exception {
        List<List<Object>> calls = nativeCalls();
        List<Object> answer = calls.get(calls.size() - 1);
        // The last call must be the named callback with code 0, and its third value is a JSON
        // string.
        assertEquals(List.of(name, 0), answer.subList(0, 2));
        return new JSONObject((String) answer.get(2));
    }

    @Test
    public void loginAsksOnceThenAnswersWithTheCurrentToken() throws Exception {
        login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "u2").putExtra(LoginManager.EXTRA_TOKEN, "t2"));
        FacebookPlugin.jniLogin();
        List<Object> loggedIn = asList("nativeOnLoginFinished", 0, "u2", "t2");
        // The second jniLogin finds the token stored by the first login and answers without
        // opening another screen, so the same answer is recorded twice.
        assertEquals(List.of(loggedIn, loggedIn), nativeCalls());
    }

    @Test
    public void logoutMakesTheNextLoginAskAgain() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("u1", "t1"));
        FacebookPlugin.jniLogout();
        FacebookPlugin.jniLogin();
        assertEquals(LoginManager.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Logout cleared the token, so login opens the screen again and reports nothing until that
        // screen answers.
        assertEquals(List.of(), nativeCalls());
    }

    @Test
    public void cancelledAndFailedLoginsReportTheirCodes() throws Exception {
        login(Activity.RESULT_CANCELED, null);
        login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        // Cancelling reports 1 and an error reports 2, both without a user id or token.
        assertEquals(List.of(asList("nativeOnLoginFinished", 1, null, null), asList("nativeOnLoginFinished", 2, null, null)),
                nativeCalls());
    }

    @Test
    public void itemDetailsListTheGamesProducts() throws Exception {
        AppActivity.initPurchaseItems(PRODUCTS);
        AppActivity.getItemDetails();
        assertEquals("gems", lastAnswer("onQueryingItems").getJSONArray("DETAILS_LIST").getJSONObject(1).get("productId"));
    }

    @Test
    public void purchasedItemsListWhatIsOwned() throws Exception {
        buy("gems");
        AppActivity.getPurchasedItems();
        assertEquals("[\"gems\"]", lastAnswer("onQueryingPurchasedItems").getJSONArray("INAPP_PURCHASE_ITEM_LIST").toString());
    }

    @Test
    public void purchaseOpensTheStoreScreenAndReportsThePaidPurchase() throws Exception {
        JSONObject purchase = buy("gold");
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals("k1", purchase.get("developerPayload"));
    }

    @Test
    public void consumingGivesTheItemUpOnce() throws Exception {
        String purchase = buy("gold").toString();
        AppActivity.consumingPurchase(purchase);
        AppActivity.consumingPurchase(purchase);
        // Index 0 is buy's onPurchase; the first consume removes the purchase from the store, so
        // the second gets the store's 8 for the same purchase string.
        assertEquals(List.of(asList("onConsumingPurchase", 0, purchase), asList("onConsumingPurchase", 8, purchase)),
                nativeCalls().subList(1, 3));
    }

    @Test
    public void refusedQueriesAndPurchasesReportFailureCodes() throws Exception {
        AppActivity.getItemDetails();
        // Without initPurchaseItems, asking for details reports -1 with empty data.
        assertEquals(List.of(asList("onQueryingItems", -1, "")), nativeCalls());
        buy("gold");
        AppActivity.purchaseItem("gold");
        AppActivity.purchaseItem("silver");
        // Indexes 2 and 3 follow the failed query and buy's purchase: gold, which the store now
        // counts as owned, and silver, which it does not sell, both report -2 with empty data.
        assertEquals(List.of(asList("onPurchase", -2, ""), asList("onPurchase", -2, "")), nativeCalls().subList(2, 4));
    }
}
