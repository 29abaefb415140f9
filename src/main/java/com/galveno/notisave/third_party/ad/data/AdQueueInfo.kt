/*
 * Pairs a loaded native ad of any type T with a Long time value.
 */
package com.galveno.notisave.third_party.ad.data

data class AdQueueInfo<T>(val time : Long, val nativeAd : T)
