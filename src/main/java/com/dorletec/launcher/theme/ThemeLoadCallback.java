package com.dorletec.launcher.theme;

import java.io.File;

/**
 * Load Theme Callback
 */
public interface ThemeLoadCallback {
	/** Wait Download */
	public void loadWait(ThemeInfo info);
	/** Start Download */
	public void loadStart(ThemeInfo info);
	/** Download Cancel */
	public void loadCancel(ThemeInfo info);
	/** Download Fail */
	public void loadFail(ThemeInfo info,String msg);
	/** Download Progress */
	public void loadProgress(ThemeInfo info,int progress);
	/** Zip Loaded */
	public void loadZipFinish(ThemeInfo info,File file);
	/** Zip Uncompress Finished */
	public void finishResolveZip(ThemeInfo info,File zipLocalFile,File themeFileDir);
	/** Resolve Zip Error */
	public void resolveError(ThemeInfo info,Exception e);
	/** Load Finished, Clean Something*/
	public void loadFinish(ThemeInfo info);
}
