package p8;

import android.content.Context;
import android.text.TextUtils;

import com.galveno.notisave.data.NotificationEntity;
import com.galveno.notisave.data.source.repository.NotiCatchRepo;

import java.io.File;

import fullscreen.FullScreenArgs;
import model.NotiModel;
import n8.FileManager;
import util.AppExecutors;

/** Finds the image file of a full-screen item, off the main thread. */
public class ImageUseCase {
    public interface Callback {
        /** path is null when the file is not there. */
        void onImagePath(String path);
    }

    private final FileManager fileManager;
    private final NotiCatchRepo notiCatchRepo;
    private final AppExecutors executors;

    public ImageUseCase(Context context, FileManager fileManager, NotiCatchRepo notiCatchRepo, AppExecutors executors) {
        this.fileManager = fileManager;
        this.notiCatchRepo = notiCatchRepo;
        this.executors = executors;
    }

    /** The item's file, else the one saved for it since (the chat media is attached late), else by its key. */
    public void loadImagePath(FullScreenArgs item, Callback callback) {
        executors.diskIO().execute(() -> {
            NotiModel noti = item == null ? null : item.getNoti().getNotiData();
            String path = noti == null ? null : noti.filePath;
            if (TextUtils.isEmpty(path) && noti != null) path = notiCatchRepo.getFilePath(noti.notiId);
            if (TextUtils.isEmpty(path) && item != null && item.getToken() != null) {
                NotificationEntity byKey = fileManager.getNotiByKey(item.getToken());
                if (byKey != null) path = byKey.getFilePath();
            }
            String found = !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
            executors.mainThread().execute(() -> callback.onImagePath(found));
        });
    }
}
