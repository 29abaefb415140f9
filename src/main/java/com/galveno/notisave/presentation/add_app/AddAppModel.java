package com.galveno.notisave.presentation.add_app;

import android.app.Activity;

import com.galveno.notisave.data.NotificationEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import n8.FileManager;
import util.Constants;
import w8.AppItem;

/** The apps a group of one NotiKind can hold, and the group's members. */
public class AddAppModel {
    private final FileManager fileManager;
    private final int tabNum;

    /** tabNum: the NotiKind ordinal of the group's tab. */
    public AddAppModel(Activity activity, int tabNum) {
        fileManager = FileManager.getInstance(activity);
        this.tabNum = tabNum;
    }

    /** Every installed app for notification groups; for message groups the apps that sent messages. */
    public ArrayList<AppItem> getApps() {
        ArrayList<AppItem> apps = fileManager.getApps();
        if (tabNum != Constants.NotiKind.message.ordinal()) return apps;
        Set<Integer> chatApps = new HashSet<>();
        for (NotificationEntity e : fileManager.getLatestByTitle(tabNum, 0, 0, 0)) chatApps.add(e.getAppId());
        ArrayList<AppItem> result = new ArrayList<>();
        for (AppItem app : apps) if (chatApps.contains(app.appId)) result.add(app);
        return result;
    }

    public void markMembers(int categoryId, ArrayList<AppItem> apps) {
        Set<Integer> members = new HashSet<>();
        for (AppItem app : fileManager.getCategoryApps(categoryId)) members.add(app.appId);
        for (AppItem app : apps) app.isChecked = members.contains(app.appId);
    }

    public void setMember(int categoryId, int appId, boolean member) {
        fileManager.setCategoryApp(categoryId, appId, member);
        Constants.AppFlags.category = true;
    }
}
