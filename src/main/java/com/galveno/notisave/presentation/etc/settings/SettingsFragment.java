/*
 * Shows the app's settings screen: notification access, saved-app count, screen lock and PIN, dark
 * theme and widget theme, delete-all, intro and policy. The fragment binds its rows and switches
 * and forwards each click or switch change to SettingsPresenter; the presenter calls back through
 * the SettingsView methods to set switch states, counts, visibility and navigation. The presenter
 * is built in onCreate, gets the view in each onResume, which then refreshes every control, and
 * drops it in onDestroyView. A lock-init flag kept in the presenter is set false in onViewCreated
 * and true in onResume, and it decides whether lock switch events reach the presenter and how the
 * lock warning row is shown.
 */
package com.galveno.notisave.presentation.etc.settings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import util.Analytics;
import cb.AppUtils;
import logging.Logger;
import util.Navigator;

import com.galveno.notisave.Notisave;
import com.galveno.notisave.R;
import com.galveno.notisave.manager.NotiManager;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.BaseFragment;
import com.galveno.notisave.presentation.intro.IntroActivity;
import com.galveno.notisave.presentation.lock.LockActivity;
import com.galveno.notisave.presentation.lv0.NotiSaveActivity;

import n8.FileManager;
import pref.PrefManager;

import v8.ThemeSettings;

public class SettingsFragment extends BaseFragment implements SettingsContract.SettingsView {

    public static final String TAG = "SettingsFragment";

    public static final String TAG_LOCK = "LockSettingFragment";

    private Toolbar toolbar;

    private SettingsPresenter presenter;
    private RelativeLayout initializationLayout;
    private RelativeLayout policyLayout;
    private RelativeLayout themeLayout;
    private RelativeLayout widgetThemeLayout;

    private PrefManager dataStore;
    private data.Analytics tracker;
    private Switch notiSwitch;
    private Switch themeSwitch;
    private Switch widgetThemeSwitch;
    private Switch lockSwitch;
    private Switch showLockScreenSwitch;
    private LinearLayout saveLayout;
    private TextView savedCountTextView;
    private LinearLayout lockBottomLayout;
    private TextView changePinTextView;
    private AlertDialog dialog;

    public SettingsFragment() {
    }

    /**
     * Runs on every resume, so returning from the system listener settings updates the switch;
     * while access is off, the activity is asked to show its prompt each time.
     */
    private void updateNotiSwitch() {

        boolean isEnabled = AppUtils.isNotiCathEnabled(getActivity());

        if (!isEnabled) {
            ((BaseActivity) getActivity()).showNotiAllowDialog();
        }

        notiSwitch.setChecked(isEnabled);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Does nothing when detached; any failure to start the intro is only logged.
     */
    private void startIntro() {
        try {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                intent.putExtra("WHERE", IntroActivity.INTRO_1);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeTheme(boolean dark) {

        // When detached it returns before setting the static flags; the dark argument is not read
        // here.
        if (getActivity() == null) return;

        NotiSaveActivity.isEditTab = true;
        Notisave.isChangedTheme = true;
        Notisave.shouldThemeRefresh = true;
    }

    @Override
    public void changeWidgetTheme() {
        // Asks NotiManager to rebuild its notification view after the widget theme changes.
        NotiManager.getInstance(getActivity()).notifyNormalView(true, null);
    }

    @Override
    public void dismissDialog() {
        // Closes only a dialog from showDeleteAllDialog that is still showing while the fragment
        // is added; any error is logged.
        try{
            if (isAdded()){
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void goIntro() {
        // The intro starts after 500 ms, on the looper of the thread that calls this, and
        // startIntro checks again for a detached fragment.
        new Handler().postDelayed(() -> startIntro(), 500);
    }

    @Override
    public void goLockFragment() {

        Intent lockIntent = new Intent(getActivity(), LockActivity.class);
        lockIntent.putExtra("isChange", true);
        // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from getting onUserLeaveHint for
        // this launch.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Started through this fragment, so LOCK_REQUEST_CODE returns here (onResume re-reads the
        // lock), not to the activity, whose LOCK_REQUEST_CODE is the unlock screen.
        startActivityForResult(lockIntent, BaseActivity.LOCK_REQUEST_CODE);
    }

    @Override
    public void goNotiSettings() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // NOTI_ACCESS_REQUEST_CODE returns to this fragment. If no settings screen handles the
            // action, the exception is only logged and nothing opens.
            startActivityForResult(intent, BaseActivity.NOTI_ACCESS_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goPolicyFragment(View view) {

        // A detached fragment has no context, so the click is ignored; the same guard is used in
        // the two navigation methods below.
        if (getContext() == null) {
            return;
        }

        Navigator.INSTANCE.goPolicy(getContext());
    }

    @Override
    public void goSettingsSaveFragment(View view) {

        if (getContext() == null) {
            return;
        }

        Navigator.INSTANCE.goSettingsSave(getContext());
    }

    @Override
    public void goSettingsShowFragment(View view) {
        if (getContext() == null) {
            return;
        }

        Navigator.INSTANCE.goSettingsShow(getContext());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same tracker goes to the presenter, so screen views and presenter events use one
        // instance.
        tracker = data.Analytics.getInstance(getActivity());
        tracker.sendTitleView("Drawer_settings");

        SettingsModel model = new SettingsModel(getActivity());

        FileManager fileManager = FileManager.getInstance(getActivity());

        dataStore = PrefManager.getInstance(getActivity());
        ThemeSettings themeSettings = new ThemeSettings(getActivity(), dataStore);

        // The presenter has no view yet; initView in onResume attaches one.
        presenter = new SettingsPresenter(model, fileManager, tracker, dataStore, themeSettings);

        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Enables the options-menu callbacks, so onPrepareOptionsMenu resets the toolbar title
        // each time the menu is prepared.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onCustomBackPressed() {
        onFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view that the last onResume attached, since the widgets it refers to are
        // gone.
        presenter.dropView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        toolbar.setTitle(getString(R.string.drawer_settings));
    }

    @Override
    public void onResume() {
        super.onResume();

        // After initView, each call refreshes one control from stored state; setLockInit(true)
        // comes after setInitLockSwitch, so later lock switch events reach the presenter.
        if (presenter != null) {
            presenter.initView(this);
            presenter.setInitLockSwitch();
            presenter.setLockInit(true);
            presenter.setInitCounts();
            presenter.setThemeSwitch();
            presenter.setWidgetThemeSwitch();
            presenter.setInitShowScreenSwitch();
            updateNotiSwitch();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before onResume: until it is set true again, lock switch events are not
        // forwarded and the warning row follows only its argument.
        presenter.setLockInit(false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.drawer_settings));
        toolbar.setNavigationOnClickListener(v -> onToolbarNavClicked(v));

        saveLayout = (LinearLayout) view.findViewById(R.id.setting_save_layout);
        savedCountTextView = (TextView) view.findViewById(R.id.saved_count_text_view);
        lockBottomLayout = (LinearLayout) view.findViewById(R.id.lock_bottom_linear);

        initializationLayout = (RelativeLayout) view.findViewById(R.id.initialization_layout);
        policyLayout = (RelativeLayout) view.findViewById(R.id.policy_layout);

        initializationLayout.setOnClickListener(v -> onInitClicked(v));
        saveLayout.setOnClickListener(v -> onSaveLayoutClicked(v));

        notiSwitch = (Switch) view.findViewById(R.id.noti_switch);
        // Set once from current access at creation; onResume sets it again through
        // updateNotiSwitch.
        notiSwitch.setChecked(AppUtils.isNotiCathEnabled(getContext()));
        view.findViewById(R.id.noti_layout).setOnClickListener(v -> onNotiClicked(v));


        themeLayout = (RelativeLayout) view.findViewById(R.id.theme_layout);
        widgetThemeLayout = (RelativeLayout) view.findViewById(R.id.widget_theme_layout);
        themeSwitch = (Switch) view.findViewById(R.id.is_theme_switch);
        widgetThemeSwitch = (Switch) view.findViewById(R.id.is_widget_theme_switch);

        lockSwitch = (Switch) view.findViewById(R.id.is_lock_switch);
        changePinTextView = (TextView) view.findViewById(R.id.change_pin_view);
        changePinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onChangePinTextViewClicked(AppUtils.getNameWithView(changePinTextView));
            }
        });
        showLockScreenSwitch = (Switch) view.findViewById(R.id.is_show_lock_screen_switch);

        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickPolicy(v);
            }
        });
    }

    private void onToolbarNavClicked(View v) {
        if (isAdded()) {
            presenter.onBackPressed(AppUtils.getNameWithView(toolbar));
        }
    }

    private void onInitClicked(View v) {
        presenter.onInitButtonClicked();
    }


    private void onSaveLayoutClicked(View v) {
        presenter.onSaveLayoutClicked(v, AppUtils.getNameWithView(v));
    }

    private void onNotiClicked(View v) {
        presenter.onNotiClicked();
    }

    @Override
    public void setLockSwitch(boolean isEnabled) {
        // setChecked runs before the listener is attached, so the first call fires no change
        // event; on later calls the listener from the previous call is still attached and does
        // fire if the value changes.
        Logger.LOGI("LOCK", "setLockSwitch" + isEnabled);
        lockSwitch.setChecked(isEnabled);
        lockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLockSwitchChanged(buttonView, isChecked));
    }

    private void onLockSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Only forwards while lock-init is true, then sets it true, so one suppressed event
        // re-enables forwarding.
        if (presenter.isLockInit()) {
            presenter.onLockSwitchChanged(AppUtils.getNameWithView(buttonView), isChecked);
        }
        presenter.setLockInit(true);

    }

    @Override
    public void setSaveAppTextView(int count, int total) {
        // The format receives total before count.
        savedCountTextView.setText(getString(R.string.settings_count_save_apps, total, count));
    }

    @Override
    public void setShowAppTextView(int count, int total) {

    }

    @Override
    public void setShowScreenSwitch(boolean isEnabled) {
        // Same order as setLockSwitch: the first call's setChecked fires nothing, and later calls
        // fire the listener attached earlier.
        showLockScreenSwitch.setChecked(isEnabled);
        showLockScreenSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onShowScreenSwitchChanged(buttonView, isChecked));
    }

    private void onShowScreenSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onShowScreenSwitchChanged(getContext(), AppUtils.getNameWithView(showLockScreenSwitch), isChecked);
    }

    @Override
    public void setThemeContainer(int visibility) {
        themeLayout.setVisibility(visibility);
        widgetThemeLayout.setVisibility(visibility);
    }

    @Override
    public void setThemeSwitch(boolean isEnabled) {
        // Same setChecked-then-listener order as the other switches, so only calls after the first
        // can fire onThemeSwitchChanged.
        themeSwitch.setChecked(isEnabled);
        themeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onThemeSwitchChanged(buttonView, isChecked));
    }

    private void onThemeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onDarkThemeSwitchChanged(AppUtils.getNameWithView(buttonView), isChecked);

    }

    @Override
    public void setVisibilityBottomLayout(boolean warningLayout) {

        // Example: lock on and warning true gives a visible row; lock off with lock-init true
        // gives a hidden row whatever the argument; lock-init false always follows the argument.
        boolean lock = presenter.isLock();
        if (lock || !presenter.isLockInit()) {
            lockBottomLayout.setVisibility(warningLayout ? View.VISIBLE : View.GONE);
        } else {
            lockBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWidgetThemeSwitch(boolean isEnabled) {
        // Same ordering as the other switch setters; the first call never reaches
        // onWidgetThemeSwitchChanged.
        widgetThemeSwitch.setChecked(isEnabled);
        widgetThemeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onWidgetThemeSwitchChanged(buttonView, isChecked));
    }

    private void onWidgetThemeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onDarkWidgetThemeSwitchChanged(AppUtils.getNameWithView(buttonView), isChecked);
    }

    @Override
    public void showDeleteAllDialog() {
        // The dialog is kept in a field so dismissDialog can close it; confirming starts a
        // DeleteAllTask and cancelling only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_delete_all_title))
                .setMessage(getString(R.string.dialog_delete_all_contents))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_delete_all_confirm), (dialog, which) -> onDeleteAllConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> onDialogCancel(dialog, which));

        dialog = builder.create();
        dialog.show();
    }

    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        new DeleteAllTask(presenter).execute();
    }

    /**
     * Static and holding only the presenter, so a running delete keeps no reference to the
     * fragment or its views.
     */
    public static class DeleteAllTask extends AsyncTask<Void, Void, Void> {

        private SettingsContract presenter;

        DeleteAllTask(SettingsContract presenter) {
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Deleting runs on a worker thread; the presenter is told when it finishes through
            // onPostExecute on the main thread.
            presenter.deleteAllNotiData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            presenter.onPostExecute();
        }
    }

    /**
     * Static because it uses only the dialog it is given.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }


}
