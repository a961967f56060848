/*
 * Robolectric tests for the settings rows created by inflating the settings title layout. Each
 * SettingItemView row shows a title and a check box, mirrors a boolean in the default
 * SharedPreferences, and for SettingManager's lock keys also reports changes to the listener
 * passed to SettingManager.setOnSettingChangedListener. inflateSettings installs a recording
 * listener before it inflates, so every callback lands in calls as text such as "screen:true", and
 * the tests compare that string with what they expect. The listener is held by SettingManager
 * across tests, so tearDown clears it after each one.
 */
package com.android.launcher3.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import com.dorletec.launcher.xiaohuo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingItemViewTest {

    /**
     * Default SharedPreferences are per package, so values written through this context are the
     * ones the inflated rows read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append with no separator, so two calls would read "screen:truemove:false"; an
     * empty string means no callback fired at all.
     */
    private final StringBuilder calls = new StringBuilder();

    @After
    public void tearDown() {
        // Without this, a later test's rows would keep reporting into a listener that holds this
        // test's calls buffer.
        SettingManager.setOnSettingChangedListener(null);
    }

    /**
     * The listener is set before inflation, so a callback fired while rows bind their stored
     * values would also be recorded; a null parent returns the layout's own root.
     */
    private View inflateSettings() {
        SettingManager.setOnSettingChangedListener(new SettingManager.SettingListener() {
            @Override public void onScreenLockChanged(boolean isLock) { calls.append("screen:" + isLock); }
            @Override public void onScreenMoveLockChanged(boolean isLock) { calls.append("move:" + isLock); }
            @Override public void onShakeShareLocked(boolean isLock) { calls.append("shake:" + isLock); }
            @Override public void onWallpaperLockChanged(boolean isLock) { calls.append("wallpaper:" + isLock); }
        });
        return LayoutInflater.from(context).inflate(R.layout.settings_title, null);
    }

    private static CheckBox checkBoxOf(View root, int rowId) {
        // Every row holds a check box under the same id, so the search starts from the row to pick
        // the right one.
        return (CheckBox) root.findViewById(rowId).findViewById(R.id.setting_item_checkbox);
    }

    @Test
    public void tickingLockLayoutStoresTheKeyAndReachesTheListener() {
        View root = inflateSettings();
        SettingItemView row = (SettingItemView) root.findViewById(R.id.setting_lock_launcher);
        assertEquals(context.getString(R.string.setting_layout_lock),
                ((TextView) row.findViewById(R.id.setting_item_title)).getText().toString());
        CheckBox box = checkBoxOf(root, R.id.setting_lock_launcher);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());

        // The box is set in code, not clicked; the row reacts to the checked change itself.
        box.setChecked(true);

        assertTrue(SettingManager.isScreenLock(context));
        assertEquals("screen:true", calls.toString());
    }

    @Test
    public void storedValueIsShownWithoutNotifying() {
        // Written before inflation, so the row reads true while binding; the empty calls string
        // then shows that binding a stored value does not notify the listener.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(SettingManager.WALLPAPER_LOCK, true).commit();
        View root = inflateSettings();
        assertTrue(checkBoxOf(root, R.id.setting_lock_wallpaper).isChecked());
        assertEquals("", calls.toString());
    }

    @Test
    public void rowKeyedOutsideSettingManagerIsStoredWithoutCallback() {
        View root = inflateSettings();
        CheckBox box = checkBoxOf(root, R.id.setting_theme);
        // The theme row hides its check box, yet checking it still stores true under
        // "setting_theme"; SettingManager's listener has no method for that key, so nothing is
        // recorded.
        assertEquals(View.GONE, box.getVisibility());

        box.setChecked(true);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("setting_theme", false));
        assertEquals("", calls.toString());
    }
}
