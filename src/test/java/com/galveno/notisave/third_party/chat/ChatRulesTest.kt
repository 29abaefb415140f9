/*
 * Tests the chat file rules: `MessageChecker` decides whether a notification is a file message,
 * `FuncRuleParser` evaluates single rule conditions, and the modules made by `ChatFileFactory`
 * find media files for a notification. Files are created under external storage with chosen
 * modification times. Each module keeps its progress in `PrefManager` under keys that start with
 * its folder path. For that reason a second module built for the same folder sees the state the
 * first one left and does not report the same files again.
 */
package com.galveno.notisave.third_party.chat

import android.os.Environment
import com.galveno.notisave.third_party.chat.data.FuncRule
import com.galveno.notisave.third_party.chat.data.MessageRule
import com.galveno.notisave.third_party.chat.data.PathRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import com.galveno.notisave.third_party.chat.module.ChatFileFactory
import com.galveno.notisave.third_party.chat.module.MediaType
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import com.galveno.notisave.third_party.chat.utils.MessageChecker
import common.DateFormatUtils
import model.NotiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pref.PrefManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private val prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication())
    private val parser = FuncRuleParser()
    private val now = System.currentTimeMillis()
    /**
     * The notification's extras map holds "Photo" under the text key, and its id is 7.
     */
    private val sbn = SBNInfo("tag", "group", "0|org.telegram|1", 7, mapOf("android.text" to "Photo"))
    private val noti = NotiModel().apply {
        packageName = "org.telegram.messenger"; title = "Anna"; content = "Photo"
        // The notification time is now, so the modules measure file ages from it.
        notiAt = DateFormatUtils.getDateFormatYYYYMMDDHHmmss(now)
    }

    /**
     * Creates the named files with `at` as their modification time; each file's content is its own
     * name.
     */
    private fun files(dir: String, vararg names: String, at: Long = now) =
        File(Environment.getExternalStorageDirectory(), dir).apply { mkdirs() }.let { d ->
            names.map { File(d, it).apply { writeText(it); setLastModified(at) } }
        }

    /** A module whose folder is base with the notification's package for "%s". */
    private fun module(type: String, base: String) =
        ChatFileFactory.create(type, MediaType.IMAGE, PathRule(base, listOf(FuncRule("pkg", "", "empty"))), parser, prefs)!!

    @Test
    fun fileMessageAndItsFiles() {
        val checker = MessageChecker(parser)
        // Passes when any one rule holds: the content "Photo" does not contain "Video", but the
        // title equals "Anna".
        assertTrue(checker.isFileMsg(sbn, noti, MessageRule(listOf(FuncRule("contents", "Video", "contains"), FuncRule("title", "Anna", "equals")))))
        assertFalse(checker.isFileMsg(sbn, noti, MessageRule(listOf(FuncRule("contents", "Video", "contains")))))
        // With no rules at all, every notification counts as a file message.
        assertTrue(checker.isFileMsg(sbn, noti, MessageRule(emptyList())))

        val telegram = module("telegram", "Telegram/%s")
        assertTrue(telegram.getFiles(sbn, noti).isEmpty()) // no folder yet
        files("Telegram/org.telegram.messenger", "a.jpg", at = now - 1000)
        files("Telegram/org.telegram.messenger", "b.jpg")
        files("Telegram/org.telegram.messenger", "old.jpg", at = now - 60_000)
        // `old.jpg` is a minute older than the notification and is left out, while the file one
        // second older and the one made now are both returned.
        assertEquals(listOf("a.jpg", "b.jpg"), telegram.getFiles(sbn, noti).map { it.file.name }.sorted())
        // the newest file is remembered: the same files are not reported again
        assertTrue(module("telegram", "Telegram/%s").getFiles(sbn, noti).isEmpty())
    }

    @Test
    fun ruleParsing() {
        assertFalse(parser.getResult(FuncRule("title", "Ph.*", "reg"), null)!!)
        // Matching ignores case: "ph.*" matches "Photo".
        assertTrue(parser.getResult(FuncRule("title", "ph.*", "reg"), "Photo")!!)
        // `contains` on a null value gives null, while `reg` on null gives false and an unknown
        // operator gives false.
        assertNull(parser.getResult(FuncRule("title", "P", "contains"), null))
        assertFalse(parser.getResult(FuncRule("title", "P", "unknown"), "P")!!)
        assertEquals("Photo", parser.parseName(FuncRule("extras", "android.text", "empty"), sbn, noti))
        assertNull(parser.parseName(FuncRule("extras", "missing", "equals"), sbn, noti))
        // `sbn.id` needs notification info; with null info the name is null, and with info it is
        // the id as text, "7".
        assertNull(parser.parseName(FuncRule("sbn.id", "", "equals"), null, noti))
        assertEquals("7", parser.parseName(FuncRule("sbn.id", "", "equals"), sbn, noti))
        assertEquals(noti.notiAt, parser.parseName(FuncRule("date", "", "equals"), sbn, noti))
        // Module types are case-sensitive: "Kakao" gives null while "kakao" builds a module.
        assertNull(ChatFileFactory.create("Kakao", MediaType.IMAGE, PathRule("", emptyList()), parser, prefs))
    }

    @Test
    fun modulesKeepTheirOwnState() {
        // Line: numeric names in number order, an image and its thumbnail count once, others skipped
        files("Line/org.telegram.messenger", "9", "10", "10.thumb", "abc")
        val line = module("line", "Line/%s").getFiles(sbn, noti)
        // The order is 9 then 10, which plain string order would reverse; "10.thumb" gives no
        // second entry and "abc" is skipped.
        assertEquals(listOf("9", "10"), line.map { it.file.name.removeSuffix(".thumb") })
        // The highest number is saved under the folder path followed by "lastNum".
        assertEquals(10, prefs.loadIntValue("Line/org.telegram.messengerlastNum", 0))

        // Kakao: a saved "11.jpg" does not hide "1.jpg"
        val kakao = files("Kakao/org.telegram.messenger", "1.jpg").first()
        // A saved path to "11.jpg" sits beside "1.jpg"; the file is still returned, so the
        // comparison is not a plain name-prefix match.
        prefs.saveStringValue("Kakao/org.telegram.messengerlastSave", "${kakao.parent}/11.jpg")
        assertEquals(listOf("1.jpg"), module("kakao", "Kakao/%s").getFiles(sbn, noti).map { it.file.name })
        // The returned file's modification time becomes the saved "lastTime".
        assertEquals(kakao.lastModified(), prefs.loadLongValue("Kakao/org.telegram.messengerlastTime", 0))

        // WhatsApp: only names after the last saved one, nearest the notification time
        files("WA/org.telegram.messenger", "IMG-1.jpg", "IMG-3.jpg")
        prefs.saveStringValue("WA/org.telegram.messenger", "IMG-2.jpg")
        // With "IMG-2.jpg" saved, "IMG-1.jpg" is skipped and only "IMG-3.jpg" comes after it.
        assertEquals(listOf("IMG-3.jpg"), module("whatsapp", "WA/%s").getFiles(sbn, noti).map { it.file.name })
        assertEquals("IMG-3.jpg", prefs.loadStringValue("WA/org.telegram.messenger", ""))
    }
}
