package com.galveno.notisave.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galveno.notisave.data.source.repository.LogRepository
import com.galveno.notisave.pref.PrefManager
import com.galveno.notisave.di.ProviderModule

class SaveLogWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    private var logRepository: LogRepository? = null

    /**
     * Dependencies are built once per worker instance, before doWork runs.
     */
    init {
        val prefManager: PrefManager = ProviderModule.providePrefManager(ctx)
        logRepository = ProviderModule.provideLogRepository(
                ctx,
            prefManager,
            ProviderModule.provideAES256Cipher(applicationContext),
            ProviderModule.provideAppExecutors(),
            ProviderModule.provideLogService(
                ProviderModule.provideLogApi(prefManager)
            ),
            ProviderModule.provideNotificationDao(applicationContext),
            ProviderModule.provideFuncRuleParser()
        )
    }

    override fun doWork(): Result {
        // Any exception yields failure rather than retry, so WorkManager will not rerun this
        // request.
        return try {
            // A null repository skips sending but still reports success.
            logRepository?.sendLog();
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
