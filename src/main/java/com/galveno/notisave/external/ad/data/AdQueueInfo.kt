package com.galveno.notisave.external.ad.data

/**
 * Pairs a native ad of any type with a Long time value.
 */
data class AdQueueInfo<T>(
    val time: Long,
    val nativeAd: T
)
