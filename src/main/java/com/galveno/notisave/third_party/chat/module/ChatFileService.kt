/*
 * Contracts for per-messenger media lookup: each messenger interface only narrows BaseChat, whose
 * getFiles turns a notification into FileInfo entries.
 */
package com.galveno.notisave.third_party.chat.module

import com.galveno.notisave.third_party.chat.data.FileInfo
import com.galveno.notisave.third_party.chat.data.SBNInfo
import model.NotiModel

interface ChatFileService {
    interface BaseChat {
        fun getFiles(info: SBNInfo, noti: NotiModel):List<FileInfo>
    }
    interface Kakao: BaseChat

    interface Telegram: BaseChat

    interface Line: BaseChat

    interface WhatsApp: BaseChat
}
