/*
 * The syncing runs in doInBackground, off the main thread. onProgressUpdate and onPostExecute hand
 * the percent and the changed flag to the presenter on the main thread.
 */
package task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.galveno.notisave.presentation.lv0.NotiSavePresenter;

import java.util.List;

import n8.FileManager;
import w8.AppItem;

/**
 * Brings the saved app list in step with the installed apps: adds launchable apps it lacks and
 * marks uninstalled ones deleted. Reports progress in percent and whether anything changed.
 */
public class AppManagerTask extends AsyncTask<Void, Integer, Boolean> {
    private final NotiSavePresenter presenter;
    private final PackageManager packageManager;
    private final FileManager fileManager;

    public AppManagerTask(NotiSavePresenter presenter, PackageManager packageManager, FileManager fileManager) {
        this.presenter = presenter;
        this.packageManager = packageManager;
        this.fileManager = fileManager;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean changed = false;
        List<ResolveInfo> launchable = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        for (int i = 0; i < launchable.size(); i++) {
            ResolveInfo info = launchable.get(i);
            // A result of -1 means the package is not stored yet, so it is added under its
            // launcher label.
            if (fileManager.getAppId(info.activityInfo.packageName) == -1) {
                fileManager.addApp(info.activityInfo.packageName, info.loadLabel(packageManager).toString());
                changed = true;
            }
            // Integer percent: with three launchable apps this publishes 33, 66 and 100, and
            // multiplying first keeps small lists from rounding down to 0. An empty list never
            // enters the loop, so nothing is published and nothing divides by zero.
            publishProgress(100 * (i + 1) / launchable.size());
        }
        for (AppItem app : fileManager.getApps()) {
            try {
                // The returned info is not used; only a NameNotFoundException matters, and it
                // marks the stored app deleted.
                packageManager.getPackageInfo(app.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                fileManager.setAppDeleted(app.packageName, true);
                changed = true;
            }
        }
        // True if either pass added an app or marked one deleted.
        return changed;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        presenter.onAppsProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        presenter.onAppsLoaded(changed);
    }
}
