/*
 * Robolectric tests of the ad area of MainActivity. A banner tap shows a cover view over the
 * banner and stores tomorrow's date in dates.txt, and a fresh start reads that file back. Each
 * rewarded-ad button opens a dialog titled "Rewarded video". ad_can_click compares the stored date
 * with today.
 */
package com.elsalin.flowchart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Calendar.add rolls over month and year ends, so day(1) on a month's last day gives the next
     * month's first. The yyyy_MM_dd pattern is the form dates.txt is compared against.
     */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy_MM_dd").format(c.getTime());
    }

    @Test
    public void tappedBannerIsCoveredUntilTomorrow() throws Exception {
        MainActivity a = MainActivityTest.start();
        View banner = a.findViewById(R.id.adView), cover = a.findViewById(R.id.adProtect);
        // The cover starts GONE, but its layout params already match the laid-out banner's size,
        // so it can sit exactly over the banner once shown.
        assertTrue(banner.getHeight() >= 100);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(banner.getHeight(), cover.getLayoutParams().height);
        assertEquals(banner.getWidth(), cover.getLayoutParams().width);

        banner.performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A tap stores tomorrow, not today. The cover stays up through today, and a second started
        // activity still shows it.
        assertEquals(day(1), a.loadFile("dates.txt"));
        assertEquals(View.VISIBLE, MainActivityTest.start().findViewById(R.id.adProtect).getVisibility());
    }

    @Test
    public void rewardedAdButtonsShowTheLoadedAd() {
        for (int id : new int[]{R.id.toggleButton1002, R.id.toggleButton1003, R.id.toggleButton1004}) {
            // Each button gets a freshly started activity, so one click's dialog and ad use do not
            // carry over to the next.
            MainActivity a = MainActivityTest.start();
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            a.findViewById(id).performClick();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog before the click is compared by identity, proving the click opened
            // a new dialog.
            assertNotSame(before, shown);
            assertEquals("Rewarded video", shadowOf(shown).getTitle());
            assertTrue(shown.isShowing());
        }
    }

    @Test
    public void adCanClickOnceTheStoredDayHasBegun() throws Exception {
        MainActivity a = MainActivityTest.start();
        // Clicking is allowed at start and when the stored day is today, but refused while the
        // stored day is still ahead.
        assertTrue(a.ad_can_click());
        a.saveFile("dates.txt", day(0));
        assertTrue(a.ad_can_click());
        a.saveFile("dates.txt", day(1));
        assertFalse(a.ad_can_click());
    }
}
