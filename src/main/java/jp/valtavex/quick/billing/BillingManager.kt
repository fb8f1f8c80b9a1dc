/*
 * Wraps Play Billing for a single monthly subscription as a process-wide singleton that builds the
 * client, connects it, launches the purchase flow, acknowledges purchases and mirrors subscription
 * state into SharedPreferences. New purchases arrive through the client listener, go to
 * handlePurchase, and after acknowledgement end in syncStatus; startConnection also ends in
 * syncStatus. syncStatus writes is_subscribed and, only when absent, trial_start_time, then runs
 * the caller's callback. launchPurchaseFlow and syncStatus call the client without connecting it,
 * so startConnection should have succeeded first.
 */
package jp.valtavex.quick.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

class BillingManager private constructor(private val context: Context) {
    companion object {
        @Volatile private var INSTANCE: BillingManager? = null
        /**
         * Double-checked locking on the volatile field creates one instance; the application
         * context is stored so the singleton never keeps an Activity alive.
         */
        fun getInstance(context: Context): BillingManager = INSTANCE ?: synchronized(this) {
            INSTANCE ?: BillingManager(context.applicationContext).also { INSTANCE = it }
        }
    }

    /**
     * Assigned once in init and never replaced, so reconnecting reuses the same client.
     */
    private var billingClient: BillingClient
    // サブスク商品のIDを指定
    private val SUBS_ID = "subs_premium_monthly" 

    init {
        // With pending purchases enabled, a pending purchase still reaches the listener, but
        // handlePurchase skips it until its state becomes PURCHASED.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .enablePrepaidPlans()
            .build()

        billingClient = BillingClient.newBuilder(context)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                }
            }
            .enablePendingPurchases(pendingPurchasesParams)
            .build()
    }

    fun startConnection(onReady: () -> Unit = {}) {
        // An already connected client only refreshes status instead of connecting again.
        if (billingClient.isReady) {
            syncStatus(onReady)
            return
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // onReady runs only after setup succeeds and syncStatus finishes; any other
                // response code means it is never called.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    syncStatus(onComplete = onReady)
                }
            }
            // Disconnects are ignored; isReady becomes false, so the next startConnection call
            // connects again.
            override fun onBillingServiceDisconnected() {}
        })
    }

    fun launchPurchaseFlow(activity: Activity) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBS_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        // Nothing happens when the query fails or the product is not found.
        billingClient.queryProductDetailsAsync(params) { result, productDetailsList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                // 最初のオファー（基本プランなど）のトークンを取得
                val offerToken = productDetailsList[0].subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                
                val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetailsList[0])
                    .setOfferToken(offerToken)
                    .build()

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productDetailsParams))
                    .build()

                // The returned result is ignored; the purchase outcome arrives later at the
                // listener set in init.
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases that are pending or already acknowledged are not acted on here.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        val prefs = context.getSharedPreferences("HayaikuPrefs", Context.MODE_PRIVATE)
                        // トライアル開始日が未記録なら、本契約の事実をもって記録（保険）
                        if (prefs.getLong("trial_start_time", 0L) == 0L) {
                            prefs.edit().putLong("trial_start_time", System.currentTimeMillis()).apply()
                        }
                        // Refreshes the stored flag once the acknowledgement succeeds.
                        syncStatus()
                    }
                }
            }
        }
    }

    fun syncStatus(onComplete: () -> Unit = {}) {
        // 購読状況をBillingClientに問い合わせ
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // Any non-OK response counts as not subscribed, so is_subscribed is written as false, as
        // it is when no purchase is in the PURCHASED state.
        billingClient.queryPurchasesAsync(params) { result, purchasesList ->
            val isSubscribed = result.responseCode == BillingClient.BillingResponseCode.OK && 
                               purchasesList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            
            val prefs = context.getSharedPreferences("HayaikuPrefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putBoolean("is_subscribed", isSubscribed)
            
            // サブスクが復元された場合、もしトライアル開始日が0なら現在時刻を入れる（引き継ぎ用）
            if (isSubscribed && prefs.getLong("trial_start_time", 0L) == 0L) {
                editor.putLong("trial_start_time", System.currentTimeMillis())
            }
            // One apply writes both keys together; memory is updated at once, so onComplete
            // already reads the new values.
            editor.apply()

            onComplete()
        }
    }
}
