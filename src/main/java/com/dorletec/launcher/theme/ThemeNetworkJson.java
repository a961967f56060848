/*
 * Gson model for the online theme list reply; ThemeModel reads xhthemes.
 */
package com.dorletec.launcher.theme;

/**
 * 联网获取主题列表的JSON结构
 */
public class ThemeNetworkJson {
	public ThemeInfo xhthemes[];
	public ThemeMessage  message;
}
