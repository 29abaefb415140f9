package m9;

/** What a help page may ask of the app through window.notisaveSystem. */
public interface JsBridge {
    String getAppName(String packageName);

    boolean isChineseDevice();

    void close();
}
