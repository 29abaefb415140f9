package billing

/** One product as the store describes it. */
class SkuInfo(
    val productId: String,
    val title: String,
    val price: String,
    val description: String,
    val priceAmountMicros: Long
)
