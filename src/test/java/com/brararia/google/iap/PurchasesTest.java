/*
 * Runs Purchases against a fake billing Store bound to the activity. Products are added to the
 * store and registered with Purchases, and the reports sent to the engine are read back by name.
 * The tests cover connecting and reconnecting across pause and resume, product info, buying,
 * restoring, consumables, acknowledgement, receipt verification and the payment-check product.
 */
package com.brararia.google.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;
import com.brararia.sige.CommonActivity;

import engine.Engine;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Only these report names are compared, so other engine calls cannot disturb the expected
     * strings.
     */
    private static final String[] REPORTS = {"iapReady", "purchasesReady", "updateInfo", "bought", "failed", "restoreBought"};
    private final CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
    private final Store store = Store.of(activity);
    private final Purchases purchases = new Purchases(activity);
    private final String pkg = activity.getPackageName();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reports() {
        return Engine.log(REPORTS).toString();
    }

    /** The store sells gold and gems (in-app) and vip (subscription). */
    private void products() {
        store.addProduct("gold", SkuType.INAPP, "Gold", "A pile", "$1.00", "USD");
        store.addProduct("gems", SkuType.INAPP, "Gems", "A bag", "$2.00", "USD");
        store.addProduct("vip", SkuType.SUBS, "VIP", "Monthly", "$3.00", "USD");
    }

    /** Registers gold, gems, vip and pro (not sold), sets up and loads the details; returns the reports. */
    private String ready() {
        products();
        purchases.registerPurchase("gold");
        purchases.registerPurchase("gems");
        purchases.registerSubscription("vip");
        purchases.registerSubscription("pro");
        // setup and requestInfo are each followed by idle, so each posted step finishes before the
        // next one starts.
        purchases.setup();
        idle();
        purchases.requestInfo();
        idle();
        String log = reports();
        // Clearing the log here means each test's later checks see only what happens after setup.
        Engine.calls.clear();
        return log;
    }

    @Test
    public void setupConnectsAndPauseResumeReconnect() {
        purchases.setup();
        idle();
        assertEquals("[iapReady(true)]", reports());
        assertTrue(purchases.available());
        // pause drops availability at once, and resume reconnects and reports iapReady(true) a
        // second time.
        purchases.pause();
        assertFalse(purchases.available());
        purchases.resume();
        idle();
        assertTrue(purchases.available());
        assertEquals("[iapReady(true), iapReady(true)]", reports());
    }

    @Test
    public void productInfoThenReady() {
        String log = ready();
        // pro is registered but not sold, so it gets no updateInfo. purchasesReady comes after all
        // the details, with false here and true in purchaseRules.
        assertTrue(log, log.startsWith("[iapReady(true), updateInfo(gold, Gold, A pile, $1.00, USD), "
                + "updateInfo(gems, Gems, A bag, $2.00, USD), updateInfo(vip, VIP, Monthly, $3.00, USD), purchasesReady(false)"));
    }

    @Test
    public void buyUnpaidIsCancelledAndUnknownSkuStartsNothing() {
        ready();
        // The fake store treats an unpaid purchase as a user cancellation, reported as failed with
        // code 1. An unknown sku reports nothing.
        purchases.buy("gold");
        purchases.buy("unknown");
        idle();
        assertEquals("[failed(gold, 1, User cancelled fallback)]", reports());
    }

    @Test
    public void restoreSendsOwnedAndEverySubscription() {
        products();
        // Purchases made in the store before setup are what restore finds.
        store.purchase("gold");
        store.purchase("vip");
        ready();
        purchases.requestRestorePurchases();
        idle();
        String log = reports();
        assertTrue(log, log.contains("bought(gold, " + pkg + ", " + store.owned().get(0).getPurchaseToken() + ")"));
        // An owned in-app item is sent again as bought, with the package and token. Every
        // registered subscription gets restoreBought with whether it is owned, so pro, never sold,
        // reports false.
        assertTrue(log, log.contains("restoreBought(vip, true)") && log.contains("restoreBought(pro, false)"));
    }

    @Test
    public void purchaseRules() {
        // Marks gems as consumable before setup reads the settings.
        Engine.settings.put("consumables", Collections.singleton("gems"));
        store.addProduct("x.payment_check", SkuType.INAPP, "Check", "", "0,77", "EUR");
        purchases.registerPurchase("x.payment_check");
        String log = ready();
        // The payment_check product is registered and sold, but it never appears in the reports.
        assertTrue(log, log.contains("purchasesReady(true)") && !log.contains("payment_check"));

        // A consumable is reported bought and then consumed, which leaves nothing owned.
        Purchase gems = store.purchase("gems");
        idle();
        assertEquals("[bought(gems, " + pkg + ", " + gems.getPurchaseToken() + ")]", reports());
        assertTrue(store.owned().isEmpty());

        Engine.calls.clear();
        Purchase gold = store.purchase("gold");
        idle();
        // A non-consumable is acknowledged and stays owned.
        assertTrue(gold.isAcknowledged());
        assertEquals("[bought(gold, " + pkg + ", " + gold.getPurchaseToken() + ")]", reports());

        Engine.calls.clear();
        // When verification is refused, the purchase is reported failed with -1000 and the gems
        // are not consumed, so gold and gems are both owned.
        Engine.settings.put("receiptsVerify", false);
        store.purchase("gems");
        idle();
        assertEquals("[failed(gems, -1000, Verification failed)]", reports());
        assertEquals(2, store.owned().size());

        Engine.calls.clear();
        // Buying the payment-check product reports nothing to the engine.
        purchases.buy("x.payment_check");
        idle();
        assertEquals("[]", reports());
    }
}
