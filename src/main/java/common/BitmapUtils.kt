package common

import android.graphics.Bitmap

object BitmapUtils {
    /** Scales bitmap to w x h (filtered), as the chat module compares an original with its thumbnail. */
    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap, w: Int, h: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
}
