/*
 * Callbacks for download events, each keyed by a string that DownloadListener fills with the
 * download URL; the position is the long value passed to progress.
 */
package com.calvafen.launcher.common.download;

public interface DownloadObserver {

	/**
	 * call back when start to download
	 */
	void onLoadStart(String downloadKey);

	/**
	 * call back when progress
	 * 
	 * @param val
	 *            download position
	 */
	void onLoadPosition(String downloadKey, long val);

	/**
	 * call back when finish to download
	 */
	void onLoadEnd(String downloadKey);

	/**
	 * call back when error occur
	 */
	public void onLoadError(String downloadKey);

	/**
	 * call back when download cancel
	 */
	public void onLoadCancel(String downloadKey);

}
