/*
 * Groups launcher apps by a numeric category that comes only from each app's system flags. The
 * first loop builds one ClassifiedInfo per app, in input order, holding the app's component name
 * and its category. The second loop walks those infos by index and files the app at the same index
 * into a HashMap. The map's keys are the category numbers as strings.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calvafen.launcher.common.services.ClassifiedInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RUINewClassifyHandler {
    public static final int SYSTEM_APP = 2; // 应用分类：系统级应用(系统应用)
    public static final int USER_APP = 1; // 应用分类：第三方应用(用户应用)
    public static final int SYSTEM_UPDATE_APP = 4; // 应用分类：系统级应用(系统升级应用，系统级)
    public static final int SYSTEM_REF_APP = 6; // 应用分类：系统级应用(系统关联应用，系统级)
    public static final int UNKNOW_APP = 0; // 应用分类：未知

    /**
     * The result only ever has the keys "1" (USER_APP) and "6" (SYSTEM_REF_APP), because the other
     * constants are never assigned here. Each list keeps the input order. An empty input gives an
     * empty map.
     */
    public static HashMap<String, ArrayList<AppInfo>> getResults(Context context, ArrayList<AppInfo> apps) {
        ArrayList<ClassifiedInfo> infos = new ArrayList<>();
        for (ItemInfo itemInfo : apps) {
            AppInfo appInfo = (AppInfo) itemInfo;
            ClassifiedInfo info = new ClassifiedInfo(appInfo.componentName);
            // Only apps with neither system flag get USER_APP; all others get SYSTEM_REF_APP.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                info.category = USER_APP;
            } else {
                info.category = SYSTEM_REF_APP;
            }
            infos.add(info);
        }

        HashMap<String, ArrayList<AppInfo>> appsMap = new HashMap<>();
        // Index i of infos matches index i of apps, because the first loop added exactly one info
        // per app in order.
        for (int i = 0; i < infos.size(); i++) {
            ClassifiedInfo info = infos.get(i);
            int category = info.category;
            // The category number becomes the key as a string: category 6 gives the key "6".
            String key = category + "";
            if (appsMap.containsKey(key)) {
                ArrayList<AppInfo> al = appsMap.get(key);
                if (al != null) {
                    al.add(apps.get(i));
                }
            } else {
                ArrayList<AppInfo> al = new ArrayList<>();
                al.add(apps.get(i));
                appsMap.put(key, al);
            }
        }
        return appsMap;
    }
}
