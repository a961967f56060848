/*
 * Carries page number, error code and message, and whether more themes exist.
 */
package com.dorletec.launcher.theme;

public class ThemeMessage {
	
	public int pageNum;
	/** 错误编码 */
	public String errorCode;
	/** 错误信息 */
	public String message;
	/** 是否有更多主题推荐 */
	public boolean isMore;
}
