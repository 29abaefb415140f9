/*
 * Captures the tag, group key, key, id and extras of a StatusBarNotification as a Serializable
 * value. The snapshot can then be stored or passed on apart from the live notification object.
 */
package com.galveno.notisave.third_party.chat.data

import android.service.notification.StatusBarNotification
import java.io.Serializable

data class SBNInfo(
  val tag: String?,
  val groupKey: String?,
  val key: String?,
  val id: Int?,
  val extras: Map<String, String>?
): Serializable {
  companion object {
    /** Snapshot of a posted notification; extras keep each non-null value as text. */
    @JvmStatic
    fun from(sbn: StatusBarNotification): SBNInfo {
      val e = sbn.notification.extras
      // The suppression covers the deprecated untyped Bundle.get. This factory always passes a
      // map, possibly empty, even though the field allows null.
      @Suppress("DEPRECATION")
      return SBNInfo(sbn.tag, sbn.groupKey, sbn.key, sbn.id,
        e.keySet().mapNotNull { k -> e.get(k)?.let { k to it.toString() } }.toMap())
    }
  }
}
