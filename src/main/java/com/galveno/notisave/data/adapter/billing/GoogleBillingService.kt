/*
 * Connects Google Play Billing to the app's ad-free state. startConnection stores the listener,
 * and once the client is ready, query() asks for product details and owned purchases of both
 * product types. The two purchase answers are gathered and handed together to onPurchases, which
 * keeps the verified purchased ones, acknowledges new ones and turns their product ids into the
 * highest SUB_ value. That value is kept in the subscription field, which isAdFree reads, and in
 * prefs. New buys from purchase() come back through onPurchasesUpdated into the same path.
 */
package com.galveno.notisave.data.adapter.billing

import android.app.Activity
import android.content.Context
import android.util.Base64
import billing.BillingService
import billing.SkuInfo
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.galveno.notisave.data.model.SkuRowData
import logging.Logger
import pref.PrefManager
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Google Play Billing. A purchase counts only when the store reports it purchased and its
 * signature verifies with the public key in pref "inapp_public_key"; the result is kept in
 * "in_app_subscription_value" (and "is_ad_block" while paid, cleared when a paid state lapses).
 */
class GoogleBillingService(context: Context, private val prefManager: PrefManager) : BillingService, PurchasesUpdatedListener {

    /**
     * The billing library requires enablePendingPurchases before the client can connect. This
     * object receives the results of launchBillingFlow.
     */
    private val client = BillingClient.newBuilder(context.applicationContext).setListener(this).enablePendingPurchases().build()
    private val products = HashMap<String, ProductDetails>()
    private var listener: BillingService.Listener? = null
    /**
     * Starts at SUB_NONE for each new service, so isAdFree() is false until a purchase check on
     * this connection succeeds.
     */
    private var subscription = BillingService.SUB_NONE

    override fun startConnection(listener: BillingService.Listener?) {
        this.listener = listener
        // An already connected client skips the handshake and queries again, now reporting to the
        // new listener.
        if (client.isReady) return query()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) query() else fail(result.responseCode)
            }

            override fun onBillingServiceDisconnected() = fail(BillingResponseCode.SERVICE_DISCONNECTED)
        })
    }

    private fun fail(code: Int) {
        Logger.i("billing error %d", code)
        subscription = BillingService.SUB_NONE
        listener?.onBillingError(code)
    }

    private fun query() {
        val found = ArrayList<Purchase>()
        // Counts the two purchase queries, SUBS and INAPP; onPurchases runs only after both have
        // answered OK. A failing query reports the error and leaves pending above zero, so that
        // round never reaches onPurchases.
        var pending = 2
        for (type in listOf(ProductType.SUBS, ProductType.INAPP)) {
            // For example, SUBS selects MONTHLY, SIX_MONTHS and ANNUALLY, and INAPP selects
            // FOREVER alone.
            val ids = PRODUCTS.filterValues { it.second == type }.keys
            val params = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
            }).build()
            client.queryProductDetailsAsync(params) { result, list ->
                if (result.responseCode != BillingResponseCode.OK) return@queryProductDetailsAsync
                list.forEach { products[it.productId] = it }
                // Each successful details answer sends the whole map gathered so far, so the
                // listener may be called twice, the first time with only one type's products. A
                // failed details answer is skipped silently.
                listener?.onProductsLoaded(HashMap(products.mapValues { row(it.value) }))
            }
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, list ->
                if (result.responseCode != BillingResponseCode.OK) return@queryPurchasesAsync fail(result.responseCode)
                found += list
                if (--pending == 0) onPurchases(found)
            }
        }
    }

    private fun row(details: ProductDetails): SkuRowData {
        // A subscription takes the first pricing phase of its first offer, and a one-time product
        // takes its one-time offer. With neither, the price text is empty and the amount is 0.
        val phase = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
        val once = details.oneTimePurchaseOfferDetails
        return SkuRowData(SkuInfo(details.productId, details.title, phase?.formattedPrice ?: once?.formattedPrice ?: "",
            details.description, phase?.priceAmountMicros ?: once?.priceAmountMicros ?: 0L), details.productType)
    }

    private fun onPurchases(purchases: List<Purchase>) {
        // A pending purchase, or one whose signature does not verify, counts as not paid.
        val paid = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && isSigned(it) }
        paid.filter { !it.isAcknowledged }.forEach {
            // New purchases are acknowledged because Play refunds ones that stay unacknowledged;
            // the acknowledge result is ignored.
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
        }
        // For example, owning ad_free_monthly and ad_free gives max(1, 4) = 4, which is
        // SUB_FOREVER. Ids missing from PRODUCTS are dropped, and no paid purchase gives SUB_NONE.
        subscription = paid.flatMap { it.products }.mapNotNull { PRODUCTS[it]?.first }.maxOrNull() ?: BillingService.SUB_NONE
        val before = prefManager.loadIntValue("in_app_subscription_value", BillingService.SUB_NONE)
        prefManager.saveIntValue("in_app_subscription_value", subscription)
        // is_ad_block is set while paid and is cleared only when the stored value was paid before,
        // so a flag set elsewhere while the stored value was already none stays as it is.
        if (subscription != BillingService.SUB_NONE) prefManager.saveBoolean("is_ad_block", true)
        else if (before != BillingService.SUB_NONE) prefManager.saveBoolean("is_ad_block", false)
        listener?.onPurchasesChecked(subscription)
    }

    /**
     * Any exception while decoding the key or the signature, or while verifying, counts as
     * unsigned.
     */
    private fun isSigned(purchase: Purchase): Boolean = try {
        val key = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(Base64.decode(prefManager.loadStringValue("inapp_public_key", ""), Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(purchase.originalJson.toByteArray())
            verify(Base64.decode(purchase.signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        false
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            // subscription is recomputed from only the purchases in this update, not from
            // everything the user owns.
            BillingResponseCode.OK -> onPurchases(purchases ?: listOf())
            BillingResponseCode.USER_CANCELED -> Logger.i("billing canceled")
            else -> fail(result.responseCode)
        }
    }

    override fun purchase(activity: Activity, productId: String) {
        // Until query() has loaded details for this id, a purchase attempt is reported as
        // ITEM_UNAVAILABLE.
        val details = products[productId] ?: return fail(BillingResponseCode.ITEM_UNAVAILABLE)
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // A subscription needs an offer token, and the first offer is used. One-time products have
        // no subscription offers and skip this step.
        details.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build())
    }

    override fun isAdFree() = subscription != BillingService.SUB_NONE

    override fun endConnection() {
        // With the listener cleared first, callbacks that arrive after this call reach no screen.
        listener = null
        client.endConnection()
    }

    private companion object {
        /** Product id to its subscription value and store type. */
        val PRODUCTS = mapOf(
            BillingService.MONTHLY to (BillingService.SUB_MONTHLY to ProductType.SUBS),
            BillingService.SIX_MONTHS to (BillingService.SUB_SIX_MONTHS to ProductType.SUBS),
            BillingService.ANNUALLY to (BillingService.SUB_ANNUALLY to ProductType.SUBS),
            BillingService.FOREVER to (BillingService.SUB_FOREVER to ProductType.INAPP)
        )
    }
}
