/*
 * A content provider over one SQLite file that holds the favorites and themes tables. Every call
 * resolves the table from the first path segment of the uri. A write notifies observers only when
 * the uri carries notify=true. db() reopens the helper when the file has vanished, so the next
 * open creates the file again. On creation, DatabaseHelper builds both tables and then runs
 * DefaultLayout. DefaultLayout places the hotseat, the launcher's tiles and the apps. Every new
 * favorites row takes its _id from the helper's in-memory counter.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.config.ProviderConfig;
import com.android.launcher3.info.CustomWidgetInfo;
import com.android.launcher3.info.ShortcutWidgetInfo;
import com.dorletec.launcher.xiaohuo.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The launcher's database: the favorites and the known themes. A new database gets the default
 * layout, or, after classify, the apps sorted into a folder per category.
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "Launcher.LauncherProvider";

    /** Where the classify and backup tools find the database. */
    static final String DATABASE_PATH = "/data/data/com.dorletec.launcher.xiaohuo/databases/launcher.db";
    private static final int DATABASE_VERSION = 1;

    static final String PARAMETER_NOTIFY = "notify";

    public static final Uri CONTENT_APPWIDGET_RESET_URI =
            Uri.parse("content://" + ProviderConfig.AUTHORITY + "/appWidgetReset");

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        LauncherAppState.setLauncherProvider(this);
        return true;
    }

    /** The open database; a new one when the file was deleted, as classify does. */
    private synchronized SQLiteDatabase db() {
        // A deleted file with a still-open helper would keep serving the old, unlinked database.
        // Dropping the helper makes the next getWritableDatabase create the file, which runs
        // onCreate and writes the layout again.
        if (mOpenHelper != null && !new File(DATABASE_PATH).exists()) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(getContext());
        }
        return mOpenHelper.getWritableDatabase();
    }

    private static String table(Uri uri) {
        // The query string is not part of the path, so "favorites?notify=true" and
        // "favorites?notify=false" both resolve to the favorites table. A uri with no path segment
        // throws here.
        return uri.getPathSegments().get(0);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Cursors returned here are told of any notifyChange on this uri.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db();
        // Favorites ids come from the helper's counter rather than SQLite, so the counter stays
        // ahead of every stored id. Rows in other tables get SQLite's own ids.
        if (Favorites.TABLE_NAME.equals(table(uri)) && !values.containsKey(Favorites._ID)) {
            values.put(Favorites._ID, generateNewItemId());
        }
        long rowId = db.insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no observer
        // is notified.
        if (rowId < 0) {
            return null;
        }
        notifyListeners(uri);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyListeners(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyListeners(uri);
        }
        return count;
    }

    private void notifyListeners(Uri uri) {
        // Writes through CONTENT_URI_NO_NOTIFICATION, or through any uri without notify=true,
        // change the table silently.
        if ("true".equals(uri.getQueryParameter(PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** A new favorites id; also while the database is being made. */
    public long generateNewItemId() {
        // Opening the database first makes onOpen or onCreate set the counter before an id is
        // handed out.
        synchronized (this) {
            if (mOpenHelper == null) {
                db();
            }
        }
        return mOpenHelper.generateNewItemId();
    }

    /** Inserts a favorites row, which must carry its _id. */
    public static long dbInsertAndCheck(SQLiteDatabase db, String table, String nullColumnHack,
            ContentValues values) {
        // Every favorites row needs its _id up front, because ids come from the helper's counter
        // and not from SQLite.
        if (!values.containsKey(Favorites._ID)) {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * The default theme's icons: flattened component name to the name of its theme icon, as
     * res/raw/theme lists them.
     */
    public static HashMap<String, String> queryThemeResource(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        Properties properties = new Properties();
        // If the raw resource can't be read, the properties stay empty or partly loaded, and the
        // map returned is empty or partial rather than an error.
        try (InputStream in = context.getResources().openRawResource(R.raw.theme)) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, "Could not read the theme's icon list", e);
        }
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            // Each key=value line of the resource becomes one map entry.
            map.put((String) entry.getKey(), (String) entry.getValue());
        }
        return map;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;
        /**
         * -1 means the highest favorites id is not yet known. onCreate sets it to 0; onOpen reads
         * it from the table otherwise.
         */
        private long mMaxItemId = -1;

        DatabaseHelper(Context context) {
            super(context, databasePath(), null, DATABASE_VERSION);
            mContext = context;
        }

        private static String databasePath() {
            // The parent directory is created before SQLiteOpenHelper opens the file at this
            // absolute path.
            new File(DATABASE_PATH).getParentFile().mkdirs();
            return DATABASE_PATH;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A newly created table has no rows, so the layout written below starts its ids at 1.
            mMaxItemId = 0;
            db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "shortcutType INTEGER NOT NULL DEFAULT 0,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "icon BLOB,"
                    + "hide INTEGER NOT NULL DEFAULT 0"
                    + ");");
            db.execSQL("CREATE TABLE " + LauncherSettings.ThemeInfo.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id INTEGER,"
                    + "themeInfo TEXT"
                    + ");");
            // The layout is written inside onCreate, so the new database already holds the default
            // favorites when the first open returns.
            new DefaultLayout(mContext, db, this).load();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Only the first open reads MAX(_id). A later open keeps the counter, which may
            // already be past the stored ids.
            if (mMaxItemId == -1) {
                mMaxItemId = initializeMaxItemId(db);
            }
        }

        /**
         * Version 1 is the only schema, so there are no upgrade steps.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        long generateNewItemId() {
            if (mMaxItemId < 0) {
                // Opening the database runs onOpen, which loads the counter. For example, a stored
                // maximum of 42 makes the next id 43.
                getWritableDatabase();
            }
            mMaxItemId += 1;
            return mMaxItemId;
        }

        private long initializeMaxItemId(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM " + Favorites.TABLE_NAME, null);
            try {
                // On an empty table MAX gives one row holding NULL, which getLong reads as 0, so
                // the first id is 1.
                return c.moveToNext() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    /**
     * Writes the layout of a new database: the hotseat, the widgets and tiles on the first page,
     * then the apps, each once.
     */
    private static class DefaultLayout {
        private final Context mContext;
        private final SQLiteDatabase mDb;
        private final DatabaseHelper mHelper;
        /**
         * Tracks which workspace cells are taken, so each addItem gets the next free one.
         */
        private final LauncherModel.CellOccupancy mOccupied;
        /**
         * Flattened component names of the apps already placed anywhere; it keeps each app to a
         * single row.
         */
        private final HashSet<String> mPlaced = new HashSet<String>();

        DefaultLayout(Context context, SQLiteDatabase db, DatabaseHelper helper) {
            mContext = context;
            mDb = db;
            mHelper = helper;
            mOccupied = new LauncherModel.CellOccupancy(
                    LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile());
        }

        void load() {
            new HotseatDataInitWorker().init(mDb, new ContentValues(), new Intent(Intent.ACTION_MAIN));
            // Hotseat apps are recorded first, so neither path below puts them on the workspace
            // again.
            rememberPlaced(Favorites.CONTAINER + "=" + Favorites.CONTAINER_HOTSEAT);

            // The widgets and tiles are added before any app, so they take the first free cells.
            addItem(CustomWidgetInfo.makeWeatherWidget());
            addItem(CustomWidgetInfo.makeSwitcherWidget());
            addItem(ShortcutWidgetInfo.makeCleanerWidget());
            addItem(ShortcutWidgetInfo.makeRecentAppsWidget());
            addItem(ShortcutWidgetInfo.makeSharesWidget(mContext));
            addItem(ShortcutWidgetInfo.makeSettingsWidget(mContext));
            addItem(ShortcutWidgetInfo.makeThemeWidget(mContext));
            ShortcutWidgetInfo recommend = ShortcutWidgetInfo.makeRecommendWidget(mContext);
            // The recommend tile is always written; Channel only decides whether it is stored
            // hidden.
            recommend.setHide(Channel.needHideRecommends(mContext));
            addItem(recommend);

            List<ResolveInfo> apps = LauncherModel.queryLaunchableApps(mContext);
            SharedPreferences prefs = mContext.getSharedPreferences(
                    LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
            // The flag is cleared once its layout is written, so the next new database gets the
            // default layout again.
            if (prefs.getBoolean("doClassified", false)) {
                addCategoryFolders(apps);
                prefs.edit().putBoolean("doClassified", false).commit();
                // onCreate runs on whichever thread first opens the database, so the toast is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.classify_done, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                long folderId = addFolder(mContext.getString(R.string.comm_tool));
                for (ContentValues values : CommonAppManager.getInstance(mContext)
                        .getFolderContentValues(folderId)) {
                    LauncherProvider.dbInsertAndCheck(mDb, Favorites.TABLE_NAME, null, values);
                }
                // Apps put in the tools folder are recorded, so they are not also added loose on
                // the workspace.
                rememberPlaced(Favorites.CONTAINER + "=" + folderId);
                // The default workspace apps come before the rest, so they get the earlier cells.
                addDefaultWorkspaceApps();
                for (ResolveInfo info : apps) {
                    // Every other launchable app fills the next free cell; addApp skips any that
                    // are already placed.
                    addApp(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
        }

        /** Adds the apps that are already placed under the selection to mPlaced. */
        private void rememberPlaced(String selection) {
            Cursor c = mDb.query(Favorites.TABLE_NAME, new String[] { Favorites.INTENT },
                    selection, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    // Rows with no intent, an unparsable one, or an intent without a component add
                    // nothing.
                    ComponentName cn = componentOf(c.getString(0));
                    if (cn != null) {
                        mPlaced.add(cn.flattenToString());
                    }
                }
            } finally {
                c.close();
            }
        }

        private static ComponentName componentOf(String intentUri) {
            try {
                // Any failure, including a null intent column, yields null rather than an
                // exception.
                return Intent.parseUri(intentUri, 0).getComponent();
            } catch (Exception e) {
                return null;
            }
        }

        /** The apps default_workspace names, each replaced by an installed one when missing. */
        private void addDefaultWorkspaceApps() {
            HotAppManager hotApps = HotAppManager.getInstance(mContext);
            // The launcher's own package and every app placed so far go on the hot-app manager's
            // hidden list before any favorite is looked up.
            hotApps.putInHiddenList(mContext.getPackageName());
            for (String placed : mPlaced) {
                hotApps.putInHiddenList(ComponentName.unflattenFromString(placed));
            }
            XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_workspace);
            try {
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                        type = parser.next()) {
                    // Only <favorite> start tags count, read through their packageName and
                    // className attributes; every other event is passed over.
                    if (type == XmlPullParser.START_TAG && "favorite".equals(parser.getName())) {
                        ComponentName cn = hotApps.getExistCn(new ComponentName(
                                parser.getAttributeValue(null, "packageName"),
                                parser.getAttributeValue(null, "className")));
                        if (cn != null) {
                            addApp(cn);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not read the default workspace", e);
            } finally {
                parser.close();
            }
        }

        /** One folder per category, holding that category's apps. */
        private void addCategoryFolders(List<ResolveInfo> resolved) {
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            for (ResolveInfo info : resolved) {
                ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                // Apps already in the hotseat are left out of the classified folders.
                if (!mPlaced.contains(cn.flattenToString())) {
                    apps.add(new AppInfo(cn, info.loadLabel(mContext.getPackageManager()),
                            info.activityInfo.applicationInfo.flags, null));
                }
            }
            HashMap<String, ArrayList<AppInfo>> categories = RUINewClassifyHandler.getResults(mContext, apps);
            for (Map.Entry<String, ArrayList<AppInfo>> category : categories.entrySet()) {
                // Category keys are integers in string form; a key that is not a number throws
                // NumberFormatException. USER_APP gets the "user" title and every other key gets
                // "system".
                int title = Integer.parseInt(category.getKey()) == RUINewClassifyHandler.USER_APP
                        ? R.string.user : R.string.system;
                long folderId = addFolder(mContext.getString(title));
                for (AppInfo app : category.getValue()) {
                    ShortcutInfo info = new ShortcutInfo(app.title, app.intent);
                    info.container = folderId;
                    // Folder contents go through insert rather than addItem, so they take no
                    // workspace cell; only the folder does.
                    insert(info);
                }
            }
        }

        private long addFolder(String title) {
            FolderInfo folder = new FolderInfo();
            folder.title = title;
            // The folder takes a workspace cell itself, and its id becomes the container of its
            // items.
            return addItem(folder);
        }

        private void addApp(ComponentName cn) {
            // The name is recorded before the lookup, so an app whose activity can't be found is
            // skipped and never retried.
            if (mPlaced.add(cn.flattenToString())) {
                CharSequence title;
                try {
                    title = mContext.getPackageManager().getActivityInfo(cn, 0)
                            .loadLabel(mContext.getPackageManager());
                } catch (Exception e) {
                    return;
                }
                addItem(new ShortcutInfo(title, LauncherModel.makeLaunchIntent(cn)));
            }
        }

        /** Puts the item in the next free cell of the workspace. */
        private long addItem(ItemInfo item) {
            // next returns the screen, cellX and cellY, in that order.
            int[] cell = mOccupied.next(item.spanX, item.spanY);
            // Every item placed through here lands on the desktop, whatever container it carried
            // before.
            item.container = Favorites.CONTAINER_DESKTOP;
            item.screenId = cell[0];
            item.cellX = cell[1];
            item.cellY = cell[2];
            return insert(item);
        }

        private long insert(ItemInfo item) {
            ContentValues values = new ContentValues();
            item.onAddToDatabase(values);
            // The id is put after onAddToDatabase, so any _id the item wrote is replaced by the
            // counter's value.
            item.id = mHelper.generateNewItemId();
            values.put(Favorites._ID, item.id);
            LauncherProvider.dbInsertAndCheck(mDb, Favorites.TABLE_NAME, null, values);
            return item.id;
        }
    }
}
