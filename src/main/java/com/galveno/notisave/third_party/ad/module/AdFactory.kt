package com.galveno.notisave.third_party.ad.module

import util.Constants

import android.content.Context

import com.galveno.notisave.third_party.ad.data.AdModuleInfo

class AdFactory {
    companion object {
        /**
         * Returns null for missing info or any provider other than GOOGLE. The type is matched by
         * enum ordinal, so it depends on the declaration order of Constants.Type.
         */
        fun create(context: Context, info: AdModuleInfo?): AdService.BaseAd? {
            return if (info == null) {
                null
            } else if (info.type == Constants.Type.GOOGLE.ordinal) {
                GoogleAd(context, info.unitId)
            } else{
                null
            }
        }
    }
}
