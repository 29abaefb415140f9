package cb;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;

/** Small helpers shared by the screens. */
public class AppUtils {
    private static final String NOTI_SERVICE = "com.galveno.notisave.service.NotiCatchService";

    /** Whether the user has given this app notification access. */
    public static boolean isNotiCathEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Makes the system rebind the notification listener by toggling its component. */
    public static void startNotiCatchService(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName service = new ComponentName(context, NOTI_SERVICE);
        pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The view's id name (for event logs), or its class name when it has none. */
    public static String getNameWithView(View view) {
        if (view == null) return "";
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return view.getClass().getSimpleName();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A content: or file: string as given, else a file: Uri of the path. */
    public static Uri getUri(Context context, String path) {
        if (path.startsWith("content:") || path.startsWith("file:")) return Uri.parse(path);
        // file: Uris may not leave the app from Android 7 on: files are shared through the FileProvider
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static String getMimeType(Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /** Gson parse; empty or malformed input gives null. */
    public static <T> T parseJsonObject(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
