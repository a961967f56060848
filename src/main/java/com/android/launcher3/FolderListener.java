/*
 * Callbacks for changes to a folder's items, as well as for renaming it.
 */
package com.android.launcher3;

public interface FolderListener {
    void onAdd(ShortcutInfo item);
    void onRemove(ShortcutInfo item);
    void onTitleChanged(CharSequence title);
     void onItemsChanged();
}
