/*
 * Starts the launcher on a wiped device and advances the main looper in timed slices so that
 * loading can finish. If the first-start guide appears, it is clicked through. The window's decor
 * view is then rendered into a bitmap and saved as a PNG. Finally it prints each workspace page
 * and the hotseat, one line per child, using the child's CellLayout.LayoutParams for position and
 * span and its ItemInfo tag for the title.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher in Robolectric, lets it settle, writes a screenshot of its window
 * to target/launcher.png and prints each screen's items. Not part of the test suite; README says
 * how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        LauncherTestSupport.freshDevice();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Each of the 20 rounds advances 250 ms of looper time, so posted delayed messages run,
        // and then sleeps 100 ms of real time, so background threads can post their results before
        // the next idle. That adds up to 5000 ms of looper time and 2000 ms of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(100);
        }
        View guideStart = launcher.findViewById(com.dorletec.launcher.xiaohuo.R.id.guide_botton);
        if (guideStart != null) {
            // The first start's guide: pressed through as a person would.
            guideStart.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup() must already have measured
        // the window; a width or height of zero would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // The window shows the wallpaper through, which Robolectric doesn't draw: a plain colour
        // stands for it.
        canvas.drawColor(0xFF37474F);
        // Drawing after the fill puts the views on top of the background colour.
        root.draw(canvas);
        // The path is relative to the working directory, so the target directory must already
        // exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Workspace workspace = (Workspace) launcher.findViewById(com.dorletec.launcher.xiaohuo.R.id.workspace);
        for (int page = 0; page < workspace.getPageCount(); page++) {
            System.out.println("Screen " + page + ":");
            print(workspace.getScreen(page));
        }
        System.out.println("Hotseat:");
        print(((Hotseat) launcher.findViewById(com.dorletec.launcher.xiaohuo.R.id.hotseat)).getLayout());
        System.out.println("Screenshot: target/launcher.png");
    }

    /**
     * Every child must carry CellLayout.LayoutParams and an ItemInfo tag; a child with no tag
     * throws at info.title. A null title falls back to the view's class name.
     */
    private static void print(CellLayout layout) {
        ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            ItemInfo info = (ItemInfo) v.getTag();
            String what = info.title != null ? String.valueOf(info.title) : v.getClass().getSimpleName();
            System.out.println("  cell " + lp.cellX + "," + lp.cellY + "  span " + lp.cellHSpan + "x"
                    + lp.cellVSpan + "  " + what);
        }
    }
}
