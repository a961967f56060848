/*
 * Keeps the workspace, dock bar and launcher in line with the lock settings held by
 * SettingManager. startListener reads the current values, applies them and then registers this
 * object, so later changes arrive through the callbacks, each of which applies the new value and
 * logs an analytics event through MobclickAgent. The dock lock always follows the screen lock.
 */
package com.android.launcher3.setting;

import android.content.Context;

import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.umeng.analytics.MobclickAgent;

public class RuiSettingListener implements SettingManager.SettingListener {
    private Launcher launcher;
    private Workspace mWorkspace;
    private Hotseat mDockBar;
    private boolean screenLock;
    private boolean screenMoveLock;
    private boolean wallpaperLock;
    private boolean isShareLocked;

    public RuiSettingListener(Launcher launcher, Workspace mWorkspace,
            Hotseat mDockBar) {
        this.launcher = launcher;
        this.mWorkspace = mWorkspace;
        this.mDockBar = mDockBar;
    }

    /**
     * Values are applied first and registration comes last, so the views hold the stored settings
     * even if no change ever fires.
     */
    public void startListener(Context context) {
        screenLock = SettingManager.isScreenLock(context);
        screenMoveLock = SettingManager.isScreenMoveLock(context);
        wallpaperLock = SettingManager.isWallpaperLock(context);
        isShareLocked = SettingManager.isShakeShareLocked(context);
        mWorkspace.setScreenLock(screenLock);
        mWorkspace.setScreenMoveLock(screenMoveLock);
        mWorkspace.setWallpaperLock(wallpaperLock);
        launcher.setShareShakeLocked(isShareLocked);
        mDockBar.setDockLock(screenLock);
        SettingManager.setOnSettingChangedListener(this);
    }

    @Override
    public void onScreenLockChanged(boolean isLocked) {
        screenLock = isLocked;
        mDockBar.setDockLock(screenLock);
        mWorkspace.setScreenLock(screenLock);
        MobclickAgent.onEvent(launcher, "menu_set_screen_lock");
    }

    @Override
    public void onScreenMoveLockChanged(boolean isMoveLocked) {
        screenMoveLock = isMoveLocked;
        mWorkspace.setScreenMoveLock(isMoveLocked);
        MobclickAgent.onEvent(launcher, "menu_set_screen_lock");
    }

    @Override
    public void onWallpaperLockChanged(boolean isWallpaperLocked) {
        wallpaperLock = isWallpaperLocked;
        mWorkspace.setWallpaperLock(wallpaperLock);
        MobclickAgent.onEvent(launcher, "menu_set_wallpaper_lock");
    }

    /**
     * Passes the value straight to the launcher; isShareLocked keeps the value read in
     * startListener.
     */
    @Override
    public void onShakeShareLocked(boolean isLocked) {
        launcher.setShareShakeLocked(isLocked);
        MobclickAgent.onEvent(launcher, "menu_set_shake");
    }
}
