package model;

import java.io.Serializable;

/** A row of one app's notification list (Lv1): a notification or another row kind. */
public class NotiInfo implements Serializable {
    /** 0 = a selectable notification row. */
    public int viewType;
    public NotiModel notiData;

    public NotiInfo(int viewType, NotiModel notiData) {
        this.viewType = viewType;
        this.notiData = notiData;
    }

    public int getViewType() { return viewType; }

    public NotiModel getNotiData() { return notiData; }
}
