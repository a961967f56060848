/*
 * Holds the content-provider authority string as one shared constant.
 */
package com.android.launcher3.config;

public class ProviderConfig {

	public static final String AUTHORITY = "com.dorletec.launcher.xiaohuo.settings";
}
