package com.android.launcher3.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorletec.launcher.xiaohuo.R;

/**
 * Two check boxes where the first starts checked and the second unchecked; this view listens to
 * both.
 */
public class SettingRadioButton extends LinearLayout implements
		CompoundButton.OnCheckedChangeListener {
	private CheckBox IOS6;
	private CheckBox IOS7;

	public SettingRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child views exist only after inflation finishes, so the lookups and the initial state are
	 * set here rather than in the constructor.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		IOS6 = (CheckBox) findViewById(R.id.checkBox1);
		IOS7 = (CheckBox) findViewById(R.id.checkBox2);
		IOS6.setChecked(true);
		IOS7.setChecked(false);
		IOS6.setOnCheckedChangeListener(this);
		IOS7.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == IOS6) {

		} else if (buttonView == IOS7) {

		}
	}

}
