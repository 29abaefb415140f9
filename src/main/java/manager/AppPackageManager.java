package manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galveno.notisave.R;

/** Installed apps' names and icons from the PackageManager. */
public class AppPackageManager {
    private final Context context;
    private final PackageManager pm;

    private AppPackageManager(Context context) {
        this.context = context;
        pm = context.getPackageManager();
    }

    /** A light handle over the application's PackageManager. */
    public static AppPackageManager getInstance(Context context) {
        return new AppPackageManager(context.getApplicationContext());
    }

    /** The app's label, or the package name when it is not installed. */
    public String getAppName(String packageName) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The app's icon, or null when it is not installed. */
    public Drawable getAppIcon(String packageName) {
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's icon, or the plain notification icon when it is not installed. */
    public Drawable getAppIconOrDefault(String packageName) {
        Drawable icon = packageName == null ? null : getAppIcon(packageName);
        return icon != null ? icon : ContextCompat.getDrawable(context, R.drawable.item_noti_icon);
    }
}
