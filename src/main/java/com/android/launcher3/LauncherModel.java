/*
 * Reads launchable activities into mBgAllAppsList, and reads visible favorites rows into items,
 * nesting each folder's apps inside it. A new package becomes app items that CellOccupancy places
 * in the first free workspace cells; they are inserted as rows and then handed to the weakly held
 * Callbacks on the main thread. A removed package's rows are deleted by matching the component in
 * their stored intents. initialize must run before added items can be bound, and the grid must
 * already be sized in LauncherAppState before addAndBindAddedApps.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.info.CustomWidgetInfo;
import com.android.launcher3.info.ShortcutWidgetInfo;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the launchable apps and the items of the favorites table, and puts items back on the
 * workspace.
 */
public class LauncherModel {
    private static final String TAG = "Launcher.Model";

    /** The launcher, told of items added while it runs. */
    public interface Callbacks {
        void bindItemsAdded(ArrayList<ItemInfo> items);
    }

    /** The apps the package manager lists as launchable. */
    public static class AllAppsList {
        public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();
    }

    /**
     * Every change made here holds this list's own lock.
     */
    public final AllAppsList mBgAllAppsList = new AllAppsList();

    private final LauncherAppState mApp;
    private final IconCache mIconCache;
    /**
     * Binding is posted to the main looper because views may only be changed on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so the model never keeps a destroyed launcher alive; null until initialize.
     */
    private WeakReference<Callbacks> mCallbacks;

    LauncherModel(LauncherAppState app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    public void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    static Intent makeLaunchIntent(ComponentName cn) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        // Starts the app in a task of its own and lets the system reset that task when it is
        // relaunched.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /** The launchable apps of other packages, as the package manager lists them. */
    static List<ResolveInfo> queryLaunchableApps(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(main, 0);
        ArrayList<ResolveInfo> others = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : apps) {
            // The launcher's own activities are left out, so it never lists or places itself.
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                others.add(info);
            }
        }
        return others;
    }

    /** Fills mBgAllAppsList with every launchable app. */
    public void loadAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // The list is built outside the lock and swapped in under it. A reader holding the lock
        // therefore sees the old list or the new one whole, never one half filled.
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo info : queryLaunchableApps(context)) {
            apps.add(makeAppInfo(pm, info));
        }
        synchronized (mBgAllAppsList) {
            mBgAllAppsList.data.clear();
            mBgAllAppsList.data.addAll(apps);
        }
    }

    private AppInfo makeAppInfo(PackageManager pm, ResolveInfo info) {
        ActivityInfo ai = info.activityInfo;
        ComponentName cn = new ComponentName(ai.packageName, ai.name);
        return new AppInfo(cn, info.loadLabel(pm), ai.applicationInfo.flags, mIconCache.getIcon(cn));
    }

    /** Puts the launchable apps of a newly installed package on the workspace. */
    public void addPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo info : queryLaunchableApps(context)) {
            // Only activities of the added package count. One package may give several apps, and
            // each becomes both a list entry and a workspace shortcut.
            if (packageName.equals(info.activityInfo.packageName)) {
                AppInfo app = makeAppInfo(pm, info);
                apps.add(app);
                items.add(new ShortcutInfo(app.title, app.intent));
            }
        }
        // A package with no launchable activity adds and binds nothing.
        if (!items.isEmpty()) {
            addAndBindAddedApps(context, items, apps);
        }
    }

    /** Deletes the items of a removed package, wherever they are, folders included. */
    public void removePackage(Context context, String packageName) {
        // Matching the component with its trailing slash keeps packages apart: for package a.b,
        // component=a.b/ is found in a.b/.Main but not in a.b.c/.Main. Rows with a null intent
        // make instr NULL in SQLite and stay.
        context.getContentResolver().delete(Favorites.CONTENT_URI_NO_NOTIFICATION,
                "instr(" + Favorites.INTENT + ", ?) > 0",
                new String[] { "component=" + packageName + "/" });
    }

    /**
     * Reads the items that are not hidden: those on the workspace and in the hotseat, with each
     * folder's apps in its contents.
     */
    public ArrayList<ItemInfo> loadWorkspace(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        PackageManager pm = context.getPackageManager();
        // Ordering by container first puts top-level rows, whose container is negative, ahead of
        // folder contents, whose container is the folder's id. Each folder is therefore in the map
        // before its apps are read. Within a container, rows come by page, then row, then column.
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI_NO_NOTIFICATION,
                null, Favorites.HIDE + "=0", null, Favorites.CONTAINER + ", "
                        + Favorites.SCREEN + ", " + Favorites.CELLY + ", " + Favorites.CELLX
                        + ", " + Favorites._ID);
        try {
            final int idIndex = c.getColumnIndexOrThrow(Favorites._ID);
            final int intentIndex = c.getColumnIndexOrThrow(Favorites.INTENT);
            final int titleIndex = c.getColumnIndexOrThrow(Favorites.TITLE);
            final int iconTypeIndex = c.getColumnIndexOrThrow(Favorites.ICON_TYPE);
            final int iconIndex = c.getColumnIndexOrThrow(Favorites.ICON);
            final int iconPackageIndex = c.getColumnIndexOrThrow(Favorites.ICON_PACKAGE);
            final int iconResourceIndex = c.getColumnIndexOrThrow(Favorites.ICON_RESOURCE);
            final int containerIndex = c.getColumnIndexOrThrow(Favorites.CONTAINER);
            final int itemTypeIndex = c.getColumnIndexOrThrow(Favorites.ITEM_TYPE);
            final int screenIndex = c.getColumnIndexOrThrow(Favorites.SCREEN);
            final int cellXIndex = c.getColumnIndexOrThrow(Favorites.CELLX);
            final int cellYIndex = c.getColumnIndexOrThrow(Favorites.CELLY);
            final int spanXIndex = c.getColumnIndexOrThrow(Favorites.SPANX);
            final int spanYIndex = c.getColumnIndexOrThrow(Favorites.SPANY);
            final int shortcutTypeIndex = c.getColumnIndexOrThrow(Favorites.SHORTCUT_TYPE);
            while (c.moveToNext()) {
                ItemInfo item;
                int itemType = c.getInt(itemTypeIndex);
                switch (itemType) {
                    case Favorites.ITEM_TYPE_APPLICATION:
                        Intent intent;
                        try {
                            intent = Intent.parseUri(c.getString(intentIndex), 0);
                        } catch (URISyntaxException | NullPointerException e) {
                            Log.w(TAG, "Skipping an app with no intent, id " + c.getLong(idIndex));
                            continue;
                        }
                        item = getShortcutInfo(pm, intent, context, c, iconTypeIndex, iconIndex,
                                iconPackageIndex, iconResourceIndex, titleIndex, null);
                        break;
                    case Favorites.ITEM_TYPE_SHORTCUT:
                        // An unknown tile type gives null, and the row is left out.
                        item = makeTile(context, c.getInt(shortcutTypeIndex));
                        if (item == null) {
                            continue;
                        }
                        break;
                    case Favorites.ITEM_TYPE_FOLDER:
                        FolderInfo folder = new FolderInfo();
                        folder.title = c.getString(titleIndex);
                        // Registered by row id, so later rows with this id as container land in
                        // its contents.
                        folders.put(c.getLong(idIndex), folder);
                        item = folder;
                        break;
                    case Favorites.ITEM_TYPE_SWITCHER:
                        item = CustomWidgetInfo.makeSwitcherWidget();
                        break;
                    case Favorites.ITEM_TYPE_WEATHER:
                        item = CustomWidgetInfo.makeWeatherWidget();
                        break;
                    // Rows of any other type are skipped.
                    default:
                        continue;
                }
                // The shared fields are set after the switch, so every kind of item is placed the
                // same way.
                item.id = c.getLong(idIndex);
                item.itemType = itemType;
                item.container = c.getLong(containerIndex);
                item.screenId = c.getInt(screenIndex);
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
                // A stored span of 0 or less becomes 1, so every item takes at least one cell.
                item.spanX = Math.max(1, c.getInt(spanXIndex));
                item.spanY = Math.max(1, c.getInt(spanYIndex));
                // Rows whose container is a folder id only join that folder. A row whose folder
                // was not read, or that is not an app, is dropped and not returned.
                if (item.container >= 0) {
                    FolderInfo folder = folders.get(item.container);
                    if (folder != null && item instanceof ShortcutInfo) {
                        folder.contents.add((ShortcutInfo) item);
                    }
                } else {
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        return items;
    }

    private static ShortcutWidgetInfo makeTile(Context context, int shortcutType) {
        // Types 1 to 6 name the tiles; any other value returns null.
        switch (shortcutType) {
            case 1: return ShortcutWidgetInfo.makeSharesWidget(context);
            case 2: return ShortcutWidgetInfo.makeCleanerWidget();
            case 3: return ShortcutWidgetInfo.makeRecentAppsWidget();
            case 4: return ShortcutWidgetInfo.makeSettingsWidget(context);
            case 5: return ShortcutWidgetInfo.makeThemeWidget(context);
            case 6: return ShortcutWidgetInfo.makeRecommendWidget(context);
            default: return null;
        }
    }

    /**
     * Builds the app of a favorites row: its stored title, else the app's label, and its stored
     * theme icon, else the icon cache's.
     */
    public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context,
            Cursor c, int iconTypeIndex, int iconIndex, int iconPackageIndex,
            int iconResourceIndex, int titleIndex, HashMap<Object, CharSequence> labelCache) {
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.title = c.getString(titleIndex);
        ComponentName component = intent.getComponent();
        // A null stored title falls back to the activity's label, or to the package name when the
        // activity is gone.
        if (info.title == null && component != null) {
            // labelCache is optional. loadWorkspace passes null, so each row looks the label up
            // again, while a caller's map is filled for reuse.
            CharSequence label = labelCache != null ? labelCache.get(component) : null;
            if (label == null) {
                try {
                    label = manager.getActivityInfo(component, 0).loadLabel(manager);
                } catch (PackageManager.NameNotFoundException e) {
                    label = component.getPackageName();
                }
                if (labelCache != null) {
                    labelCache.put(component, label);
                }
            }
            info.title = label;
        }
        Bitmap icon = null;
        // Only the theme icon type reads the stored bitmap. If the blob is missing or does not
        // decode, the icon cache supplies the icon for the intent.
        if (c.getInt(iconTypeIndex) == Favorites.ICON_TYPE_THEME) {
            byte[] data = c.getBlob(iconIndex);
            if (data != null) {
                icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        info.setIcon(icon != null ? icon : mIconCache.getIcon(intent));
        return info;
    }

    /**
     * Puts the items in the next free cells of the workspace, writes them to the database and,
     * while the launcher runs, shows them there.
     */
    public void addAndBindAddedApps(Context context, final ArrayList<ItemInfo> workspaceApps,
            ArrayList<AppInfo> allAppsApps) {
        // Null skips the apps list and only places the items.
        if (allAppsApps != null) {
            synchronized (mBgAllAppsList) {
                mBgAllAppsList.data.addAll(allAppsApps);
            }
        }
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        ContentResolver cr = context.getContentResolver();
        // Taken cells are read once before the loop, and next marks each place it returns, so
        // items added in one call never share cells. With (0,0) and (1,0) of page 0 taken and at
        // least four columns, two 1 by 1 apps get {0, 2, 0} and {0, 3, 0}.
        CellOccupancy occupied = CellOccupancy.ofWorkspace(cr, mApp.getDynamicGrid().getDeviceProfile());
        for (ItemInfo item : workspaceApps) {
            int[] cell = occupied.next(item.spanX, item.spanY);
            // Every added item goes to the desktop, never to the hotseat or a folder.
            item.container = Favorites.CONTAINER_DESKTOP;
            item.screenId = cell[0];
            item.cellX = cell[1];
            item.cellY = cell[2];
            if (item instanceof ShortcutInfo) {
                ((ShortcutInfo) item).setHide(false);
            }
            ContentValues values = new ContentValues();
            // The row is filled before the id is made, and _ID is put by hand because
            // onAddToDatabase leaves it out.
            item.onAddToDatabase(values);
            item.id = provider.generateNewItemId();
            values.put(Favorites._ID, item.id);
            cr.insert(Favorites.CONTENT_URI_NO_NOTIFICATION, values);
        }
        // Runs on the main thread after all inserts. If the launcher is gone, the rows stay and
        // appear at its next full load.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                if (callbacks != null) {
                    callbacks.bindItemsAdded(workspaceApps);
                }
            }
        });
    }

    /** Saves the item's new place. */
    static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        // Memory and row change together; spans and the other columns are left as they were.
        item.container = container;
        item.screenId = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screen);
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        context.getContentResolver().update(Favorites.CONTENT_URI_NO_NOTIFICATION, values,
                Favorites._ID + "=?", new String[] { String.valueOf(item.id) });
    }

    /**
     * The taken cells of the workspace's pages, and the next free place for an item.
     */
    static class CellOccupancy {
        private final int mColumns;
        private final int mRows;
        /**
         * One grid per page, indexed [x][y], added on demand as pages are reached.
         */
        private final ArrayList<boolean[][]> mScreens = new ArrayList<boolean[][]>();

        CellOccupancy(DeviceProfile grid) {
            // The grid's column and row counts are cast to int, dropping any fraction.
            mColumns = (int) grid.numColumns;
            mRows = (int) grid.numRows;
        }

        /** The cells that the workspace's visible items take. */
        static CellOccupancy ofWorkspace(ContentResolver cr, DeviceProfile grid) {
            CellOccupancy occupancy = new CellOccupancy(grid);
            // Only visible desktop rows take cells; hotseat items and folder contents have other
            // containers.
            Cursor c = cr.query(Favorites.CONTENT_URI_NO_NOTIFICATION, new String[] {
                    Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY, Favorites.SPANX,
                    Favorites.SPANY }, Favorites.CONTAINER + "=? and " + Favorites.HIDE + "=0",
                    new String[] { String.valueOf(Favorites.CONTAINER_DESKTOP) }, null);
            try {
                while (c.moveToNext()) {
                    occupancy.mark(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
                }
            } finally {
                c.close();
            }
            return occupancy;
        }

        private boolean[][] screen(int screen) {
            // Asking for page 3 while only page 0 exists adds empty pages 1, 2 and 3.
            while (mScreens.size() <= screen) {
                mScreens.add(new boolean[mColumns][mRows]);
            }
            return mScreens.get(screen);
        }

        void mark(int screen, int cellX, int cellY, int spanX, int spanY) {
            boolean[][] cells = screen(screen);
            // Spans are clipped at the grid's edge: an item at column 3 with span 2 on four
            // columns marks only column 3.
            for (int x = cellX; x < Math.min(cellX + spanX, mColumns); x++) {
                for (int y = cellY; y < Math.min(cellY + spanY, mRows); y++) {
                    cells[x][y] = true;
                }
            }
        }

        private boolean isFree(boolean[][] cells, int cellX, int cellY, int spanX, int spanY) {
            // There is no bounds check here, because next only asks about places that fit inside
            // the grid.
            for (int x = cellX; x < cellX + spanX; x++) {
                for (int y = cellY; y < cellY + spanY; y++) {
                    if (cells[x][y]) {
                        return false;
                    }
                }
            }
            return true;
        }

        /** Takes and returns {screen, cellX, cellY}: the first free place, row by row, page by page. */
        int[] next(int spanX, int spanY) {
            // Pages are searched in order, and a new empty page is added when all are full. The
            // loop ends only on a fit, so spans must fit within mColumns by mRows.
            for (int screen = 0; ; screen++) {
                boolean[][] cells = screen(screen);
                // A 2 by 1 item on four columns tries x from 0 to 2 in each row before moving down
                // a row.
                for (int y = 0; y + spanY <= mRows; y++) {
                    for (int x = 0; x + spanX <= mColumns; x++) {
                        if (isFree(cells, x, y, spanX, spanY)) {
                            mark(screen, x, y, spanX, spanY);
                            return new int[] { screen, x, y };
                        }
                    }
                }
            }
        }
    }
}
