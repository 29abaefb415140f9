package com.galveno.notisave.data.source.repository;

import android.content.Context;

import n8.FileManager;

/** App counts of the More tab. */
public class MoreRepo {
    private final FileManager fileManager;

    public MoreRepo(Context context) {
        fileManager = FileManager.getInstance(context);
    }

    /** Installed apps that are shown in the lists (not blocked). */
    public int getShowAppCount() {
        return fileManager.getAppCount(FileManager.IS_SHOW);
    }

    public int getAppCount() {
        return fileManager.getAppCount(null);
    }
}
