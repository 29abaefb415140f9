package usecase

import ads.GoogleAdService
import admodel.NativeAdItem
import w8.AdResult

/**
 * Loads the More tab's native ad.
 */
class AdLoadUseCase(private val googleAdService: GoogleAdService) {
    suspend operator fun invoke(): AdResult<NativeAdItem> = googleAdService.loadNativeAd(UNIT_ID)

    companion object {
        const val UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/2222222222"
    }
}
