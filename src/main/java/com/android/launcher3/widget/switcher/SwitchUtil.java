/*
 * Keeps screen metrics in static fields shared by the process. Also persists the user's switch
 * order as a comma-separated id string in private shared preferences.
 */
package com.android.launcher3.widget.switcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

@SuppressWarnings("ALL")
public class SwitchUtil {
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static float screenDensity = 0;
    /**
     * Order returned when nothing has been saved yet.
     */
    public static String DEFAULT_INDEX = "0,1,2,3,4,5,6,7,8,9,10";


    public static String SWITCH_PREFIX = "switchPrefix=";

    /**
     * Reads the display only while any metric is still zero, so the first caller sets them for the
     * rest of the process.
     */
    static void init(Activity context) {
        if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.density;
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
    }

    public static void saveSwitchList(Context context, String listString) {
        SharedPreferences sp = context.getSharedPreferences("switch_list", Context.MODE_PRIVATE);
        // commit() writes synchronously before returning.
        sp.edit().putString("switch_key_list", listString).commit();
    }

    public static String getSwitchList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("switch_list", Context.MODE_PRIVATE);
        String switchListString = sp.getString("switch_key_list", DEFAULT_INDEX);

        return switchListString;
    }


}
