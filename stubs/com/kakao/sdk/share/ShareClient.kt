// Stand-in for the Kakao SDK v2 share module (com.kakao.sdk:v2-share), which is not served.
// Only the members the app calls; it answers from whether KakaoTalk is installed on the device.
package com.kakao.sdk.share

import android.content.Context
import android.content.Intent
import com.kakao.sdk.share.model.SharingResult
import com.kakao.sdk.template.model.TextTemplate

class ShareClient {
    fun isKakaoTalkSharingAvailable(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage(KAKAOTALK) != null

    /** Hands back a send intent aimed at KakaoTalk, or an error when it is not installed. */
    fun shareDefault(context: Context, template: TextTemplate, callback: (SharingResult?, Throwable?) -> Unit) {
        if (!isKakaoTalkSharingAvailable(context)) {
            callback(null, IllegalStateException("KakaoTalk not installed"))
            return
        }
        val intent = Intent(Intent.ACTION_SEND).setPackage(KAKAOTALK).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, template.text + "\n\n" + (template.link.webUrl ?: ""))
        callback(SharingResult(intent), null)
    }

    companion object {
        private const val KAKAOTALK = "com.kakao.talk"
        val instance by lazy { ShareClient() }
    }
}
