/*
 * Finds the system settings screens that keep the app's listener running on this device and hands
 * them out one by one by index. The shared instance keeps the last Activity given to getInstance,
 * and every lookup uses that Activity's package manager and services. So after destroy,
 * getInstance must be called again before any lookup.
 */
package manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.galveno.notisave.presentation.lv0.NotiSaveActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.DeviceSettingsIntentInfo;

/**
 * Knows the device's maker and the settings screens that keep a background listener alive on it.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private Activity activity;

    public static synchronized DeviceInfo getInstance(Activity activity) {
        if (instance == null) instance = new DeviceInfo();
        // Each call swaps in the newest Activity, so the instance never holds an older one past
        // the next getInstance.
        instance.activity = activity;
        return instance;
    }

    public boolean isChineseDevice() {
        // The root locale keeps the lowercasing the same whatever the device language is.
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("xiaomi") || maker.contains("oppo") || maker.contains("vivo")
                || maker.contains("huawei") || maker.contains("honor");
    }

    /**
     * The count-th (from 0) of the settings screens this device has: maker auto-start screens,
     * then battery optimisation while the app is still optimised. Null past the last one. The
     * request codes are NotiSaveActivity's (PROTECTED_XIAOMI/OPPO, HUAWEI_APP_LAUNCH, OPTIMIZATE_BATTERY).
     */
    public DeviceSettingsIntentInfo getInduceDeviceSettingsIntentInfo(int count) {
        // The list is rebuilt on every call, so the index counts only the screens that resolve
        // right now. For example, on a device with only the battery screen, count 0 gives that
        // screen and count 1 gives null.
        List<DeviceSettingsIntentInfo> steps = new ArrayList<>();
        addIfResolved(steps, component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                NotiSaveActivity.PROTECTED_XIAOMI_SETTINGS_CODE);
        addIfResolved(steps, component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                NotiSaveActivity.PROTECTED_OPPO_SETTINGS_CODE);
        addIfResolved(steps, component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                NotiSaveActivity.HUAWEI_APP_LAUNCH_SETTINGS_CODE);
        // Battery optimisation exemption is only offered from API 23; below that this step never
        // appears.
        if (Build.VERSION.SDK_INT >= 23) {
            PowerManager power = activity.getSystemService(PowerManager.class);
            // Once the app is exempted, this step drops out of the list.
            if (power != null && !power.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                addIfResolved(steps, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                        NotiSaveActivity.OPTIMIZATE_BATTERY_RESULT_CODE);
            }
        }
        return count >= 0 && count < steps.size() ? steps.get(count) : null;
    }

    public void destroy() {
        activity = null;
    }

    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    private void addIfResolved(List<DeviceSettingsIntentInfo> steps, Intent intent, int requestCode) {
        // A null from resolveActivity means no installed activity matches. Screens the device
        // lacks are left out rather than failing when started.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            steps.add(new DeviceSettingsIntentInfo(intent, requestCode));
        }
    }
}
