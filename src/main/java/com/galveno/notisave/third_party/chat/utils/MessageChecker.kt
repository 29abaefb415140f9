/*
 * Decides whether a notification refers to a file. Each message rule is passed through
 * FuncRuleParser: its named field is extracted, then tested. The first rule that matches ends the
 * loop.
 */
package com.galveno.notisave.third_party.chat.utils

import com.galveno.notisave.third_party.chat.data.FuncRule
import com.galveno.notisave.third_party.chat.data.MessageRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import model.NotiModel

class MessageChecker(var funcParser: FuncRuleParser) {

    /**
     * rule이 없으면 true, rule 중 하나라도 true이면 true를 반환한다.
     * */
    fun isFileMsg(sbn: SBNInfo, noti: NotiModel, messageRule: MessageRule): Boolean {
        if (messageRule.messages.isNullOrEmpty()) return true
        messageRule.messages.forEach { rule: FuncRule ->
            val str = funcParser.parseName(rule, sbn, noti)
            val result = funcParser.getResult(rule, str)
            // A null result, from a contains rule on a missing field, counts as no match.
            if (result != null && result) return true
        }
        return false
    }
}
