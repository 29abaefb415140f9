/*
 * Picks at most one file for a WhatsApp notification. Of the candidates that pass
 * filterByLastFile, it keeps those whose names sort after the last saved name, then takes the one
 * whose modification time is closest to the notification time. That file's name is stored in
 * preferences under path, so later calls skip it and every name that sorts before it.
 */
package com.galveno.notisave.third_party.chat.module

import common.DateFormatUtils
import com.galveno.notisave.third_party.chat.data.FileInfo
import com.galveno.notisave.third_party.chat.data.PathRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import pref.PrefManager
import logging.Logger
import model.NotiModel

class WhatsApp(
    moduleType: String,
    mediaType: MediaType,
    rule: PathRule,
    funcParser: FuncRuleParser,
    prefManager: PrefManager
) :
    ChatFile(moduleType, mediaType, rule, funcParser, prefManager), ChatFileService.WhatsApp {

    override fun getFiles(sbn: SBNInfo, noti: NotiModel): List<FileInfo> {
        val allFiles = getAllFiles(sbn, noti)
        val lastSaveFile = prefManager.loadStringValue(path, "")
        val lastNotiTime = DateFormatUtils.parse(noti.notiAt).time

        return filterByLastFile(allFiles, lastNotiTime)
            .asSequence()
            .sortedBy { it.name }
            .filter {
                // The comparison is plain lexicographic String.compareTo, so with "IMG-1.jpg"
                // saved, "IMG-2.jpg" is kept and "IMG-0.jpg" is dropped.
                it.name.compareTo(lastSaveFile) > 0
            }
            .sortedBy {
                Math.abs(lastNotiTime - (it.lastModified()))
            }
            .take(1)
            .map {
                FileInfo(it, mediaType)
            }
            .toList()
            .apply {
                forEach {
                    Logger.i("whatsAppfile exist" + it.file.name)
                }
                // Only the single chosen file's name is saved, and only when a file was chosen, so
                // an empty result leaves the stored name unchanged.
                lastOrNull()?.file?.apply {
                    prefManager.saveStringValue(this@WhatsApp.path, name)
                }

            }

    }
}
