package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** A background executor for disk work and one for the main thread. */
public class AppExecutors {
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override public void execute(Runnable command) { handler.post(command); }
    };

    public Executor diskIO() { return diskIO; }

    public Executor mainThread() { return mainThread; }
}
