/*
 * Robolectric tests that drive the launcher activity through its folders. They cover opening a
 * folder and launching an app from it, renaming a folder across a reload, the Android folder mode,
 * and the recent-installs folder with its clear action and confirm dialog. Each test starts on a
 * fresh device with Calculator and Settings installed, builds a Launcher, clicks a folder icon,
 * and reads the titles shown in the open folder's grid. Animations are brought to their end by
 * advancing the paused main looper and drawing the folder once.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.find;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.launcher3.widget.recentInstallApp.RecentAppsShortcut;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    private ComponentName calculator;

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.freshDevice();
        // Background work of AsyncTasks runs at once on the calling thread, so workspace loading
        // doesn't wait on a real executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Calculator and Settings are the two apps the tests expect in the common folder, in that
        // order.
        calculator = installApp("com.android.calculator2/com.android.calculator2.Calculator", "Calculator", true);
        installApp("com.android.settings/com.android.settings.Settings", "Settings", true);
    }

    private static Launcher start() {
        // setup() drives create, start and resume, so the workspace is bound before a test looks
        // for icons.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }


    /** Runs the folder's animation to its end. */
    private static void settle(RuiFolder folder) {
        // Under the paused looper, posted work and animation steps run only as fake time advances;
        // 600 ms lets the pending ones play out before the folder is drawn once offscreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        folder.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    private static List<String> titles(View content) {
        // Titles are read in the child order of the folder's CellLayout, so the asserted lists
        // check order as well as content.
        CellLayout grid = (CellLayout) content.findViewById(R.id.folder_content);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getShortcutsAndWidgets().getChildCount(); i++) {
            titles.add(((BubbleTextView) grid.getShortcutsAndWidgets().getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void commonFolderOpensAndLaunchesTheTappedApp() {
        Launcher launcher = start();
        IosFolderIcon icon = find(launcher, IosFolderIcon.class);
        icon.performClick();
        RuiFolder folder = launcher.getIosFolder();
        assertTrue(folder.isFolderOpen());
        View content = folder.getContentView();
        assertEquals(Arrays.asList("Calculator", "Settings"), titles(content));

        ((CellLayout) content.findViewById(R.id.folder_content)).getShortcutsAndWidgets().getChildAt(0).performClick();
        assertEquals(calculator, shadowOf(launcher).getNextStartedActivity().getComponent());

        settle(folder);
        // Settling before and after the back press lets the open and close animations finish, so
        // the checks below see the closed state.
        launcher.onBackPressed();
        settle(folder);
        assertTrue(!folder.isFolderOpen());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.iosfolder_back).getVisibility());
        assertEquals(View.VISIBLE, icon.mFolderName.getVisibility());
    }

    @Test
    public void renamedFolderKeepsItsNameAfterAReload() {
        Launcher launcher = start();
        IosFolderIcon icon = find(launcher, IosFolderIcon.class);
        icon.performClick();
        RuiFolder folder = launcher.getIosFolder();
        settle(folder);
        ((EditText) folder.getContentView().findViewById(R.id.folder_name)).setText("Office");
        launcher.onBackPressed();
        settle(folder);
        assertEquals("Office", icon.mFolderName.getText().toString());

        // A second activity loads from the stored data, so the name must have been saved and not
        // only shown.
        Launcher again = start();
        assertEquals("Office", find(again, IosFolderIcon.class).mFolderName.getText().toString());
    }

    @Test
    public void androidModeShowsAFolderIconThatOpensTheSameWay() {
        // Storing ANDROID under the folder-mode key before start gives plain FolderIcon views;
        // commit writes synchronously, so the launcher reads the value straight away.
        context().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), 0).edit()
                .putString(LauncherPreferenceSettings.KEY_FOLDER_MODE, "ANDROID").commit();
        Launcher launcher = start();
        assertNull(find(launcher, IosFolderIcon.class));
        find(launcher, FolderIcon.class).performClick();
        // Even in this mode the contents appear in the panel returned by getIosFolder.
        assertEquals(Arrays.asList("Calculator", "Settings"), titles(launcher.getIosFolder().getContentView()));
    }

    private static View openRecent(Launcher launcher) throws InterruptedException {
        RecentAppsShortcut recent = find(launcher, RecentAppsShortcut.class);
        // Idling the main looper first lets posted work run before the click opens the panel.
        shadowOf(Looper.getMainLooper()).idle();
        recent.performClick();
        return launcher.getIosFolder().getContentView();
    }

    @Test
    public void recentFolderListsNewestAppsAndStaysEmptyAfterAClearUntilAnInstall() throws Exception {
        // Three apps installed after setUp give the recent list entries to order.
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        installApp("com.example.maps/com.example.maps.Main", "Maps", false);
        installApp("com.tencent.mobileqq/com.tencent.mobileqq.activity.SplashActivity", "QQ", false);
        Launcher launcher = start();
        View content = openRecent(launcher);
        // The launcher itself is the newest install here.
        assertEquals(Arrays.asList("Launcher", "QQ", "Maps", "Notes"), titles(content));

        // Clearing asks first; pressing the positive button confirms, and idling runs the work it
        // posts.
        content.findViewById(R.id.clean_record).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), titles(content));
        // The open panel shrinks to its title.
        assertEquals((int) context().getResources().getDimension(R.dimen.recent_install_titleHeight),
                content.getLayoutParams().height);

        // A fresh activity sees the same empty list, so the clear outlasts the activity.
        Launcher again = start();
        assertEquals(new ArrayList<String>(), titles(openRecent(again)));
        settle(again.getIosFolder());
        again.onBackPressed();
        settle(again.getIosFolder());

        // The package file's time is pushed a minute past now, so Chess counts as installed after
        // the clear.
        ComponentName later = installApp("com.example.chess/com.example.chess.Main", "Chess", false);
        new File(context().getPackageManager().getApplicationInfo(later.getPackageName(), 0).publicSourceDir)
                .setLastModified(System.currentTimeMillis() + 60000);
        // The package-added broadcast tells the launcher of the install; only apps newer than the
        // clear are listed, so just Chess appears.
        again.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + later.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Chess"), titles(openRecent(again)));
    }

    @Test
    public void withDontAskAgainTickedClearAsksNothing() throws Exception {
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        Launcher launcher = start();
        View content = openRecent(launcher);
        content.findViewById(R.id.clean_record).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Launcher", "Notes"), titles(content));

        // Resetting makes a null latest dialog prove that the second click showed no dialog at
        // all.
        ShadowAlertDialog.reset();
        content.findViewById(R.id.clean_record).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the choice remembered, the second click clears the list without asking.
        assertEquals(new ArrayList<String>(), titles(content));
    }
}
