package com.galveno.notisave.third_party.web

/**
 * The web page of a screen: load it, and ask it to mark everything read.
 */
interface WebManager {
    fun start(url: String)
    fun readAll()
}
