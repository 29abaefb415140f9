package com.galveno.notisave.third_party.chat.data

import java.io.Serializable

/**
 * Every field is nullable, so missing notification values are stored as null.
 */
data class SBNInfo(
  val tag: String?,
  val groupKey: String?,
  val key: String?,
  val id: Int?,
  val extras: Map<String, String>?
): Serializable
