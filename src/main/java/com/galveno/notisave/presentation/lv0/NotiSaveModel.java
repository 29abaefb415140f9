/*
 * Read-only source for the main screen: notification-access state checked through AppUtils, and
 * the start notice fetched from the repository.
 */
package com.galveno.notisave.presentation.lv0;

import android.content.Context;

import com.galveno.notisave.data.source.repository.NotiSaveRepo;

import cb.AppUtils;
import model.NoticeInfo;

/** What the main screen's presenters read: notification access and the start notice. */
public class NotiSaveModel {
    private final Context context;
    private final NotiSaveRepo repo;

    public NotiSaveModel(Context context, NotiSaveRepo repo) {
        // Keeps only the application context, so holding this model does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.repo = repo;
    }

    public boolean isNotiAccessEnabled() {
        return AppUtils.isNotiCathEnabled(context);
    }

    public NoticeInfo getStartNotice() {
        return repo.getStartNotice();
    }
}
