/*
 * Wraps a list of chat media rules as a single body object.
 */
package com.galveno.notisave.third_party.chat.data

import rules.ChatMediaRule

data class ChatMediaRuleBody(val rules:List<ChatMediaRule>)
