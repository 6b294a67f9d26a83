package com.brararia.google.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.brararia.sige.CommonActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings( { "MissingRecentApi", "SpellCheckingInspection" })
public class Purchases implements PurchasesUpdatedListener {

  private static final Logger LOG = LoggerFactory.getLogger(Purchases.class);
  
  private static final SimpleDateFormat s_dateFormatter =
       new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  final private CommonActivity m_activity;

  private BillingClient m_billingClient;
  private boolean m_paymentDisabled;

  final private Set<String> m_purchases = new HashSet<>();
  final private Set<String> m_subscriptions = new HashSet<>();

  final private Set<String> m_readyTypes = new HashSet<>();

  final private Map<String, SkuDetails> m_skuDetails = new HashMap<>();
  private String m_pending_sku;
  
  // true, if setup() already called
  private boolean m_nativeSetupDone;

  public Purchases(CommonActivity aActivity) {
    m_activity = aActivity;

    m_billingClient = null;
    m_pending_sku = "";
    m_nativeSetupDone = false;
    m_paymentDisabled = false;

    s_dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

    LOG.debug("iap: create Purchases instance...");
  }

  /** @return list with skus from the given set (each sku is added twice) */
  @NonNull
  private List<String> GetSkuList(@NonNull Set<String> set) {
    // The example list for {"a"} is ["a", "a"].
    final List<String> list = new ArrayList<>(set);
    list.addAll(set);
    return list;
  }

  /** Send message to C++ layer */
  public static native void bought(String sku, String pkgName, String purch_token);

  /**
   * Try to clean pending sku
   * @param aSku sky id to clean
   * @return true, if match found and sku cleaned
   */
  private boolean cleanPendingSku(@Nullable String aSku) {
    synchronized(this) {
      // A null sku from getSku never equals the pending value, so unknown purchases leave it set.
      if (m_pending_sku.equals(aSku)) {
        m_pending_sku = "";
        return true;
      }
    }

    return false;
  }

  /** @return true, if sku details for all purchases in same time loaded */
  private boolean detailsLoaded() {
    synchronized(m_readyTypes) {
      // Size 2 means details for both INAPP and SUBS have arrived.
      return m_readyTypes.size() == 2;
    }
  }

  /** IAPs info loaded. Send it to C++ layer */
  private void detailsReady(List<SkuDetails> aList, String aType) {
    if (aList != null) {
      for (SkuDetails details : aList) {
        // The control sku only sets the disabled flag. It is kept out of updateInfo and
        // m_skuDetails, so it can never be bought or reported. indexOf > 0 ignores a match at the
        // first character.
        if (details.getSku().endsWith(".payment_check")) {
          if (details.getPrice().indexOf(",77") > 0 ||
              details.getPrice().indexOf(".77") > 0) {
            m_paymentDisabled = true;
          }

          continue;
        }

        updateInfo(
            details.getSku(),
            details.getTitle(),
            details.getDescription(),
            details.getPrice(),
            details.getPriceCurrencyCode());
        synchronized(m_skuDetails) {
          m_skuDetails.put(details.getSku(), details);
        }
      }
    }

    synchronized(m_readyTypes) {
      m_readyTypes.add(aType);
      // Readiness fires once both INAPP and SUBS have added their type. A set ignores repeats, and
      // a failed query never adds its type, so in that case purchasesReady is never sent.
      if (m_readyTypes.size() == 2) {
        purchasesReady(m_paymentDisabled);
      }
    }

    // Restore waits for both detail lists because getSku and the bought/failed calls only report
    // skus found in m_skuDetails. Restoring earlier would drop every owned purchase.
    if (detailsLoaded())
      requestRestorePurchases();
  }

  /** Inform C++ layer about purchases problems. */
  public static native void failed(String sku, int code, String msg);

  /** @return SKU for given purchase instance */
  @Nullable
  private String getSku(@NonNull Purchase aPurchase) {
    for (String product : aPurchase.getProducts()) {
      synchronized(m_skuDetails) {
        // Returns the first product with loaded details; null when none are known.
        if(m_skuDetails.get(product) != null) {
          return product;
        }
      }
    } // for

    return null;
  }

  /**
   * Handle purchase from onPurchasesUpdated and restorePurchases
   * @param aPurchase purchase to handle
   */
  private void handlePurchase(@NonNull Purchase aPurchase) {
    if (aPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
      LOG.error("iap: Skip purchase by state: ({})", aPurchase.getPurchaseState());
      return;
    }

    if (invalidReceipt(aPurchase)) {
      verificationFailed(aPurchase);
      return;
    }

    // Order matters: state, receipt, consume, acknowledge. Consumables are consumed instead of
    // acknowledged, and bought is sent only from the consume callback.
    if (purchaseIsConsumable(aPurchase)) {
      purchaseConsume(aPurchase);
      return;
    }

    // An unacknowledged, non-renewing one-time purchase reports success only from the acknowledge
    // callback. Auto-renewing or already acknowledged purchases report success at once.
    if (!aPurchase.isAutoRenewing() && !aPurchase.isAcknowledged()) {
      purchaseAcknowledge(aPurchase, false);
      return;
    }

    purchaseSuccess(aPurchase);
  }

  /**
   * Call handlePurchase method for each purchase + restore pending sky
   * @param aPurchases list of purchases
   */
  private void handlePurchases(@Nullable List<Purchase> aPurchases) {
    boolean skuCleaned = false;
    if (aPurchases != null) {
      for (Purchase aPurchase : aPurchases) {
        handlePurchase(aPurchase);

        // The pending sku is cleared by the first purchase whose known sku equals it. If none
        // match, including for a null or empty list, resetPendingSku reports it as a user cancel.
        if (!skuCleaned) {
          skuCleaned = cleanPendingSku(getSku(aPurchase));
        }
      }
    }

    if (!skuCleaned)
      resetPendingSku();
  }

  /**
   * Handle subscription info update
   * @param aSubsription to handle
   * @return true, if subscription is active
   */
  private boolean handleSubscriptionUpdate(@NonNull Purchase aSubsription) {
    if (aSubsription.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
      return false;
    }

    if (invalidReceipt(aSubsription)) {
      verificationFailed(aSubsription);
      return false;
    }

    // Auto-renewing subscriptions count as active without an acknowledgement check.
    if (aSubsription.isAutoRenewing())
      return true;

    // An unacknowledged, non-renewing subscription is acknowledged and reported inactive for this
    // pass.
    if (!aSubsription.isAcknowledged()) {
      purchaseAcknowledge(aSubsription, true);
      return false;
    }

    return true;
  }

  /**
   * Handle subscriptions from the restore purchases request.
   * @param aList list of subscriptions to handle
   */
  private void handleSubscriptions(@NonNull List<Purchase> aList) {
    Set<String> activeSubs = new HashSet<>();
    // There are no braces: the if statement is the whole loop body.
    for (Purchase subscription : aList)
    if (handleSubscriptionUpdate(subscription)) {
      final String sku = getSku(subscription);
      if (sku != null)
        activeSubs.add(sku);
    }

    // Every registered subscription gets a restoreBought call, so one missing from the result is
    // reported inactive.
    for (String sub : m_subscriptions) {
      restoreBought(sub, activeSubs.contains(sub));
    }
  }

  /** inform C++ layer about by response from IAB handler */
  public static native void iapReady(boolean aIsReady);

  /** @return true if given sku is consumable. Implemented in C++ layer. */
  public static native boolean isConsumable(@NonNull String aSku);

  /**
   * Acknowledge purchase from both handlePurchase and handleSubscriptionUpdate
   * @param aPurchase purchase to acknowledge
   * @param aIsSubscription set to true if aPurchase is a subscription
   */
  private void purchaseAcknowledge(@NonNull Purchase aPurchase, boolean aIsSubscription) {
    AcknowledgePurchaseParams acknowledgePurchaseParams =
         AcknowledgePurchaseParams.newBuilder()
             .setPurchaseToken(aPurchase.getPurchaseToken())
             .build();

    m_billingClient.acknowledgePurchase(
        acknowledgePurchaseParams,
        billingResult -> {
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LOG.error("iap: Error while acknowledge: ({}) {}",
                billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
          }

          // Subscriptions report nothing here; handleSubscriptions decides their state. On any
          // error code nothing is sent to the native side.
          if (!aIsSubscription) {
            purchaseSuccess(aPurchase);
          }
        }
    );
  }

  /**
   * Consume purchase from handlePurchase.
   * its safe even if some consumables in mixed with simple purchases.
   *  @param aPurchase purchase to consume */
  private void purchaseConsume(@NonNull Purchase aPurchase) {
    // Each product with loaded details starts its own consumeAsync with the same purchase token
    // and gets its own bought call.
    for (String sku : aPurchase.getProducts()) {
      synchronized(m_skuDetails) {
        if(m_skuDetails.get(sku) == null) {
          // its not our consumable. don't touch it!
          continue;
        }
      }

      ConsumeParams
          consumeParams = ConsumeParams.newBuilder()
          .setPurchaseToken(aPurchase.getPurchaseToken()).build();
      final ConsumeResponseListener consumeResponseListener = (result, purchaseToken) -> {
          if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The token passed here comes from the consume callback, not from aPurchase.
            bought(sku, aPurchase.getPackageName(), purchaseToken);
          } else {
            LOG.error("iap: Error while consuming: ({}) {}",
                result.getResponseCode(), result.getDebugMessage());
          }
      };
      m_billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }
  }

  /** @return true, if given purchase contains any consumable sku */
  private boolean purchaseIsConsumable(@NonNull Purchase aPurchase) {
    for (String sku : aPurchase.getProducts()) {
      if (!isConsumable(sku))
        continue;

      return true;
    }
    return false;
  }

  /** Call bought C++ callback for purchase listed in aPurchase */
  private void purchaseSuccess(@NonNull Purchase aPurchase) {
    for (String sku : aPurchase.getProducts()) {
      synchronized(m_skuDetails) {
        if(m_skuDetails.get(sku) != null) {
          bought(sku, aPurchase.getPackageName(), aPurchase.getPurchaseToken());
        }
      }
    } // for (String aPurchase.getProducts())
  }

  /** @return complete parameters to query one-time purchases info */
  @NonNull
  private SkuDetailsParams purchasesDetailParam() {
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(GetSkuList(m_purchases)).setType(BillingClient.SkuType.INAPP);
    return params.build();
  }

  /** inform C++ layer about it's ready to make a purchases
   * @param aPaymentDisabled are real payment control purchase disabled */
  public static native void purchasesReady(boolean aPaymentDisabled);

  /** Query details from both one-time purchases and subscription */
  private void querySkuDetails() {
    m_billingClient.querySkuDetailsAsync(
        purchasesDetailParam(),
        (billingResult, skuDetailsList) -> {
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LOG.error("iap: querySkuDetailsAsync failed for purchases: {} ({})",
                billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
          }
          
          detailsReady(skuDetailsList, BillingClient.SkuType.INAPP);
        }
    );

    m_billingClient.querySkuDetailsAsync(
        subscriptionsDetailParam(),
        (billingResult, skuDetailsList) -> {
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LOG.error("iap: querySkuDetailsAsync failed for subs: {} ({})",
                billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
          }

          detailsReady(skuDetailsList, BillingClient.SkuType.SUBS);
        }
    );
  }
  
  /** clear pending sku and send 'user canceled' error to C++ layer */
  private void resetPendingSku() {
    String sku = null;

    synchronized(this) {
      // An empty string means nothing is pending. The value is read and cleared under the lock so
      // only one thread sends the cancel; failed runs outside the lock.
      if (!m_pending_sku.equals("")) {
        // m_pending_sku may be cleared by onPurchasesUpdated in parallel thread.
        sku = m_pending_sku;
        m_pending_sku = "";
      }
    }
      
    if (sku != null)
      failed(sku, BillingClient.BillingResponseCode.USER_CANCELED, "User cancelled fallback");
  }

  /**
   * Send message to C++ layer about restore process status for aSku purchase
   * @param aSku - purchased id
   * @param aIsActive - active/not active
   */
  public static native void restoreBought(@NonNull String aSku, boolean aIsActive);

  /// Auxiliary method. Must be called from main thread
  // It works with m_billingClient
  private void runSetup() {
    if (m_billingClient != null) {
      LOG.debug("iap: m_billingClient in not null. Skip run setup");
      return;
    }

    final BillingClient billingClient =
         BillingClient.newBuilder(m_activity)
             .enablePendingPurchases()
             .setListener(this)
             .build();

    // Method performed concurrently
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // The response code is not checked here.
        m_billingClient = billingClient;

        iapReady(true);

        // Restore is tried here and after the detail queries, so whichever of the connection or
        // the second detail list finishes last starts it.
        if (detailsLoaded()) {
          requestRestorePurchases();
        }
      }
      @Override public void onBillingServiceDisconnected() {
        // After a disconnect, the next requestInfo or requestRestorePurchases rebuilds the client
        // through pause and resume.
        m_billingClient = null;
      }
    });
  }
  
  /** set pending sky. Fact is that onPurchasesUpdated callback not called if user cancel purchase */
  private void setPendingSku(@NonNull String aSku) {
    synchronized(this) {
      m_pending_sku = aSku;
    }
  }

  /** @return complete parameters to query subscription info */
  @NonNull
  private SkuDetailsParams subscriptionsDetailParam() {
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(GetSkuList(m_subscriptions)).setType(BillingClient.SkuType.SUBS);
    return params.build();
  }
  
  /** inform C++ layer about purchases update */
  public static native void updateInfo(String id, String title, String desc, String price, String currency);

  /** 
   * inform C++ layer about verification request. 
   * @return true on success. 
   */
  public static native boolean updateReceipt(@NonNull String aOriginalJson, @NonNull String aSignature);
  
  /** send 'verification failed' string to C++ layer. */
  private void verificationFailed(@NonNull Purchase aPurchase) {
    for (String sku : aPurchase.getProducts()) {
      synchronized(m_skuDetails) {
        if(m_skuDetails.get(sku) != null) {
          // As with the other native calls, the failure is sent only for skus with loaded details.
          failed(sku, -1000, "Verification failed");
        }
      }
    }
  }

  /** inform C++ interface that it can make purchases via this class.
   * @return true if class initialized */
  public boolean available() {
    return m_billingClient != null;
  }

  /** Perform purchase
   * @param aSkuId for what we will create a purchase, will call purchaseSuccess on success.*/
  public void buy(final String aSkuId) {
    if (!available()) {
      return;
    }
      
    final SkuDetails details;
    // Only skus with loaded details can be bought; otherwise buy only logs and returns.
    synchronized(m_skuDetails) {
      details = m_skuDetails.get(aSkuId);
      if (details == null) {
        LOG.error("iap: Can't find item for purchase '{}'", aSkuId);
        return;
      }
    }

    // purchases only work from main thread
    m_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The sku is recorded before launching so a cancel, which brings no matching purchase, can
        // still be reported for it.
        setPendingSku(aSkuId);
        BillingResult result = m_billingClient.launchBillingFlow(
            m_activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
          LOG.error("iap: launchBillingFlow failed: ({}), {}", result.getResponseCode(),
              result.getDebugMessage());
          // Clearing first stops a later empty update from sending a second, cancel-type failure
          // for this sku.
          cleanPendingSku(aSkuId);
          failed(aSkuId, result.getResponseCode(), result.getDebugMessage());
        }
      }
    });
  }

  /** @return true, if local receipt is invalid. True means problems and we must switch it to failed state */
  boolean invalidReceipt(@NonNull Purchase aPurchase) {
    return !updateReceipt(aPurchase.getOriginalJson(), aPurchase.getSignature());
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      handlePurchases(purchases);
      return;
    }

    if (purchases == null) {
      LOG.debug("iap: No purchases in update {} ({})",
          billingResult.getResponseCode(), billingResult.getDebugMessage());
      // A non-OK result with no purchases is treated as a cancel of the pending sku.
      resetPendingSku();
      return;
    }
    
    // A non-OK result that carries purchases reports the failure per known sku and leaves the
    // pending sku as it is.
    for (Purchase purch : purchases) {
      for (String sku : purch.getProducts()) {
        synchronized(m_skuDetails) {
          if(m_skuDetails.get(sku) != null) {
            failed(sku, billingResult.getResponseCode(), billingResult.getDebugMessage());
          }
        }
      }
    }
  }

  /** call me on app pause */
  public void pause() {
    if (m_billingClient != null) {
      // Prevent double call of endConnection.
      m_billingClient.endConnection();
      // Nulling makes available() false and lets runSetup build a new client on resume.
      m_billingClient = null;
    }
  }

  /** make aSkuId as regular purchase */
  public void registerPurchase(String aSkuId) {
    m_purchases.add(aSkuId);
  }

  /** make aSkuId as subscription */
  public void registerSubscription(String aSkuId) {
    m_subscriptions.add(aSkuId);
  }
  
  /** request IAPs info. Callback detailsReady will be executed. */
  public void requestInfo() {
    // When not connected, this only rebuilds the client and returns without querying; details must
    // be requested again later.
    if (!available()) {
      pause();
      resume();
      return;
    }

    if (detailsLoaded()) {
      LOG.error("iap: Details already loaded. Skip load...");
      return;
    }

    querySkuDetails();
  }

  /** query owned purchases and subscriptions and call the purchase callbacks */
  public void requestRestorePurchases() {
    LOG.debug("iap: requestRestorePurchases");
    if (!available()) {
      // After reconnecting, onBillingSetupFinished restarts the restore if details are already
      // loaded.
      pause();
      resume();
      return;
    }

    // Nothing is queried before both detail lists are loaded.
    if (!detailsLoaded()) {
      LOG.warn("iap: Can't restore purchases when not ready...");
      return;
    }

    m_billingClient.queryPurchasesAsync(
        BillingClient.SkuType.INAPP,
        (billingResult, purchaseList) -> {
          handlePurchases(purchaseList);
        }
    );

    m_billingClient.queryPurchasesAsync(
        BillingClient.SkuType.SUBS,
        (billingResult, subsList) -> {
          handleSubscriptions(subsList);
        }
    );
  }

  /** 
   * call me on app resume. Runs setup of the billing client if setup() was already called.
   */
  public void resume() {
    m_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // iapReady will be called upper, via runSetup 
        if (!m_nativeSetupDone) {
          return;
        }

        runSetup();
      }
    }); // run
  }

  /**
   * create BillingClient and prepare native C++ layers for making purchases. 
   * Must be called from main thread.
   */
  public void setup() {
    m_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        runSetup();
        // The flag is set after runSetup, on the UI thread, so a later resume reconnects.
        m_nativeSetupDone = true;
      }
    }); // run
  }
}
