/*
 * Finds the media files a chat app stored on external storage around the time of a notification.
 * getAllFiles has to run first: it builds a relative directory from the PathRule, stores it in
 * path, and lists every regular file below it. filterByLastFile then uses path as the prefix of a
 * PrefManager key. Under that key it reads the newest file path remembered from the previous call
 * and overwrites it with the current newest. It keeps only files modified within two minutes of
 * the notification, not older than the remembered file and not that file itself. Subclasses read
 * path and isFirst after these calls.
 */
package com.galveno.notisave.third_party.chat.module

import android.os.Environment
import common.DateFormatUtils
import logging.Logger
import com.galveno.notisave.third_party.chat.data.PathRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import pref.PrefManager
import model.NotiModel
import java.io.File

/**
 * Key suffix appended to path for the remembered newest-file entry.
 */
const val filePath = "_file_name"
/**
 * Half-width of the time window around notiAt in milliseconds: 120000 ms, two minutes on each
 * side.
 */
const val bufferSecond = 1000 * 60 * 2
open class ChatFile(val moduleType: String,
                    val mediaType: MediaType,
                    private val rule: PathRule,
                    private val funcParser: FuncRuleParser,
                    val prefManager: PrefManager) {
    /**
     * Set by getAllFiles and used as the prefix of every preference key, so filterByLastFile and
     * subclass lookups depend on getAllFiles having run first.
     */
    var path: String = ""
    /**
     * True when no newest-file entry was stored yet for the current path.
     */
    var isFirst = false
    private fun parsePath(info: SBNInfo, noti: NotiModel): String{

        var path = rule.base
        // Each rule fills the leftmost remaining "%s" in order, and a null from the parser leaves
        // it empty; base "A/%s/%s" with results "x" and "y" becomes "A/x/y".
        rule.rules.forEach{ rule ->
            path = path.replaceFirst("%s", funcParser.parseName(rule, info, noti) ?: "", false)
        }
        return path
    }
    private fun saveLastFile(fileFullPath: String) {
        prefManager.saveStringValue("$path$filePath", fileFullPath)
    }
    fun filterByLastFile(files: List<File>, notiAt: Long): List<File> {
        if (files.isEmpty()) return files
        var lastFilePath = prefManager.loadStringValue("$path${filePath}", "")
        isFirst = lastFilePath.isEmpty()
        // The newest file is saved before filtering, so the next call compares against it even
        // when this call returns nothing.
        val currentFileFullUrl = files.sortedByDescending { it.lastModified() }.first().path
        saveLastFile(currentFileFullUrl)
        Logger.LOGI("FILE", "lastFilePath1: $lastFilePath")
        // Default lower bound when nothing usable was stored: eight seconds before now.
        var lastAt = System.currentTimeMillis() - 8000
        if (!isFirst) {
            val lastFile = File(lastFilePath)
            if (lastFile.exists()) {
                lastAt = lastFile.lastModified()
            } else {
                // When the remembered file was deleted, no path is excluded and lastAt keeps the
                // eight-seconds-ago bound.
                lastFilePath = ""
            }
        }
        Logger.LOGI("FILE", "lastFilePath: $lastFilePath")

        val filteredFiles = mutableListOf<File>()
        files.forEach { f ->
            Logger.LOGI("FILE", "-------------------start---------------")
            Logger.LOGI("FILE", "name: ${f.name}")
            Logger.LOGI("FILE", "lastModified: ${f.lastModified()} date: ${DateFormatUtils.getDateFormatYYYYMMDDHHmmss(f.lastModified())}")
            Logger.LOGI("FILE", "lastAt$lastAt date: ${DateFormatUtils.getDateFormatYYYYMMDDHHmmss(lastAt)}")
            Logger.LOGI("FILE", "it.lastModified() >= lastAt: ${f.lastModified() >= lastAt}")
            Logger.LOGI("FILE", "isDirectory: ${f.isDirectory}")

            Logger.LOGI("FILE", "notiAt: $notiAt date: ${DateFormatUtils.getDateFormatYYYYMMDDHHmmss(notiAt)}")
            Logger.LOGI("FILE", "notiAt: ${f.lastModified() >= notiAt - bufferSecond && f.lastModified() < notiAt + bufferSecond}")
            Logger.LOGI("FILE", "from date: ${DateFormatUtils.getDateFormatYYYYMMDDHHmmss(notiAt - bufferSecond)}")
            Logger.LOGI("FILE", "to date: ${DateFormatUtils.getDateFormatYYYYMMDDHHmmss(notiAt + bufferSecond)}")
            Logger.LOGI("FILE", "it.path != lastFilePath: ${f.path != lastFilePath}")
            Logger.LOGI("FILE", "result:  ${f.lastModified() >= notiAt - bufferSecond && f.lastModified() < notiAt + bufferSecond && f.path != lastFilePath}")
            Logger.LOGI("FILE", "-------------------END ---------------${f.name}")

            // With notiAt = 1,000,000 the window is [880,000, 1,120,000), lower bound inclusive
            // and upper exclusive, and the file must also be no older than lastAt.
            if (f.lastModified() >= notiAt - bufferSecond && f.lastModified() < notiAt + bufferSecond &&
                f.path != lastFilePath && f.lastModified() >= lastAt
            ) {
                filteredFiles.add(f)
            }
        }
        Logger.LOGI("FILE", "-------------------files exist---------------${filteredFiles.size}")
        filteredFiles.forEach{ f ->
            Logger.LOGI("FILE", "file : ${f.name}")
        }
        return filteredFiles
    }
    fun getAllFiles(sbn: SBNInfo, noti: NotiModel): List<File> {
        path = parsePath(sbn, noti)
        val full = "${Environment.getExternalStorageDirectory()}/$path"
        // walkTopDown also yields the root and subfolders, so directories are dropped to leave
        // only files.
        return File(full).walkTopDown().toList().filter { file -> !file.isDirectory }
    }
}
