package com.galveno.notisave.third_party.web.util

import android.content.Context
import com.galveno.notisave.third_party.web.service.DEFAULT_COUNTRY_CODE
import com.google.gson.Gson
import pref.PrefManager

object WebUtils {
    private val gson = Gson()
    private val eventKeyPattern = Regex("[A-Za-z][A-Za-z0-9_]{0,39}")

    /** The device locale as language_COUNTRY, e.g. "ko_KR". */
    fun getCountryCodeInfo(context: Context?): String {
        val locale = context?.resources?.configuration?.locales?.get(0) ?: return DEFAULT_COUNTRY_CODE
        return if (locale.country.isEmpty()) DEFAULT_COUNTRY_CODE else "${locale.language}_${locale.country}"
    }

    /** The app's string resource named key, in the device language; "" when there is none. */
    fun getString(key: String, context: Context?): String {
        val res = context?.resources ?: return ""
        val id = res.getIdentifier(key, "string", context.packageName)
        return if (id == 0) "" else res.getString(id)
    }

    /** Null when json is not valid for T. */
    fun <T> fromJson(json: String, clazz: Class<T>): T? =
        try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }

    /** The page sends "down" while it scrolls down (the FAB hides) and "up" otherwise. */
    fun getScrollIsTop(str: String): Boolean = str.equals("down", ignoreCase = true)

    /** Only keys that are valid event names (a letter, then up to 39 letters, digits or _) are logged. */
    fun checkEventKey(eventKey: String, prefManager: PrefManager): Boolean = eventKeyPattern.matches(eventKey)
}
