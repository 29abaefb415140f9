package model;

import android.text.TextUtils;

import java.io.Serializable;

/** One saved notification. */
public class NotiModel implements Serializable {
    public int notiId;
    public int appId;
    public String packageName;
    /** The status-bar notification key. */
    public String key;
    public String title;
    public String subTitle;
    public String content;
    /** The conversation the notification belongs to (title or sub-title as the app sent it). */
    public String devTitle;
    /** When it was posted, in DateFormatUtils' full form ("yyyy-MM-dd HH:mm:ss"). */
    public String notiAt;
    public boolean isLargeIcon;
    public int backGroundColor;
    public boolean isRead;
    public boolean isChecked;
    public int viewType;
    /** Saved chat media of this notification, if any. */
    public String filePath;
    public String fileType;
    private String groupTitle;

    /** The group shown as the chat name: set explicitly, else the sub-title, else the title. */
    public String getGroupTitle() {
        if (!TextUtils.isEmpty(groupTitle)) return groupTitle;
        return TextUtils.isEmpty(subTitle) || "none".equals(subTitle) ? title : subTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }
}
