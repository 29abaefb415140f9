package pref

import android.content.Context
import android.content.SharedPreferences

/** PrefManager is a process-wide singleton that outlives each test's application: tests empty it. */
fun clearPrefs(context: Context) {
    PrefManager::class.java.getDeclaredField("prefs").also { it.isAccessible = true }
        .let { (it.get(PrefManager.getInstance(context)) as SharedPreferences).edit().clear().commit() }
}
