package usecase

import pref.PrefManager

/** The 12 hours without ads that a watched rewarded ad gives. */
class AdFreeUseCase(private val prefManager: PrefManager) {
    fun startRewardTime() = prefManager.saveLongValue(REWARD_AT, System.currentTimeMillis())

    fun clearRewardTime() = prefManager.saveLongValue(REWARD_AT, 0L)

    /** Milliseconds of ad-free time left; 0 when none. */
    fun remainTime(): Long {
        val start = prefManager.loadLongValue(REWARD_AT, 0L)
        return if (start == 0L) 0L else (start + REWARD_TIME - System.currentTimeMillis()).coerceAtLeast(0L)
    }

    companion object {
        const val REWARD_AT = "ad_free_reward_at"
        const val REWARD_TIME = 12 * 60 * 60 * 1000L
    }
}
