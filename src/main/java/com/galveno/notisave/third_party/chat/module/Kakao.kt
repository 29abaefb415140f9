/*
 * Picks the media files that belong to one notification and drops thumbnails that duplicate a
 * larger image. getFiles lists files through ChatFile, narrows them with filterByLastFile and
 * removes paths already recorded under the lastSave key. It then records the survivors and their
 * newest timestamp under lastTime. Each remaining file is tested against the others with
 * isThumbImage, which compares decoded bounds, byte size and timing. With more than two candidates
 * it also samples pixels through isSameColor. A SparseArray keyed by File.hashCode marks each
 * larger file once it has eliminated a thumbnail, so it cannot eliminate a second one.
 */
package com.galveno.notisave.third_party.chat.module

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.SparseArray
import common.BitmapUtils
import common.DateFormatUtils
import logging.Logger
import com.galveno.notisave.third_party.chat.data.FileInfo
import com.galveno.notisave.third_party.chat.data.PathRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import pref.PrefManager
import model.NotiModel
import java.io.File
import kotlin.math.abs

/**
 * Key suffix for the timestamp of the newest file recorded on the last update.
 */
const val lastTime = "lastTime"
/**
 * Key suffix for the comma-joined list of paths already returned.
 */
const val lastSave = "lastSave"

class Kakao(
    moduleType: String,
    mediaType: MediaType,
    rule: PathRule,
    funcParser: FuncRuleParser,
    prefManager: PrefManager
) : ChatFile(moduleType, mediaType, rule, funcParser, prefManager), ChatFileService.Kakao {

    override fun getFiles(info: SBNInfo, noti: NotiModel): List<FileInfo> {
        val files = getAllFiles(info, noti)
        // Saved entries are comma-joined full paths (File.toString), compared whole.
        val allSaved = prefManager.loadStringValue( "$path${lastSave}", "")
        val savedTime: Long = prefManager.loadLongValue("$path${lastTime}", 0L)
        val existFiles = filterByLastFile(files, DateFormatUtils.parse(noti.notiAt).time)

        val filteredFiles = mutableListOf<File>()
        existFiles.forEach { f ->
            if (!allSaved.split(",").contains(f.path)) {
                filteredFiles.add(f)
            }
        }
        val needUpdate = filteredFiles.isNotEmpty()
        if (needUpdate) {
            // last is the modification time of the newest file.
            val last = filteredFiles.maxOf { it.lastModified() }
            // A new newest timestamp replaces the saved list, while an equal one appends to it:
            // saved "a,b" at time T plus new file c still at T gives "a,b,c", but a newest time T2
            // gives just "c".
            if (last != savedTime) {
                prefManager.saveStringValue("$path${lastSave}", filteredFiles.joinToString(","))
            } else {
                prefManager.saveStringValue("$path${lastSave}", "$allSaved,${filteredFiles.joinToString(",")}")
            }
            prefManager.saveLongValue("$path${lastTime}", last)
        }
        // Holds the larger counterparts already matched, keyed by File.hashCode, and is shared
        // across all filterFiles calls of this pass.
        val sameSizeFilter = SparseArray<File>()
        // with two files or fewer the pixel comparison is skipped
        val fewFiles = filteredFiles.size <= 2

        val rst = mutableListOf<File>()
        filteredFiles.forEach {
            if (filterFiles(it, filteredFiles, sameSizeFilter, fewFiles)) {
                rst.add(it)
            }
        }
        Logger.LOGI("FILE", "filteredFilessize : ${rst.size}")
        rst.forEach { f ->
            Logger.LOGI("FILE", "filteredFiles : ${f.name}")
        }

        sameSizeFilter.clear()

        // Every result carries the mediaType this instance was created with.
        return rst.map{
            FileInfo(it, mediaType)
        }
    }

    /**
     * Returns false when some unmatched other file is a larger version of file, so file is treated
     * as its thumbnail and dropped; the larger file stays in the result and is marked so it cannot
     * drop another file.
     */
    private fun filterFiles(file: File, files: List<File>, sameSizeFilter: SparseArray<File>, fewFiles: Boolean): Boolean {
        files.forEach { other ->
            if (sameSizeFilter.get(other.hashCode()) == null && other != file && isThumbImage(other, file, fewFiles)) {
                sameSizeFilter.put(other.hashCode(), other)
                return false
            }
        }
        return true
    }

    /**
     * Samples a 3×3 grid of random coordinates, nine pixels in all, counting a pixel as different
     * when the summed RGB channel difference exceeds 100. It returns false at the second differing
     * pixel, so one mismatch is tolerated. Example: (255,0,0) against (200,0,0) differs by 55 and
     * counts as equal. Both bitmaps need at least three pixels in width and height for subList(0,
     * 3), and bm2 must be at least as large as bm1.
     */
    private fun isSameColor(bm1: Bitmap, bm2: Bitmap): Boolean {
        var diff = 0
        val xs = (0 until bm1.width).shuffled().subList(0, 3)
        val ys = (0 until bm1.height).shuffled().subList(0, 3)
        xs.forEach { x ->
            ys.forEach { y ->
                val color1: Int = bm1.getPixel(x, y)
                val red1: Int = Color.red(color1)
                val blue1: Int = Color.blue(color1)
                val green1: Int = Color.green(color1)
                val color2: Int = bm2.getPixel(x, y)
                val red2: Int = Color.red(color2)
                val blue2: Int = Color.blue(color2)
                val green2: Int = Color.green(color2)
                val regDiff = abs(red2 - red1) + abs(blue2 - blue1) + abs(green2 - green1)
                Logger.LOGI("FILE", "isSameFileregDiff : $regDiff")
                if (regDiff > 100){
                    diff++
                    if (diff > 1) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * before is a thumbnail source for current when it is at least as wide and tall, has an aspect
     * ratio within 0.1, is larger in bytes and was modified no more than 1000 ms after current.
     * Example: 1280×960 at 400 KB against 320×240 at 30 KB, written 500 ms later, gives true.
     * Bounds come from inJustDecodeBounds, which reads only dimensions without decoding pixels.
     */
    private fun isThumbImage(before: File, current: File, fewFiles: Boolean): Boolean {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(before.path, opts)
        val width1 = opts.outWidth
        val height1 = opts.outHeight
        val size1 = before.length()
        val ratio1 = width1.toFloat() / height1
        Logger.LOGI("FILE", "isSameFilebeforeFile : ${before.name}")
        Logger.LOGI("FILE", "isSameFilebeforeWidth : $width1")
        Logger.LOGI("FILE", "isSameFilebeforeHeight : $height1")
        Logger.LOGI("FILE", "isSameFilebeforeSize : ${before.length() / 1024}")
        Logger.LOGI("FILE", "isSameFilebeforeRatio : $ratio1")
        val opts2 = BitmapFactory.Options()
        opts2.inJustDecodeBounds = true
        BitmapFactory.decodeFile(current.path, opts2)
        val width2 = opts2.outWidth
        val height2 = opts2.outHeight
        val size2 = current.length()
        val ratio2 = width2.toFloat() / height2
        Logger.LOGI("FILE", "isSameFilecurrentFile : ${current.name}")
        Logger.LOGI("FILE", "isSameFileafterWidth : $width2")
        Logger.LOGI("FILE", "isSameFileafterHeight : $height2")
        Logger.LOGI("FILE", "isSameFileafterSize : ${current.length() / 1024}")
        Logger.LOGI("FILE", "isSameFileafterRatio : $ratio2")
        var isThumbImage = width1 >= width2 && height1 >= height2 && abs(ratio1 - ratio2) < 0.1
                && size1 > size2 && before.lastModified() - current.lastModified() <= 1000

        Logger.LOGI("FILE", "isSameisThumbImage1 : $isThumbImage")
        // The full decode and pixel sampling run only with more than two candidates and only after
        // the cheap bounds check passed.
        if (isThumbImage && !fewFiles) {
            var beforeBitmap = BitmapFactory.decodeFile(before.path)
            var afterBitmap = BitmapFactory.decodeFile(current.path)
            // bring both bitmaps to the same size before comparing pixels
            if (width1 != width2 || height1 != height2) {
                if (width1 < width2 || height1 < height2) {
                    afterBitmap = BitmapUtils.resizeBitmap(afterBitmap, width1, height1)
                } else {
                    beforeBitmap = BitmapUtils.resizeBitmap(beforeBitmap, width2, height2)
                }
            }
            isThumbImage = isSameColor(beforeBitmap, afterBitmap)
        }

        Logger.LOGI("FILE", "isSameFileisThumbImage2 : $isThumbImage")
        return isThumbImage
    }
}
