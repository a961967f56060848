/*
 * Holds a folder's apps and tells registered listeners when its title changes.
 */
package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder and the apps it holds.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
    private final ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public void addListener(FolderListener listener) {
        // Duplicates are kept, and each copy is called on every change.
        listeners.add(listener);
    }

    public void setTitle(CharSequence title) {
        // Set before the listeners run, so any that read title see the new value.
        this.title = title;
        for (FolderListener listener : listeners) {
            listener.onTitleChanged(title);
        }
    }
}
