/*
 * Holds the preference keys for the lock and shake settings and static getters that read them from
 * the default SharedPreferences, returning false when a key was never saved. It also keeps a
 * single static listener that notifyOnSettingChanged calls with the new value. SettingItemView
 * writes these preferences and calls notifyOnSettingChanged, so each key constant must match the
 * key attribute of its row.
 */
package com.android.launcher3.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 设置管理类
 */
public class SettingManager {

    public static final String SCREEN_LOCK = "key_lock_launcher";
    public static final String SCREEN_MOVE_LOCK = "screen_move_lock";
    public static final String WALLPAPER_LOCK = "key_lock_wallpaper";
    public static final String SHAKE_SHARE = "key_sharke";

    public static boolean isShakeShareLocked(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(SHAKE_SHARE, false);
    }
    
    public static boolean isScreenLock(Context context){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(SCREEN_LOCK, false);
    }
    
    public static boolean isWallpaperLock(Context context){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(WALLPAPER_LOCK, false);
    }
    
    public static boolean isScreenMoveLock(Context context){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(SCREEN_MOVE_LOCK, false);
    }

    /**
     * Each method matches one key constant, and notifyOnSettingChanged calls just the one whose
     * key matches.
     */
    public static interface SettingListener {
        public abstract void onScreenLockChanged(boolean isLock);

        public abstract void onScreenMoveLockChanged(boolean isLock);

        public abstract void onShakeShareLocked(boolean isLock);

        public abstract void onWallpaperLockChanged(boolean isLock);
    }
    
    /**
     * Only one listener is kept. A later setOnSettingChangedListener call replaces the earlier
     * one, and passing null stops notifications.
     */
    private static SettingListener listener;
    
    public static void setOnSettingChangedListener(SettingListener l) {
        listener = l;
    }

    /**
     * Keys other than the four constants are ignored, as is any call made while no listener is
     * set. For example, notifyOnSettingChanged(WALLPAPER_LOCK, true) calls only
     * onWallpaperLockChanged(true).
     */
    public static void notifyOnSettingChanged(String key, boolean isChecked) {
        if(SCREEN_LOCK.equals(key)) {
            if(listener != null)
                listener.onScreenLockChanged(isChecked);
        }else if(SCREEN_MOVE_LOCK.equals(key)) {
            if(listener != null) {
                listener.onScreenMoveLockChanged(isChecked);
            }
        }else if(WALLPAPER_LOCK.equals(key)) {
            if(listener != null) {
                listener.onWallpaperLockChanged(isChecked);
            }
        }else if(SHAKE_SHARE.equals(key)) {
            if(listener != null) {
                listener.onShakeShareLocked(isChecked);
            }
        }
    }
}
