/*
 * Gives the files for a Telegram notification: it takes every candidate from the inherited
 * getAllFiles, keeps those the inherited filterByLastFile accepts for the notification's time, and
 * tags each one with this module's media type.
 */
package com.galveno.notisave.third_party.chat.module

import common.DateFormatUtils
import com.galveno.notisave.third_party.chat.data.FileInfo
import com.galveno.notisave.third_party.chat.data.PathRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import pref.PrefManager
import model.NotiModel

class Telegram(
    moduleType: String,
    mediaType: MediaType,
    rule: PathRule,
    funcParser: FuncRuleParser,
    prefManager: PrefManager
) :
    ChatFile(moduleType, mediaType, rule, funcParser, prefManager), ChatFileService.Telegram {

    override fun getFiles(sbn: SBNInfo, noti: NotiModel): List<FileInfo> {
        // The parsed notiAt yields a millisecond Long, which is the reference time for
        // filterByLastFile.
        return filterByLastFile(getAllFiles(sbn, noti), DateFormatUtils.parse(noti.notiAt).time)
            .map {
                FileInfo(it, mediaType)
            }
    }
}
