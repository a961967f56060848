/*
 * Hosts the settings in one container. A title fragment holds the list of rows, and a detail
 * fragment replaces it when a row opens one.
 */
package com.android.launcher3.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorletec.launcher.xiaohuo.R;

/**
 * The settings screen: the list of rows, and the detail page a row opens.
 */
public class SettingsActivity extends FragmentActivity {
    private static final String TAG_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        SettingsTitleFragment title = (SettingsTitleFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_TITLE);
        // After a recreation the fragment manager has already restored the title fragment under
        // its tag, so a new one is added only on a first start. Either way the fragment gets this
        // activity again, because that link is not saved.
        if (title == null) {
            title = new SettingsTitleFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settingContainer, title, TAG_TITLE).commit();
        }
        title.setSettingActivity(this);
    }

    /** Shows the detail page over the list; back returns to the list. */
    public void showDetailFragment(SettingDetailFragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingContainer, fragment, tag)
                .addToBackStack(tag).commit();
    }
}
