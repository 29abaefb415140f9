package com.galveno.notisave.data.source.repository;

import android.content.Context;

import cb.AppUtils;
import model.NoticeInfo;
import pref.PrefManager;

/** Data of the main screen kept on the device. */
public class NotiSaveRepo {
    /** JSON of the start notice ({"imageUrl": …, "linkUrl": …}), written by whoever publishes one. */
    public static final String START_NOTICE = "start_popup_notice";

    private final PrefManager prefManager;

    public NotiSaveRepo(Context context) {
        prefManager = PrefManager.getInstance(context);
    }

    /** The start notice, or null when none is stored. */
    public NoticeInfo getStartNotice() {
        return AppUtils.parseJsonObject(prefManager.loadStringValue(START_NOTICE, ""), NoticeInfo.class);
    }
}
