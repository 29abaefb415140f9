// Stand-in for the Kakao SDK v2 share result (com.kakao.sdk.share.model.SharingResult).
package com.kakao.sdk.share.model

import android.content.Intent

class SharingResult(val intent: Intent)
