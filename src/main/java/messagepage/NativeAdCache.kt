package messagepage

/** Native ads shown on the Messages pages, each tagged with its page's category. */
object NativeAdCache {
    class CachedAd(val categoryId: Int, private val release: () -> Unit) {
        fun destroy() {
            ads.remove(this)
            release()
        }
    }

    private val ads = mutableListOf<CachedAd>()

    fun add(ad: CachedAd) = ads.add(ad)

    fun getCurrentNativeAds(): List<CachedAd> = ads.toList()
}
