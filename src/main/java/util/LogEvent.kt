package util

/** Named events handed to [Analytics.sendCustomEvent]. */
enum class LogEvent {
    GET_AD_FREE_REWARD_SUCCESS,
    GET_AD_FREE_REWARD_FAIL
}
