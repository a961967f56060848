/*
 * Shows a theme's author, size, date and description as four labelled lines, with each label in
 * magenta. setInfo builds the whole text, then colors each label at the position where it is found
 * in that text. It depends on onFinishInflate having looked up the theme_content view first.
 */
package com.dorletec.launcher.theme;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

/**
 * Theme Detail Info(Author,Desc,size,date)
 */
public class ThemeInfoTextLayout extends RelativeLayout {
	/** Text View */
	private TextView content;
	public ThemeInfoTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ThemeInfoTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThemeInfoTextLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setInfo writes into this view, so it must not run before inflation finishes.
		content = (TextView) this.findViewById(R.id.theme_content);
	}

	/** 
	 * Show Theme Info 
	 * @param info Theme Data
	 */
	public void setInfo(ThemeInfo info){
		StringBuilder sb = new StringBuilder();
		Context context = getContext();
		String themeAuthor = context.getString(R.string.theme_author);
		sb.append(themeAuthor);
		sb.append(info.author);
		sb.append("\n");
		String themeSize = context.getString(R.string.theme_size);
		sb.append(themeSize);
		// The size is appended as a bare int, with no unit.
		sb.append(info.size);
		sb.append("\n");
		String themeDate = context.getString(R.string.theme_date);
		sb.append(themeDate);
		sb.append(info.time);
		sb.append("\n");
		String themeDescription = context.getString(R.string.theme_description);
		sb.append(themeDescription);
		// The Chinese description is used whatever the locale. A null field shows as the text
		// "null", as StringBuilder.append does.
		sb.append(info.desc_zh);
		
		String themeInfo = sb.toString();
		SpannableString ss = new SpannableString(sb.toString());
		// The author label always starts at 0 because it is appended first.
		ss.setSpan(new ForegroundColorSpan(Color.MAGENTA),0,themeAuthor.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// indexOf finds the first match. If the author text contains the size label, the color
		// lands inside the author line instead.
		int sizeStartIndex = themeInfo.indexOf(themeSize);
		ss.setSpan(new ForegroundColorSpan(Color.MAGENTA),sizeStartIndex,sizeStartIndex + themeSize.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int dateStartIndex = themeInfo.indexOf(themeDate);
		ss.setSpan(new ForegroundColorSpan(Color.MAGENTA),dateStartIndex,dateStartIndex + themeDate.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int descStartIndex = themeInfo.indexOf(themeDescription);
		ss.setSpan(new ForegroundColorSpan(Color.MAGENTA),descStartIndex,descStartIndex + themeDescription.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(ss);
    	// line space
    	content.setLineSpacing(3.0f,1.2f);
    	content.setTextSize(20.0f);
	}
}
