package com.galveno.notisave.presentation.etc.settings;

import android.app.Activity;

import com.galveno.notisave.manager.NotiManager;
import com.galveno.notisave.presentation.lock.LockFragment;

import pref.PrefManager;

/** The settings that live in preferences: PIN lock and the notification bar. */
public class SettingsModel {
    private final PrefManager prefManager;

    public SettingsModel(Activity activity) {
        prefManager = PrefManager.getInstance(activity);
    }

    /** The lock is on while a PIN is saved (LockFragment saves it under its TAG). */
    public boolean isLock() {
        return !prefManager.loadStringValue(LockFragment.TAG, "").isEmpty();
    }

    public void clearPin() {
        prefManager.saveStringValue(LockFragment.TAG, "");
    }

    public boolean isEnabled(String key) {
        return prefManager.isEnabled(key, NotiManager.SHOW_LOCK_SCREEN.equals(key));
    }

    public void save(String key, boolean value) {
        prefManager.saveBoolean(key, value);
    }
}
