package presenter;

/**
 * Passes the local broadcasts about saved notifications and the subscription on to the main
 * screen's pages. A new or removed notification carries these extras.
 */
public interface NotiPresenter {
    String EXTRA_APP_ID = "app_id";
    String EXTRA_NOTI_ID = "noti_id";
    String EXTRA_TITLE = "title";

    void start();

    void stop();
}
