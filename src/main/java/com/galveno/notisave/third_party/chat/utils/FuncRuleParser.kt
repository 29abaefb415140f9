/*
 * Evaluates a FuncRule in two steps. parseName picks the text the rule's name refers to, taken
 * from SBNInfo or NotiModel. getResult then tests that text against rule.value according to
 * rule.funcType. MessageChecker calls the two in that order for each rule.
 */
package com.galveno.notisave.third_party.chat.utils

import com.galveno.notisave.third_party.chat.data.FuncRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import model.NotiModel
import java.util.regex.Pattern

class FuncRuleParser {

    /**
     * The result is null only when a contains rule gets null text. Any unrecognised funcType gives
     * false.
     */
    fun getResult(rule: FuncRule, text: String?): Boolean? {
        return when {
            rule.funcType == FuncType.EQUALS.value -> {
                text == rule.value
            }
            rule.funcType == FuncType.CONTAINS.value -> {
                text?.contains(rule.value)
            }
            // Null text counts as unequal, so a not rule matches whenever the field is absent.
            rule.funcType == FuncType.NOT.value -> {
                rule.value != text
            }
            rule.funcType == FuncType.REG.value -> {
                // The pattern is compiled on every call. matches() requires the whole text to
                // match, not a substring.
                val r =
                    Pattern.compile(rule.value, Pattern.MULTILINE or Pattern.DOTALL or Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                text != null && r.matcher(text).matches()
            }
            rule.funcType == FuncType.EMPTY.value -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Unknown names give null. sbn fields are null when info is null, while notification fields
     * are read from noti either way.
     */
    fun parseName(rule: FuncRule, info: SBNInfo?, noti: NotiModel): String? {
        return when (rule.name) {
            Name.SBN_TAG.value -> {
                info?.tag
            }
            Name.SBN_GROUP_KEY.value -> {
                info?.groupKey
            }
            Name.SBN_ID.value -> {
                info?.id?.toString()
            }
            Name.SBN_KEY.value -> {
                info?.key
            }
            Name.EXTRAS.value -> {
                // For extras, rule.value is the key that is looked up, and getResult later
                // compares against that same value.
                info?.extras?.get(rule.value)
            }
            Name.CONTENTS.value -> {
                noti.content
            }
            Name.TITLE.value -> {
                noti.title
            }
            Name.PACKAGE.value -> {
                noti.packageName
            }
            Name.DATE.value -> {
                noti.notiAt
            }
            else -> null
        }
    }
}
