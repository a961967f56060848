/*
 * Checks the first-run guide that a fresh device shows over the Launcher. Its ViewPager has three
 * pages, each page shows its two intro texts, and the start button shows only on the last page.
 * After start is pressed the guide is gone from this launcher and from a newly built one, so the
 * dismissal outlives the activity.
 */
package com.dorletec.launcher.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherTestSupport;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    @Test
    public void firstStartShowsTheGuideOnceUntilStartIsPressed() throws Exception {
        LauncherTestSupport.freshDevice();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View guide = launcher.findViewById(R.id.guide_intelligent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View start = guide.findViewById(R.id.guide_botton);
        String[][] texts = { { launcher.getString(R.string.intro_1), launcher.getString(R.string.intro_2) },
                { launcher.getString(R.string.intro_4), launcher.getString(R.string.intro_5) },
                { launcher.getString(R.string.intro_8), launcher.getString(R.string.intro_9) } };
        java.util.Set<String> seen = new java.util.HashSet<String>();
        // setCurrentItem without a smooth scroll, followed by a looper drain, lays out the page at
        // once.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The pager also keeps neighbouring pages as children, so the texts of every child go
            // into one set. Each pair is joined with "|" and checked against the expected pairs
            // only after all pages were visited.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View shown = pager.getChildAt(i);
                seen.add(((TextView) shown.findViewById(R.id.intro_01)).getText() + "|"
                        + ((TextView) shown.findViewById(R.id.intro_02)).getText());
            }
            // The start button is VISIBLE only on page index 2 and GONE on pages 0 and 1.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
        }
        for (String[] text : texts) {
            assertTrue(seen.contains(text[0] + "|" + text[1]));
        }

        start.performClick();
        assertNull(launcher.findViewById(R.id.guide_intelligent));

        // freshDevice is not called again, so this launcher sees the state the start button left
        // and must not show the guide.
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNull(again.findViewById(R.id.guide_intelligent));
    }
}
