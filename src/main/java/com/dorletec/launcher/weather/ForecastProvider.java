/*
 * Stores weather rows for a list of cities in one table of a database file at a fixed path, served
 * as a content provider so the static helpers read and write through the content resolver.
 * updateForecasts fetches one city's forecast from WebServiceHelper, writes it over that city's
 * existing row by place code, and broadcasts the weather update. The query helpers read rows back
 * into WeatherWidgetInfo by column position. Table creation and reading both depend on
 * WeatherWidgetInfo.widgetProjection, so its column order is the table's contract.
 */
package com.dorletec.launcher.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cities whose weather the launcher shows, with their forecasts, in forecasts.db.
 */
public class ForecastProvider extends ContentProvider {
    private static final String TAG = "ForecastProvider";
    public static final String AUTHORITY = "com.dorletec.launcher.xiaohuo.weather";
    /** Where the backup tools find the database. */
    static final String DATABASE_PATH = "/data/data/com.dorletec.launcher.xiaohuo/databases/forecasts.db";
    private static final String TABLE = "weather";

    public static final class WeatherWidgets {
        /**
         * Every helper passes this uri; the provider methods do not parse its path, and insert
         * only appends the new id to it.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The database is opened lazily by db(), not here.
        return true;
    }

    /** The open database; a new one when the file was replaced or deleted. */
    private synchronized SQLiteDatabase db() {
        // If the file vanished under an open helper, the helper is closed and dropped, so the next
        // open recreates the file and the table.
        if (mOpenHelper != null && !new File(DATABASE_PATH).exists()) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        if (mOpenHelper == null) {
            // The helper is given an absolute path, so the parent directory has to exist first.
            new File(DATABASE_PATH).getParentFile().mkdirs();
            mOpenHelper = new DatabaseHelper(getContext());
        }
        // Every provider method goes through here, and the same helper's database serves later
        // calls.
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Every query goes to the weather table with the caller's projection, selection and order,
        // and no grouping.
        return db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type for any uri.
        return "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(TABLE, null, values);
        // SQLiteDatabase.insert gives -1 on failure, which becomes null; otherwise the row id is
        // appended, e.g. id 7 gives ".../weather/7".
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Fetches the city's forecast and stores it. No answer leaves the stored row as it is; an
     * answer is broadcast to the weather views.
     */
    public static void updateForecasts(Context context, String code)
            throws WebServiceHelper.SourceParseException {
        // A null answer returns before anything is written or broadcast.
        WeatherWidgetInfo info = WebServiceHelper.queryWebservice(code, context);
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(WeatherWidgetInfo.CITY, info.getCity());
        values.put(WeatherWidgetInfo.CONDITION_1, info.getCondition_1());
        values.put(WeatherWidgetInfo.CONDITION_2, info.getCondition_2());
        values.put(WeatherWidgetInfo.CONDITION_3, info.getCondition_3());
        values.put(WeatherWidgetInfo.CONDITION_4, info.getCondition_4());
        values.put(WeatherWidgetInfo.CONDITION_5, info.getCondition_5());
        values.put(WeatherWidgetInfo.CONDITION_6, info.getCondition_6());
        values.put(WeatherWidgetInfo.CONDITION_1_TYPE, info.getCondition_1_type());
        values.put(WeatherWidgetInfo.CONDITION_2_TYPE, info.getCondition_2_type());
        values.put(WeatherWidgetInfo.CONDITION_3_TYPE, info.getCondition_3_type());
        values.put(WeatherWidgetInfo.CONDITION_4_TYPE, info.getCondition_4_type());
        values.put(WeatherWidgetInfo.CONDITION_5_TYPE, info.getCondition_5_type());
        values.put(WeatherWidgetInfo.CONDITION_6_TYPE, info.getCondition_6_type());
        values.put(WeatherWidgetInfo.TEMP_HIGH_1, info.getTemp_high_1());
        values.put(WeatherWidgetInfo.TEMP_HIGH_2, info.getTemp_high_2());
        values.put(WeatherWidgetInfo.TEMP_HIGH_3, info.getTemp_high_3());
        values.put(WeatherWidgetInfo.TEMP_HIGH_4, info.getTemp_high_4());
        values.put(WeatherWidgetInfo.TEMP_HIGH_5, info.getTemp_high_5());
        values.put(WeatherWidgetInfo.TEMP_HIGH_6, info.getTemp_high_6());
        values.put(WeatherWidgetInfo.TEMP_LOW_1, info.getTemp_low_1());
        values.put(WeatherWidgetInfo.TEMP_LOW_2, info.getTemp_low_2());
        values.put(WeatherWidgetInfo.TEMP_LOW_3, info.getTemp_low_3());
        values.put(WeatherWidgetInfo.TEMP_LOW_4, info.getTemp_low_4());
        values.put(WeatherWidgetInfo.TEMP_LOW_5, info.getTemp_low_5());
        values.put(WeatherWidgetInfo.TEMP_LOW_6, info.getTemp_low_6());
        values.put(WeatherWidgetInfo.TEMP_CURRENT, info.getTemp_current());
        values.put(WeatherWidgetInfo.AIR_INDEX, info.getAir_index());
        values.put(WeatherWidgetInfo.QUALITY_TYPE, info.getQuality_type());
        // Stamped with the local time of this write, not a time taken from the answer.
        values.put(WeatherWidgetInfo.LAST_UPDATE_TIME, System.currentTimeMillis());
        // This only updates: if no row has this place code nothing is stored, yet the broadcast
        // below is still sent.
        context.getContentResolver().update(WeatherWidgets.CONTENT_URI, values,
                WeatherWidgetInfo.PLACE_CODE + "=?", new String[] { code });
        // setPackage limits the broadcast to receivers in this app.
        context.sendBroadcast(new Intent(WeatherUpdateReceiver.WEATHER_UPDATE_ACTION)
                .setPackage(context.getPackageName()));
    }

    /** Updates every stored city; a city with no answer keeps its row. */
    public static void updateAllForecasts(Context context) {
        // Codes are read once, then each city is updated in turn; a city whose source fails to
        // parse is logged and skipped while the rest still update.
        for (String code : getAllCityCodes(context)) {
            try {
                updateForecasts(context, code);
            } catch (WebServiceHelper.SourceParseException e) {
                Log.w(TAG, "No forecast for " + code, e);
            }
        }
    }

    private static List<WeatherWidgetInfo> query(Context context, String selection) {
        ArrayList<WeatherWidgetInfo> infos = new ArrayList<WeatherWidgetInfo>();
        Cursor c = context.getContentResolver().query(WeatherWidgets.CONTENT_URI,
                WeatherWidgetInfo.widgetProjection, selection, null,
                WeatherWidgetInfo.DEFAULT_FLAG + " DESC, _id");
        try {
            while (c.moveToNext()) {
                infos.add(toInfo(c));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            c.close();
        }
        return infos;
    }

    private static WeatherWidgetInfo toInfo(Cursor c) {
        WeatherWidgetInfo info = new WeatherWidgetInfo();
        // Reads by position, so this order must match widgetProjection: place code, city, six
        // conditions, six condition types, six highs, six lows, current temperature, air index,
        // quality, last update time, then the default flag.
        int i = 0;
        info.setPlaceCode(c.getString(i++));
        info.setCity(c.getString(i++));
        info.setCondition_1(c.getString(i++));
        info.setCondition_2(c.getString(i++));
        info.setCondition_3(c.getString(i++));
        info.setCondition_4(c.getString(i++));
        info.setCondition_5(c.getString(i++));
        info.setCondition_6(c.getString(i++));
        info.setCondition_1_type(c.getString(i++));
        info.setCondition_2_type(c.getString(i++));
        info.setCondition_3_type(c.getString(i++));
        info.setCondition_4_type(c.getString(i++));
        info.setCondition_5_type(c.getString(i++));
        info.setCondition_6_type(c.getString(i++));
        info.setTemp_high_1(c.getString(i++));
        info.setTemp_high_2(c.getString(i++));
        info.setTemp_high_3(c.getString(i++));
        info.setTemp_high_4(c.getString(i++));
        info.setTemp_high_5(c.getString(i++));
        info.setTemp_high_6(c.getString(i++));
        info.setTemp_low_1(c.getString(i++));
        info.setTemp_low_2(c.getString(i++));
        info.setTemp_low_3(c.getString(i++));
        info.setTemp_low_4(c.getString(i++));
        info.setTemp_low_5(c.getString(i++));
        info.setTemp_low_6(c.getString(i++));
        info.setTemp_current(c.getString(i++));
        info.setAir_index(c.getString(i++));
        info.setQuality_type(c.getString(i++));
        info.setLastUpdateTime(c.getLong(i++));
        // Any value other than 1 counts as not default.
        info.setDefault(c.getInt(i) == 1);
        return info;
    }

    /** The default city's weather; an empty one when there is no default city. */
    public static WeatherWidgetInfo getDefaultWeatherInfo(Context context) {
        List<WeatherWidgetInfo> infos = query(context, WeatherWidgetInfo.DEFAULT_FLAG + "=1");
        // With several flagged rows the one with the lowest _id wins, because of the sort order in
        // query.
        return infos.isEmpty() ? new WeatherWidgetInfo() : infos.get(0);
    }

    /** Every stored city, the default one first. */
    public static List<WeatherWidgetInfo> loadWeatherInfos(Context context) {
        return query(context, null);
    }

    public static ArrayList<String> getAllCityCodes(Context context) {
        ArrayList<String> codes = new ArrayList<String>();
        // Loads full rows only to take their codes, default city first.
        for (WeatherWidgetInfo info : query(context, null)) {
            codes.add(info.getPlaceCode());
        }
        return codes;
    }

    public static void deleteWeatherInfoFromDB(Context context, WeatherWidgetInfo info) {
        // Deletes every row that has this place code, however many there are.
        context.getContentResolver().delete(WeatherWidgets.CONTENT_URI,
                WeatherWidgetInfo.PLACE_CODE + "=?", new String[] { info.getPlaceCode() });
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Passing an absolute path as the name puts the file at DATABASE_PATH instead of the
            // app's default database folder; the schema version is 1.
            super(context, DATABASE_PATH, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Example of the columns built from widgetProjection: last update time becomes
            // "INTEGER NOT NULL DEFAULT -1", the default flag "INTEGER NOT NULL DEFAULT 0", and
            // every other column TEXT.
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY");
            for (String column : WeatherWidgetInfo.widgetProjection) {
                sql.append(", ").append(column);
                if (column.equals(WeatherWidgetInfo.LAST_UPDATE_TIME)) {
                    // A row inserted without this column reads back as -1 until updateForecasts
                    // stamps it.
                    sql.append(" INTEGER NOT NULL DEFAULT -1");
                } else if (column.equals(WeatherWidgetInfo.DEFAULT_FLAG)) {
                    sql.append(" INTEGER NOT NULL DEFAULT 0");
                } else {
                    sql.append(" TEXT");
                }
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
