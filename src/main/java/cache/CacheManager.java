package cache;

import android.content.Context;

import com.bumptech.glide.Glide;

/** The in-memory image caches of the app's screens. */
public class CacheManager {
    private static CacheManager instance;
    private final Context context;

    private CacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) instance = new CacheManager(context);
        return instance;
    }

    /** Drops the cached images when the main screen goes away. */
    public void destroy() {
        Glide.get(context).clearMemory();
    }
}
