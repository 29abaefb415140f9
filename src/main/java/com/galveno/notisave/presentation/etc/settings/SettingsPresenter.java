/*
 * The settings screen's logic. The setInit and set...Switch methods read lock, counts, theme and
 * lock-screen state into the view. The on... handlers log a click, write the choice and move the
 * view. initView must come before any view call, and dropView clears the view; only onPostExecute
 * checks for a dropped view. The theme goes to preferences directly, while the lock-screen and
 * widget settings go through the model.
 */
package com.galveno.notisave.presentation.etc.settings;

import android.content.Context;
import android.view.View;

import com.galveno.notisave.manager.NotiManager;

import data.Analytics;
import n8.FileManager;
import pref.PrefManager;
import util.Constants;
import v8.ThemeSettings;

/** Main settings: reads each setting into the view and writes the user's changes. */
public class SettingsPresenter implements SettingsContract {
    /**
     * Passed as the second argument of every click event sent to analytics.
     */
    private static final String TAG = "SettingsFragment";
    private final SettingsModel model;
    private final FileManager fileManager;
    private final Analytics tracker;
    private final PrefManager prefManager;
    private final ThemeSettings themeSettings;
    private SettingsView view;
    private boolean lockInit;

    public SettingsPresenter(SettingsModel model, FileManager fileManager, Analytics tracker, PrefManager prefManager, ThemeSettings themeSettings) {
        this.model = model;
        this.fileManager = fileManager;
        this.tracker = tracker;
        this.prefManager = prefManager;
        this.themeSettings = themeSettings;
    }

    public void initView(SettingsView view) {
        this.view = view;
    }

    public void dropView() {
        view = null;
    }

    public void setInitLockSwitch() {
        view.setLockSwitch(isLock());
        // The bottom layout shows exactly while a PIN is saved, the same test as the lock switch.
        view.setVisibilityBottomLayout(isLock());
    }

    public void setLockInit(boolean lockInit) {
        this.lockInit = lockInit;
    }

    public boolean isLockInit() {
        return lockInit;
    }

    public boolean isLock() {
        return model.isLock();
    }

    public void setInitCounts() {
        // The null-filter count serves as the total for both rows; for example, counts of 12 and
        // 30 give setSaveAppTextView(12, 30).
        int total = fileManager.getAppCount(null);
        view.setSaveAppTextView(fileManager.getAppCount(FileManager.IS_SAVE), total);
        view.setShowAppTextView(fileManager.getAppCount(FileManager.IS_SHOW), total);
    }

    public void setThemeSwitch() {
        view.setThemeSwitch(themeSettings.isDarkTheme());
    }

    public void setWidgetThemeSwitch() {
        view.setWidgetThemeSwitch(model.isEnabled(NotiManager.DARK_WIDGET_THEME));
    }

    public void setInitShowScreenSwitch() {
        view.setShowScreenSwitch(model.isEnabled(NotiManager.SHOW_LOCK_SCREEN));
    }

    public void onChangePinTextViewClicked(String name) {
        tracker.sendClick(name, TAG, "click");
        view.goLockFragment();
    }

    public void onClickPolicy(View v) {
        view.goPolicyFragment(v);
    }

    public void onBackPressed(String name) {
        tracker.sendClick(name, TAG, "click");
        view.onCustomBackPressed();
    }

    public void onInitButtonClicked() {
        view.showDeleteAllDialog();
    }

    public void onSaveLayoutClicked(View v, String name) {
        tracker.sendClick(name, TAG, "click");
        view.goSettingsSaveFragment(v);
    }

    public void onNotiClicked() {
        view.goNotiSettings();
        view.goIntro();
    }

    /** On: a new PIN is set in LockActivity, which turns the lock on. Off: the PIN goes. */
    public void onLockSwitchChanged(String name, boolean checked) {
        tracker.sendClick(name, TAG, "click");
        if (checked) {
            // The switch state itself is never written, because isLock is derived from the saved
            // PIN alone.
            view.goLockFragment();
        } else {
            model.clearPin();
            // Hides the bottom layout at once; setInitLockSwitch would now give the same result,
            // since the PIN is empty.
            view.setVisibilityBottomLayout(false);
        }
    }

    public void onShowScreenSwitchChanged(Context context, String name, boolean checked) {
        tracker.sendClick(name, TAG, "click");
        // The preference is written before NotiManager is called, so that call runs with the new
        // value already saved.
        model.save(NotiManager.SHOW_LOCK_SCREEN, checked);
        NotiManager.getInstance(context).notifyNormalView(true, null);
    }

    public void onDarkThemeSwitchChanged(String name, boolean checked) {
        tracker.sendClick(name, TAG, "click");
        // Written straight to preferences under ThemeSettings' key, unlike the model-backed
        // switches; changeTheme then applies it to the screen.
        prefManager.saveBoolean(ThemeSettings.DARK_THEME_KEY, checked);
        view.changeTheme(checked);
    }

    public void onDarkWidgetThemeSwitchChanged(String name, boolean checked) {
        tracker.sendClick(name, TAG, "click");
        model.save(NotiManager.DARK_WIDGET_THEME, checked);
        view.changeWidgetTheme();
    }

    @Override
    public void deleteAllNotiData() {
        fileManager.deleteAllNotis();
        // The three AppFlags are static, so setting them after the deletion is visible across the
        // app.
        Constants.AppFlags.lv0 = true;
        Constants.AppFlags.lv1 = true;
        Constants.AppFlags.lv2 = true;
    }

    @Override
    public void onPostExecute() {
        // The delete task can finish after dropView has cleared the view, hence the null check.
        if (view != null) view.dismissDialog();
    }
}
