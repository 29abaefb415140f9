/*
 * Single-method callback that hands a loaded value of type T to its receiver.
 */
package com.galveno.notisave.third_party.chat.module

interface CahtCallback<T> {
    fun onDataLoaded(data: T)

}
