/*
 * Serializable pairing of one chat media rule with an optional list of message rule items.
 */
package com.galveno.notisave.third_party.chat.data

import java.io.Serializable
import rules.ChatMediaRule
import rules.MessageRuleItem

data class ChatMediaInfo(
  var chatMediaRule: ChatMediaRule,
  var messageRules: List<MessageRuleItem>?
): Serializable
