/*
 * Two-choice settings row built from inflated children: once inflated it finds two check boxes,
 * checks the first and clears the second, and sends both boxes' changes to one listener that tells
 * them apart by comparing the sender with each field.
 */
package com.android.launcher3.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorletec.launcher.xiaohuo.R;

public class SettingRadioButton extends LinearLayout implements
		CompoundButton.OnCheckedChangeListener {
	private CheckBox ios6;
	private CheckBox ios7;

	public SettingRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		ios6 = (CheckBox) findViewById(R.id.checkBox1);
		ios7 = (CheckBox) findViewById(R.id.checkBox2);
		ios6.setChecked(true);
		ios7.setChecked(false);
		ios6.setOnCheckedChangeListener(this);
		ios7.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == ios6) {

		} else if (buttonView == ios7) {

		}
	}

}
