/*
 * Holds one theme's metadata and download state, and fills it either from a theme.xml inside an
 * unpacked theme directory or from a comma-separated preview string. loadFileTheme treats
 * downloadUrl as that directory: it reads author, time, name and description from the theme
 * element and turns each preview element into a full path under it. getLocalName picks one half of
 * a pipe-separated name by the default locale. loadState moves between the three STATE_ values as
 * the detail fragment starts downloads and receives their callbacks.
 */
package com.dorletec.launcher.theme;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class ThemeInfo implements Serializable {

	private static final long serialVersionUID = -4507770791858540674L;
	private static final String TAG = "ThemeInfo";
	public static final String THEME_XML = "theme.xml";
	public static final String TAG_THEME = "theme";
	public static final String TAG_PREVIEWS = "previews";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String AUTHOR = "author";
	public static final String TIME = "time";
	public static final String PREVIEW = "preview";
	public static final String FORAMT = "yyyy/MM/dd";
	public static final int STATE_UNLOAD = 0;// 没有下載
	public static final int STATE_LOCAL = 1;// 已有本地主题
	public static final int STATE_LOADDING = 2;// 正在下载中
	/**
	 * May hold two names joined by a pipe; getLocalName picks one of them.
	 */
	public String name;
	public String desc_zh;
	public String desc_en;
	public String packageName;
	public String author;
	public boolean isUsed;
	public String time;
	public int size;
	public int id;
	/**
	 * For an unpacked theme, loadFileTheme reads this as the theme directory rather than a web
	 * address.
	 */
	public String downloadUrl;
	/**
	 * Comma-separated preview list as it arrives. resolveThemePreviews splits it.
	 */
	public String preview;// in net work use
	/**
	 * Entries are file paths, mipmap resource names or network sources, depending on themeType and
	 * loadState.
	 */
	public List<String> previewLists;
	public int themeType; // 0:app store theme;1:local theme
	public int loadState;
	
	/**
	 * Copies every field except isUsed. previewLists is assigned by reference, so afterwards both
	 * objects share one list and a change through either shows in both.
	 */
	public void copy(ThemeInfo info) {
		name = info.name;
		desc_zh = info.desc_zh;
		desc_en = info.desc_en;
		author = info.author;
		size = info.size;
		time = info.time;
		preview = info.preview;
		previewLists =  info.previewLists;
		downloadUrl = info.downloadUrl;
		themeType = info.themeType;
		packageName = info.packageName;
		id = info.id;
		loadState = info.loadState;	
	}

	public static boolean loadFileTheme(ThemeInfo info){
		Log.e(TAG, "loadFileTheme path:" + info.downloadUrl);
		boolean ret = true;
		XmlPullParser mXml = Xml.newPullParser();
		try (FileInputStream in = new FileInputStream(info.downloadUrl + File.separator
				+ THEME_XML)) {
			mXml.setInput(in, "utf-8");
			// outerDepth is read before the first event, so it is 0; the root's end tag has depth
			// 1, so in practice the loop runs to END_DOCUMENT.
			int outerDepth = mXml.getDepth();
			int type = XmlPullParser.START_DOCUMENT;
			// Any earlier list is replaced. The capacity of 3 is only an initial size, so more
			// previews still fit.
			info.previewLists = new ArrayList<String>(3);
			while (!(type == XmlPullParser.END_TAG && mXml.getDepth() <= outerDepth)
					&& (type != XmlPullParser.END_DOCUMENT)) {
				type = mXml.next();
				if (type == XmlPullParser.START_TAG) {
					String nodeName = mXml.getName();
					// If there are several theme elements, each overwrites the fields set by the
					// one before it.
					if (TAG_THEME.equals(nodeName)) {
						info.author = mXml.getAttributeValue(null, AUTHOR);
						String time = mXml.getAttributeValue(null, TIME);
						info.time = time;
						info.name = mXml.getAttributeValue(null, NAME);
						info.desc_zh = mXml.getAttributeValue(null, DESCRIPTION);
					} else if (PREVIEW.equals(nodeName)) {
						// The element text is taken relative to the theme directory: "themes/blue"
						// plus "p1.png" gives "themes/blue/p1.png" on a '/' separator.
						info.previewLists.add(info.downloadUrl + File.separator
								+ mXml.nextText());
					}
				}
			}

		} catch (Exception e) {
			// A missing file or a parse error returns false. Fields filled before the failure keep
			// their values.
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Created on first use by createThemeData and shared by all callers after that.
	 */
	private static SimpleDateFormat DATAFORMAT;
	
	/**
	 * Returns today's date in the default locale as a four-digit year, two-digit month and
	 * two-digit day, separated by slashes.
	 */
	public static String createThemeData(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		if(DATAFORMAT == null){
			DATAFORMAT = new SimpleDateFormat(FORAMT);
		}
		return DATAFORMAT.format(cal.getTime());
	}
	
	public String getThemePreviewFileName(int num){
		// With id 7 and num 2 this gives "theme_7_preview2.png".
		return "theme_" + id + "_preview" + num + ".png";
	}
	
	/**
	 * Fills the list passed in, not this object's field. "a,b,c" gives three entries, and trailing
	 * empty pieces are dropped by split.
	 */
	public void resolveThemePreviews(List<String> previewLists){
		String[] previews = preview.split(",");
		previewLists.clear();
		int size = previews.length;
		for(int i = 0;i < size;i++){
			previewLists.add(previews[i]);
		}
	}
	
	public String getLocalName(Context context){
		String localName = name;
		if(name == null){
			localName = null;
		}else{
			// "X|Y" gives "X" under a zh locale and "Y" otherwise. A name with no pipe, or with
			// more than one, is returned whole.
			String[] name = this.name.split("\\|");
			if(name.length == 2){
				if(isChina()){
					localName = name[0];
				}else{
					localName = name[1];
				}
			}
		}
		
		return localName;
	}
	
	private static boolean isChina(){
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// This compares only the language, so every Chinese region counts, whatever its country.
		return "zh".equals(language);
	}
}
