/*
 * Holds one rule entry as a name, a text value and a function-type string.
 */
package com.galveno.notisave.third_party.chat.data

data class FuncRule(val name:String,val value: String,val funcType: String)
