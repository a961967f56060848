/*
 * Robolectric tests for the tiles on the launcher's first page. The cleaner tile kills running
 * packages that are not on its white list and toasts the memory freed. Starting the cleaner state
 * service updates the tile's percent text and progress bar. The share tile opens a chooser with a
 * share_info line in either locale, and the recommend tile opens the store. A shadow
 * ActivityManager records killed packages and can swap in new memory info on each kill, which sets
 * the amount of memory the cleaner sees as freed.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.find;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.launcher3.widget.cleaner.CleanerShortcut;
import com.android.launcher3.widget.cleaner.CleanerStateService;
import com.android.launcher3.widget.cleaner.CleanerUtilise;
import com.dorletec.appstore.AppStoreLauncher;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow replaces ActivityManager for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesTest.RecordingActivityManager.class)
public class TilesTest {

    /** Keeps every package whose background processes were killed; a kill frees memory. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * The list is synchronized, so adds from any thread and reads by the test go through one
         * lock.
         */
        public static final List<String> killed = Collections.synchronizedList(new ArrayList<String>());
        /**
         * When null, kills record the package but leave the memory info unchanged.
         */
        static ActivityManager.MemoryInfo afterKill;

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            if (afterKill != null) {
                // Every kill sets the same info, so after any number of kills the available memory
                // is afterKill.
                setMemoryInfo(afterKill);
            }
        }
    }

    private ActivityManager activityManager;

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.freshDevice();
        RecordingActivityManager.killed.clear();
        RecordingActivityManager.afterKill = null;
        activityManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }


    private static ActivityManager.MemoryInfo memory(double fractionOfTotal) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The total is multiplied by the fraction, truncated to a whole number, and then
        // multiplied by 1024 * 1024, treating obtainTotalMemory as megabytes because availMem is
        // in bytes. A total of 2000 at 0.7 gives 1400 * 1048576.
        info.availMem = (long) (CleanerUtilise.obtainTotalMemory() * fractionOfTotal) * 1024 * 1024;
        return info;
    }

    private void setAvailableMemory(double fractionOfTotal) {
        shadowOf(activityManager).setMemoryInfo(memory(fractionOfTotal));
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName) {
        // The pid is 1. pkgList is filled so the cleaner sees the package name.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(packageName, 1, null);
        p.pkgList = new String[] { packageName };
        return p;
    }

    @Test
    public void cleanerKillsWhatRunsOffTheWhiteListAndToastsTheMemoryFreed() throws Exception {
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        installApp("com.example.maps/com.example.maps.Main", "Maps", false);
        installApp("com.example.chess/com.example.chess.Main", "Chess", false);
        // Notes and maps are running; chess is installed but not running. With maps on the white
        // list, only notes may be killed.
        shadowOf(activityManager).setProcesses(Arrays.asList(process("com.example.notes"),
                process("com.example.maps")));
        CleanerUtilise.setWriteCleanerPackageName(context(),
                new ArrayList<String>(Collections.singletonList("com.example.maps")));
        // Memory is 70% available before the kill and 90% after it.
        setAvailableMemory(0.7);
        RecordingActivityManager.afterKill = memory(0.9);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        CleanerShortcut cleaner = find(launcher, CleanerShortcut.class);

        cleaner.performClick();
        assertEquals(Collections.singletonList("com.example.notes"), RecordingActivityManager.killed);
        // The freed amount is computed as whole megabytes after minus whole megabytes before; with
        // a total of 2000 that is 1800 - 1400 = 400, shown as " 400M".
        int freed = (int) (memory(0.9).availMem / (1024 * 1024)) - (int) (memory(0.7).availMem / (1024 * 1024));
        // The toast arrives after background work, so the test waits for it with idles before
        // reading its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context().getString(R.string.taskCleaner_saveMemory) + " " + freed + "M",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usageBroadcastUpdatesTheCleanerTile() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        CleanerShortcut cleaner = find(launcher, CleanerShortcut.class);
        setAvailableMemory(0.5);
        // The expected percentage is computed from the memory set just above, before the service
        // runs.
        int percent = (int) ((CleanerUtilise.obtainTotalMemory() - CleanerUtilise.obtainAvailMemory(context()))
                / CleanerUtilise.obtainTotalMemory() * 100);

        // create followed by startCommand(0, 1) runs the service's start path once, with flags 0
        // and start id 1.
        Robolectric.buildService(CleanerStateService.class).create().startCommand(0, 1);
        // waitFor returns quietly on timeout, so the assertion after it is what reports a tile
        // that never updated.
        waitFor(() -> cleaner.mTextView.getText().toString().equals(percent + "%"));
        assertEquals(percent + "%", cleaner.mTextView.getText().toString());
        assertEquals(percent, cleaner.mProgressBar.getProgress());
    }

    @Test
    public void shareTileOffersAShareInfoLine() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        find(launcher, RuiShareView.class).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(Arrays.asList(context().getResources().getStringArray(R.array.share_info))
                .contains(share.getStringExtra(Intent.EXTRA_TEXT)));

        // The China locale is set only for the click and restored in finally, so later code and
        // tests keep the default locale; the chooser must still carry a share_info line.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            find(launcher, RuiShareView.class).performClick();
        } finally {
            Locale.setDefault(before);
        }
        Intent social = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, social.getAction());
        assertTrue(Arrays.asList(context().getResources().getStringArray(R.array.share_info))
                .contains(((Intent) social.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void recommendTileOpensTheStore() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Only the component's class name is checked against AppStoreLauncher.
        find(launcher, RuiRecommendView.class).performClick();
        assertEquals(AppStoreLauncher.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
