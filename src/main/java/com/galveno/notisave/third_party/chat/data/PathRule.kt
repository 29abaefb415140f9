/*
 * Pairs a base string with a list of function rules.
 */
package com.galveno.notisave.third_party.chat.data

data class PathRule(val base:String,val rules:List<FuncRule>)
