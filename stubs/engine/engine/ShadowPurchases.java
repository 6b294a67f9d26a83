// Part of the engine's stand-in: Purchases' native calls. isConsumable answers from the run's
// setting "consumables" (a set of skus), updateReceipt from "receiptsVerify" (true unless set).
package engine;

import com.brararia.google.iap.Purchases;

import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Purchases.class)
public class ShadowPurchases {
    @Implementation
    protected static void bought(String sku, String pkgName, String purch_token) {
        Engine.record("bought", sku, pkgName, purch_token);
    }

    @Implementation
    protected static void failed(String sku, int code, String msg) {
        Engine.record("failed", sku, code, msg);
    }

    @Implementation
    protected static void iapReady(boolean aIsReady) {
        Engine.record("iapReady", aIsReady);
    }

    @Implementation
    protected static boolean isConsumable(String aSku) {
        Engine.record("isConsumable", aSku);
        return Engine.setting("consumables", Collections.<String>emptySet()).contains(aSku);
    }

    @Implementation
    protected static void purchasesReady(boolean aPaymentDisabled) {
        Engine.record("purchasesReady", aPaymentDisabled);
    }

    @Implementation
    protected static void restoreBought(String aSku, boolean aIsActive) {
        Engine.record("restoreBought", aSku, aIsActive);
    }

    @Implementation
    protected static void updateInfo(String id, String title, String desc, String price, String currency) {
        Engine.record("updateInfo", id, title, desc, price, currency);
    }

    @Implementation
    protected static boolean updateReceipt(String aOriginalJson, String aSignature) {
        Engine.record("updateReceipt", aOriginalJson, aSignature);
        return Engine.setting("receiptsVerify", true);
    }
}
