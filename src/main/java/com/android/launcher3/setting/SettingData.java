/*
 * Constant holder with string keys for the settings entries and int identifiers for four items; it
 * has no state or behaviour.
 */
package com.android.launcher3.setting;

public final class SettingData {
    /**
     * 标题
     */
    public static final String NAME_TITLE = "title";
    /**
     * 简介
     */
    public static final String NAME_ABOUT = "about";
    /**
     * ios图标切换
     */
    public static final String NAME_SWITCHIOS = "switchIOS";
    /**
     * 版本检测
     */
    public static final String NAME_CHECKVERSION = "checkVersion";
    /**
     * 意见反馈
     */
    public static final String NAME_FEEDBACK = "feedBack";

    /**
     * Distinct ids 0 to 3, ordered differently from the name keys above.
     */
    public static final int ITEM_SWITCHIOS = 0;
    public static final int ITEM_FEEDBACK = 1;
    public static final int ITEM_CHECKVERSION = 2;
    public static final int ITEM_ABOUT = 3;

}
