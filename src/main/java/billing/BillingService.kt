package billing

import android.app.Activity
import com.galveno.notisave.data.model.SkuRowData

/** The ad-free purchase through a store. Without a store every answer is "not paid". */
interface BillingService {
    interface Listener {
        /** The store's products and prices, by product id. */
        fun onProductsLoaded(items: HashMap<String, SkuRowData>)

        /** The store's answer on the user's purchases: [subscription] is one of the SUB_ values. */
        fun onPurchasesChecked(subscription: Int)

        /** The store could not be reached or refused (a BillingClient response code). */
        fun onBillingError(responseCode: Int)
    }

    /** Connects to the store and asks it for the products and the user's purchases. */
    fun startConnection(listener: Listener?)

    fun purchase(activity: Activity, productId: String)

    /** True only after the store confirmed a signed ad-free purchase during this connection. */
    fun isAdFree(): Boolean

    fun endConnection()

    companion object {
        const val MONTHLY = "ad_free_monthly"
        const val SIX_MONTHS = "ad_free_6_months"
        const val ANNUALLY = "ad_free_annually"
        const val FOREVER = "ad_free"

        const val SUB_NONE = 0
        const val SUB_MONTHLY = 1
        const val SUB_SIX_MONTHS = 2
        const val SUB_ANNUALLY = 3
        const val SUB_FOREVER = 4
    }
}
