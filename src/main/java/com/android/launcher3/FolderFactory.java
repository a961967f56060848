/*
 * Inflates a folder icon whose layout and class follow the folder style saved in launcher
 * preferences: the standard icon for ANDROID, the iOS-style icon for IOS, and null for any other
 * mode.
 */
package com.android.launcher3;

import android.view.ViewGroup;

import com.dorletec.launcher.xiaohuo.R;

public class FolderFactory {
    public static FolderIcon createFolderIconFromXml(Launcher launcher, ViewGroup group, FolderInfo folderInfo, IconCache iconCache) {

        LauncherPreferenceSettings.FolderMode mode = LauncherPreferenceSettings.getFolderMode(launcher);
        FolderIcon icon = null;
        switch (mode) {
            case ANDROID: {
                icon = FolderIcon.fromXml(R.layout.folder_icon, launcher, group, folderInfo, iconCache);
                break;
            }
            case IOS: {
                icon = IosFolderIcon.fromXml(R.layout.iosfolder_icon, launcher, group, folderInfo, iconCache);
                break;
            }
        }
        return icon;
    }
}
