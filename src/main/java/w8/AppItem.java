package w8;

import java.io.Serializable;

/** One app whose notifications are saved. */
public class AppItem implements Serializable {
    public int appId;
    public String packageName;
    public String appName;
    /** Category (group) the app is listed under, or 0. */
    public int categoryId;
    public int unreadCnt;
    public int notiCnt;
    /** Time of the app's last notification, in DateFormatUtils' full form. */
    public String lastNotiAt;
    /** Notifications of this app are saved / shown. */
    public boolean isSave = true;
    public boolean isShow = true;
    public boolean isChecked;

    public AppItem() {
    }

    public AppItem(int appId, String packageName, String appName) {
        this.appId = appId;
        this.packageName = packageName;
        this.appName = appName;
    }
}
