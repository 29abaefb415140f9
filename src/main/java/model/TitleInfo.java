package model;

/**
 * A title row of one app's list (Lv1): the latest notification of one conversation (devTitle)
 * and how many are saved under it. Opens that conversation as TitleArgs' notification.
 */
public class TitleInfo extends NotiModel {
    public int count;
}
