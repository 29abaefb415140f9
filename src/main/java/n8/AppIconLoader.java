package n8;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galveno.notisave.data.source.repository.NotiCatchRepo;

import java.io.File;

import manager.AppPackageManager;
import model.NotiModel;
import w8.AppItem;

/** App icons from the PackageManager; notification icons and media files through Glide. */
public class AppIconLoader {
    private static AppIconLoader instance;
    private final Context context;
    private final FileManager fileManager;

    private AppIconLoader(Context context, FileManager fileManager) {
        this.context = context;
        this.fileManager = fileManager != null ? fileManager : FileManager.getInstance(context);
    }

    /** fileManager may be null (DetailTitleFragment asks before it has one). */
    public static synchronized AppIconLoader getInstance(Context context, FileManager fileManager) {
        if (instance == null) instance = new AppIconLoader(context.getApplicationContext(), fileManager);
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    public void destroy() {
        destroyInstance();
    }

    /** The app's icon; an app known only by id is looked up in the app list. */
    public void loadAppIcon(AppItem app, ImageView view) {
        String pkg = app.packageName;
        if (pkg == null) {
            AppItem saved = fileManager.getApp(app.appId);
            if (saved != null) pkg = saved.packageName;
        }
        loadAppIcon(view, pkg, null);
    }

    /** The icon saved with the notification, else the app's icon. */
    public void loadNotiIcon(AppItem app, NotiModel noti, ImageView view) {
        File icon = new NotiCatchRepo(context).getIconFile(noti.notiId);
        if (icon.exists()) {
            Glide.with(view).load(icon).into(view);
        } else {
            loadAppIcon(app, view);
        }
    }

    public void loadFileImage(String path, ImageView view, boolean isGif) {
        if (isGif) {
            Glide.with(view).asGif().load(new File(path)).into(view);
        } else {
            Glide.with(view).load(new File(path)).into(view);
        }
    }

    /** The icon of packageName when it is installed, else the image file at path (if any). */
    public static void loadAppIcon(ImageView view, String packageName, String path) {
        Drawable icon = packageName == null ? null : AppPackageManager.getInstance(view.getContext()).getAppIcon(packageName);
        if (icon != null) {
            view.setImageDrawable(icon);
        } else if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            Glide.with(view).load(new File(path)).into(view);
        } else {
            view.setImageDrawable(null);
        }
    }
}
