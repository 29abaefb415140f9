package ads

import com.google.android.gms.ads.AdView
import w8.AdResult

/**
 * Loads a banner into the given AdView; Success(true) once it shows.
 */
class GoogleAdHelper(private val googleAdService: GoogleAdService) {
    suspend operator fun invoke(adView: AdView): AdResult<Boolean> = googleAdService.loadBanner(adView)
}
