package util

import android.content.Context
import com.galveno.notisave.third_party.ad.AdManager
import com.galveno.notisave.third_party.ad.AdManagerService
import com.galveno.notisave.third_party.ad.data.AdRepository
import data.WhatsAppFileSource
import n8.AppIconLoader
import n8.FileManager
import pref.PrefManager

/** Builds or hands out the shared instances the screens need. */
object Injection {
    private val appExecutors by lazy { AppExecutors() }

    @JvmStatic fun provideAppExecutors(): AppExecutors = appExecutors

    @JvmStatic fun providePrefManager(context: Context?): PrefManager = PrefManager.getInstance(context)

    @JvmStatic fun provideFileManager(context: Context): FileManager = FileManager.getInstance(context)

    @JvmStatic fun provideWhatsAppManager(context: Context): WhatsAppFileSource = WhatsAppFileSource.getInstance(context)

    /** The ad manager of one level ("Lv0", "Lv1", "interstitial"). */
    @JvmStatic fun provideAdManager(context: Context, level: String): AdManagerService =
        AdManager(context, level, AdRepository(data.Analytics.getInstance(context), PrefManager.getInstance(context)))

    @JvmStatic fun provideImageManager(context: Context): AppIconLoader =
        AppIconLoader.getInstance(context, FileManager.getInstance(context))
}
