package com.android.launcher3;

import android.view.ViewGroup;

import com.dorletec.launcher.xiaohuo.R;

public class FolderFactory {
    /**
     * The folder icon layout follows the folder-mode preference. Any mode other than ANDROID or
     * IOS leaves the result null.
     */
    public static FolderIcon createFolderIconfromXml(Launcher launcher, ViewGroup group, FolderInfo folderInfo, IconCache iconCashe) {

        LauncherPreferenceSettings.FolderMode mode = LauncherPreferenceSettings.getFolderMode(launcher);
        FolderIcon icon = null;
        switch (mode) {
            case ANDROID: {
                icon = FolderIcon.fromXml(R.layout.folder_icon, launcher, group, folderInfo, iconCashe);
                break;
            }
            case IOS: {
                icon = IosFolderIcon.fromXml_2(R.layout.iosfolder_icon, launcher, group, folderInfo, iconCashe);
                break;
            }
        }
        return icon;
    }
}
