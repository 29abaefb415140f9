/*
 * Two contracts. The presenter side holds the two steps of deleting all notifications: deleting
 * the data, then the follow-up once that is done. SettingsView is what the settings screen
 * implements so the presenter can set switches, counts and visibility, and move between screens.
 */
package com.galveno.notisave.presentation.etc.settings;

import android.view.View;

/** What DeleteAllTask needs of the settings presenter, and the settings screen. */
public interface SettingsContract {
    void deleteAllNotiData();

    void onPostExecute();

    interface SettingsView {
        void changeTheme(boolean dark);

        void changeWidgetTheme();

        void dismissDialog();

        void goIntro();

        void goLockFragment();

        void goNotiSettings();

        void goPolicyFragment(View view);

        void goSettingsSaveFragment(View view);

        void goSettingsShowFragment(View view);

        void onCustomBackPressed();

        void setLockSwitch(boolean isEnabled);

        /**
         * Gets the count of apps with the flag set and the total of all apps, as filled in by
         * setInitCounts.
         */
        void setSaveAppTextView(int count, int total);

        void setShowAppTextView(int count, int total);

        void setShowScreenSwitch(boolean isEnabled);

        void setThemeContainer(int visibility);

        void setThemeSwitch(boolean isEnabled);

        void setVisibilityBottomLayout(boolean warningLayout);

        void setWidgetThemeSwitch(boolean isEnabled);

        void showDeleteAllDialog();
    }
}
