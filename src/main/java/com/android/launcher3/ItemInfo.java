/*
 * Holds one launcher item's row id, container, page, cell and span, and copies the placement
 * fields into a favorites row. LauncherModel fills these fields from rows, and Launcher reads them
 * to place views.
 */
package com.android.launcher3;

import android.content.ContentValues;

/**
 * An item of the launcher: where it is (container, screen, cell) and how much room it takes.
 */
public class ItemInfo {
    public static final int NO_ID = -1;

    /**
     * Stays NO_ID until an id is assigned. onAddToDatabase never writes it, so a caller inserting
     * a new row must put the _ID itself.
     */
    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public CharSequence title;

    /** Writes the item's place and kind into a favorites row. */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        // A null title leaves the column out of the values instead of writing one.
        if (title != null) {
            values.put(LauncherSettings.Favorites.TITLE, title.toString());
        }
    }
}
