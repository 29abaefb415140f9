/*
 * Groups a list of function rules under one message rule.
 */
package com.galveno.notisave.third_party.chat.data

data class MessageRule(val messages:List<FuncRule>)
