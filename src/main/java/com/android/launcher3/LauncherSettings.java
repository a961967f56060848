/*
 * Names the columns, container values, item types and uris shared by the provider, the model and
 * the item classes. Every launcher item is one favorites row. Its placement is described by
 * container, screen and cell, and its kind by itemType and shortcutType.
 */
package com.android.launcher3;

import android.net.Uri;
import android.provider.BaseColumns;

import com.android.launcher3.config.ProviderConfig;

/**
 * The launcher's database contract: the favorites table, where every item on the workspace, in the
 * hotseat and in folders is a row, and the table of known themes.
 */
public class LauncherSettings {

    public static final class Favorites implements BaseColumns {
        public static final String TABLE_NAME = "favorites";

        /**
         * Both uris reach the same table, because the provider reads only the first path segment.
         * Only notify=true makes a write notify observers.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderConfig.AUTHORITY
                + "/" + TABLE_NAME + "?" + LauncherProvider.PARAMETER_NOTIFY + "=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://"
                + ProviderConfig.AUTHORITY + "/" + TABLE_NAME + "?"
                + LauncherProvider.PARAMETER_NOTIFY + "=false");

        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        /** The folder's id, or CONTAINER_DESKTOP or CONTAINER_HOTSEAT. */
        public static final String CONTAINER = "container";
        /**
         * Both values are negative, so they can never equal a folder id, since generated ids start
         * at 1.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;
        /** The page on the workspace; the slot in the hotseat. */
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        /**
         * App rows need no SHORTCUT_TYPE; ShortcutInfo stores it as 0 for them.
         */
        public static final int ITEM_TYPE_APPLICATION = 0;
        /** A tile of the launcher's own, told apart by SHORTCUT_TYPE. */
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_SWITCHER = 1003;
        public static final int ITEM_TYPE_WEATHER = 1004;
        public static final String SHORTCUT_TYPE = "shortcutType";
        public static final String ICON_TYPE = "iconType";
        /** A theme's icon, stored as a bitmap in ICON. */
        public static final int ICON_TYPE_THEME = 3;
        public static final String ICON = "icon";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        /** 1 keeps the item off the workspace until it is shown again. */
        public static final String HIDE = "hide";
    }

    public static final class ThemeInfo implements BaseColumns {
        public static final String TABLE_NAME = "themes";

        /**
         * Theme rows are written without notifying observers, since no notifying uri is defined
         * for them.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://"
                + ProviderConfig.AUTHORITY + "/" + TABLE_NAME + "?"
                + LauncherProvider.PARAMETER_NOTIFY + "=false");
    }
}
