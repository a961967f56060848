/*
 * Reads a distribution channel label from the app's manifest meta-data and uses it to decide
 * whether recommended shortcuts stay hidden on a fresh install. needHideRecommends first checks a
 * shared-preferences update flag. Only when that flag is unset does it fetch the channel through
 * getChanel and pass it to getRuiAppSwitch, which compares the current clock against a per-channel
 * cutoff date. Before the cutoff the switch is off, so recommendations are hidden. Unlisted
 * channels get a cutoff far in the past and so are not hidden.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Channel {
    /**
     * Channel identifiers compared by exact string equality against the value getChanel returns;
     * only some of them are given a cutoff in getRuiAppSwitch.
     */
    public static final  String CHANNEL_STANDARD= "r-dorletec.com";
    public static final String CHANNEL_WANDOUJIA = "r-wandoujia.com";
    public static final String CHANNEL_360 = "r-zhushou.360.cn";
    public static final String CHANNEL_YINGYONGHUI = "r-appchina.com";
    public static final String CHANNEL_JIFENG="r-gfan.com";
    public static final String CHANNEL_HUWEI="r-app.vmall.com";
    public static final String CHANNEL_AMAZON="r-amazon.com";
    public static final String CHANNEL_TW_FEIYUE = "r-twfeiyue";
    public static final String CHANNEL_BAIDU = "r-as.baidu.com";
    public static final String CHANNEL_NDUO = "r-nduoa.com";
    public static final String CHANNEL_WO = "r-store.wo.com.cn";
    public static final String CHANNEL_DANGLE = "r-android.d.cn";
    public static final String CHANNEL_XIAOMI = "r-app.xiaomi.com";
    public static final String CHANNEL_GOOGLE = "r-play.google.com";
    public static final String CHANNEL_ANZHI = "r-anzhi.com";
    public static final String CHANNEL_MUMAYI = "r-mumayi.com";
    public static final String CHANNEL_159 = "r-159.com";
    public static final String CHANNEL_YINGYONGBAO = "r-android.myapp.com";
    public static final String CHANNEL_ANZHUOSHICHANG = "r-hiapk.com";
    public static final String CHANNEL_THEME = "r-theme";
    public static final String CHANNEL_SAMSUNG = "r-samsung";
    public static final String CHANNEL_THEME_HIDDEN = "r-theme-hidden";

    /**
     * Returns the manifest meta-data value stored under the channel key as a string, or the
     * "000000" default when the key is absent. Any exception also yields the default: if the app
     * has no meta-data at all, metaData is null, and the resulting NullPointerException is caught
     * here.
     */
    public static String getChanel(Context ctx) {
        String CHANNELID = "000000";
        try {
            ApplicationInfo ai = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("UMENG_CHANNEL");
            if (value != null) {
                CHANNELID = value.toString();
            }
        } catch (Exception e) {
            CHANNELID = "000000";
        }
        return CHANNELID;

    }

    /**
     * Maps a channel to a cutoff date string, parses it, and returns false only while the current
     * time is still before that instant. A ParseException is printed and leaves the result true.
     * channelStr must be non-null, because equals is called on it.
     */
    private static boolean getRuiAppSwitch(String channelStr) {
        boolean bEnable = true;
        try {
            String channelDefaultValue = "";
            if (channelStr.equals(CHANNEL_WANDOUJIA)) {
                channelDefaultValue = "2014-09-13";
            } else if (channelStr.equals(CHANNEL_YINGYONGHUI)) {
                channelDefaultValue = "2014-09-13";
            } else if (channelStr.equals(CHANNEL_ANZHI)) {
                channelDefaultValue = "2014-09-13";
            } else if (channelStr.equals(CHANNEL_ANZHUOSHICHANG)) {
                channelDefaultValue = "2014-09-13";
            }else if(channelStr.equals(CHANNEL_BAIDU)){
                channelDefaultValue = "2014-09-13";
            }else if (channelStr.equals(CHANNEL_XIAOMI)){
                channelDefaultValue = "2014-09-13";
            }else if(channelStr.equals(CHANNEL_360)){
                channelDefaultValue = "2014-09-13";
            }else if(channelStr.equals(CHANNEL_NDUO)){
                channelDefaultValue = "2014-09-14";
            }else if(channelStr.equals(CHANNEL_JIFENG)){
                channelDefaultValue = "2014-09-16";
            }else if(channelStr.equals(CHANNEL_HUWEI)){
                channelDefaultValue = "2014-09-16";
            }
            else if(channelStr.equals(CHANNEL_AMAZON)){
                channelDefaultValue = "2014-09-19";
            }
            else if(channelStr.equals(CHANNEL_WO)){
                channelDefaultValue = "2014-09-19";
            }else if(channelStr.equals(CHANNEL_THEME_HIDDEN)) {
                channelDefaultValue = "2020-01-01";
            }else if(channelStr.equals(CHANNEL_TW_FEIYUE)) {
                channelDefaultValue = "2020-01-01";
            } else {
                channelDefaultValue = "1900-01-01";
            }
            // The pattern matches the fixed strings above. The parsed Date is midnight in the
            // default time zone, so the switch flips at local midnight on the cutoff day.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date currentAppDate = new Date(System.currentTimeMillis());
            Date compareAppDate = sf.parse(channelDefaultValue);

            if (currentAppDate.getTime() < compareAppDate.getTime()) {
                bEnable = false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return bEnable;
    }


    /*
    *判断是否隐藏快捷方式
    */
    public static boolean needHideRecommends(Context context) {
        // Once the update flag is set, recommendations are never hidden, whatever the channel;
        // otherwise hiding lasts only until the channel's cutoff passes.
        if (!isUpdata(context)) {
            String channelStr = Channel.getChanel(context);
            boolean alreadyInstalled = getRuiAppSwitch(channelStr);
            if (!alreadyInstalled) {
                return true;
            }
        }
        return false;
    }

    //更新标志
    public static boolean isUpdata(Context context) {
        // Reads the "updata" boolean from the default shared preferences, which is false when it
        // was never written; nothing in this class writes it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("updata", false);
    }

}
