/*
 * Builds one row of the settings screen. It is a RelativeLayout that reads its key, icon, title
 * and visibility flags from XML attributes, and after inflation it fills its own child layout with
 * them. The check box state is loaded from and saved to the default SharedPreferences under that
 * key. Each change is passed to SettingManager so that a registered listener hears of it. The
 * constructors read the attributes, and onFinishInflate then uses them to set up the children.
 */
package com.android.launcher3.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

/**
 * 自定义设置控件
 */
public class SettingItemView extends RelativeLayout implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Preference key for the check box. SettingManager also dispatches on this key, so a listener
     * is only told of changes when it equals one of SettingManager's constants.
     */
    private String key;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private CheckBox checkBox;
    private boolean isCheckBoxDefault;
    private ImageView imageViewIcon;
    private String title;
    private boolean checked;
    private boolean isDesVisible;
    private boolean isCheckBoxVisible;
    private Drawable iconDrawable;
    private Drawable iconGo;
    private View line;
    private boolean isLineVisible;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindAttrs(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindAttrs(attrs);
    }

    /**
     * Reads attributes by position in the RuiSetting styleable array, so each literal index must
     * match that declaration's order. Each boolean defaults to true when its attribute is absent.
     */
    private void bindAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.RuiSetting);
        key = typedArray.getString(0);
        iconDrawable = typedArray
                .getDrawable(4);
        title = typedArray.getString(5);
        isDesVisible = typedArray.getBoolean(
                1, true);
        isCheckBoxVisible = typedArray.getBoolean(
                2, true);
        isCheckBoxDefault = typedArray.getBoolean(
                3, true);
        isLineVisible = typedArray.getBoolean(
                7, true);
        // recycle hands the TypedArray back to the system, so it must not be read after this
        // point.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The row's children come from setting_item, which is inflated without a parent and added
        // to this view, so the findViewById calls below search inside it.
        View view = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.setting_item, null);
        addView(view);
        imageViewIcon = (ImageView) findViewById(R.id.setting_item_icon);
        textViewTitle = (TextView) findViewById(R.id.setting_item_title);
        textViewDescription = (TextView) findViewById(R.id.setting_item_description);
        checkBox = (CheckBox) findViewById(R.id.setting_item_checkbox);
        line = findViewById(R.id.setting_item_line);
        imageViewIcon.setImageDrawable(iconDrawable);
        textViewTitle.setText(title);
        textViewDescription.setVisibility(isDesVisible? VISIBLE : GONE);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // A key that was never saved reads as false, so a new row starts unchecked.
        boolean checked = preferences.getBoolean(key, false);
        checkBox.setChecked(checked);
        // The listener is attached only after setChecked, so restoring the saved state neither
        // writes it back nor notifies SettingManager.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setVisibility(isCheckBoxVisible ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the divider's space when it is hidden.
        line.setVisibility(isLineVisible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
        // The value is committed before SettingManager is notified, so the stored state is already
        // updated when the listener runs.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean(key, isChecked).commit();
        SettingManager.notifyOnSettingChanged(key, isChecked);
    }
}
