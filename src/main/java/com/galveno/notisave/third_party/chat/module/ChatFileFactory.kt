/*
 * Maps a messenger name to the matching ChatFile subclass and passes every argument through
 * unchanged.
 */
package com.galveno.notisave.third_party.chat.module

import util.Constants
import com.galveno.notisave.third_party.chat.data.PathRule
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import pref.PrefManager

class ChatFileFactory {
    companion object {
        fun create(moduleType: String, mediaType: MediaType, rule: PathRule, funcParser: FuncRuleParser, prefManager: PrefManager) : ChatFileService.BaseChat? {
            // moduleType must equal the lowercased enum name: "telegram" matches TELEGRAM, but
            // "Telegram" or an unknown name reaches else and yields null.
            return when(moduleType) {
                Constants.Messenger.KAKAO.name.lowercase() ->
                    Kakao(moduleType, mediaType, rule, funcParser, prefManager)
                Constants.Messenger.TELEGRAM.name.lowercase() ->
                    Telegram(moduleType, mediaType, rule, funcParser, prefManager)
                Constants.Messenger.LINE.name.lowercase() ->
                    Line(moduleType, mediaType, rule, funcParser, prefManager)
                Constants.Messenger.WHATSAPP.name.lowercase() ->
                    WhatsApp(moduleType, mediaType, rule, funcParser, prefManager)
                else -> null
            }
        }
    }
}
