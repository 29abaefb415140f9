package export;

/** Progress (percent) of an export running in the background. */
public interface ExportCallback {
    void onProgress(int progress);
}
