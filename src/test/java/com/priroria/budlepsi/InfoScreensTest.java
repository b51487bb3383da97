/*
 * Checks three screens opened from rows of the settings tab: the help pager, the contacts screen
 * and the application info screen. open taps a row, takes the intent that tap started and builds
 * the target activity from it, so the screen gets exactly the extras the app passed. The help test
 * drives the ViewPager with real touch events and reads the page whose left edge matches the
 * pager's scroll offset. The contacts test walks the call permission from refused to granted, and
 * the info test compares the shown support data with the mail the screen composes.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.activities.ApplicationInfo;
import com.priroria.framework.activities.ContactsActivity;
import com.priroria.framework.activities.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class InfoScreensTest extends AppTest {

    /** Taps a row of the settings tab and opens the screen it started. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        SettingsTest.settingsTab().findViewById(row).performClick();
        return Robolectric.buildActivity(screen, nextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the page the pager shows. */
    private static String shownPage(ViewPager pager) {
        // The pager keeps neighbour pages as children; only the one whose left edge sits at the
        // current scroll offset is on screen, e.g. with a width of 480 and item 2 shown, scrollX
        // is 960 and the child laid out at 960 is chosen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page).getText().toString();
            }
        }
        // Null when no child lines up, for example while a scroll has not settled.
        return null;
    }

    /** A finger drawn from the right edge to the left across the view. */
    private static void swipeLeft(View view) {
        // The finger goes from 90% to 10% of the width along the vertical middle in eight 20 ms
        // moves of 10% each, far and fast enough for the pager to turn one page.
        float y = view.getHeight() / 2f, w = view.getWidth();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Advancing the main looper by a second lets the scroller run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll(); // nothing draws here, and drawing is what ends the settling scroll
    }

    @Test
    public void helpShowsEachManualTextOnItsPageAndSwipesToTheNext() {
        logInDemoMember();
        HelpActivity help = open(R.id.manual, HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.pager);
        String[] manual = help.getResources().getStringArray(R.array.manual);
        // One page per entry of the manual array.
        assertEquals(manual.length, pager.getAdapter().getCount());
        for (int i = 0; i < manual.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertEquals(manual[i], shownPage(pager));
            swipeLeft(pager);
        }
        // A swipe on the last page leaves it there, as there is no page after it.
        assertEquals(manual.length - 1, pager.getCurrentItem());
    }

    @Test
    public void contactsCallTheTappedNumberAndMailTheAddress() {
        logInDemoMember();
        ContactsActivity contacts = open(R.id.contacts, ContactsActivity.class);
        // The screen asks for CALL_PHONE as soon as it opens.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(contacts).getLastRequestedPermission().requestedPermissions);
        // Marking the permission as one to explain sends the tap down the branch for a permission
        // refused before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        contacts.findViewById(R.id.contact2).performClick();
        // Refused before: no call is placed, the permission is asked for again.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        // Once granted, a tap dials that contact's number directly with ACTION_CALL.
        contacts.findViewById(R.id.contact2).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+421 900 000 002"), call.getData());
        contacts.findViewById(R.id.contact1).performClick();
        assertEquals(Uri.parse("tel:+421 900 000 001"), nextStartedActivity().getData());

        contacts.findViewById(R.id.mailcontact).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail itself is wrapped in the chooser's EXTRA_INTENT; a mailto URI carries the
        // address as its scheme-specific part.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void applicationInfoShowsTheSupportDataAndMailsIt() {
        logInDemoMember();
        // The login time is stored by hand so the screen and the mail can be compared with a fixed
        // value.
        app.getSettings().setValue("user_login_time", "2026-12-17 09:30:00");
        ApplicationInfo info = open(R.id.application, ApplicationInfo.class);
        DisplayMetrics screen = info.getResources().getDisplayMetrics();
        // The version text is the app's version value 1 followed by the platform release of the
        // run.
        String version = "1 (Android " + Build.VERSION.RELEASE + ")";
        String resolution = screen.widthPixels + "x" + screen.heightPixels;
        assertEquals(version, text(info, R.id.version));
        assertEquals(resolution, text(info, R.id.resolution));
        assertEquals("anna@example.com", text(info, R.id.user_mail));
        assertEquals("1", text(info, R.id.user_id));
        assertEquals("1", text(info, R.id.x_gym));
        // X_CLIENT_ID is compared as the constant itself, so the check holds whatever its value
        // is.
        assertEquals(ConnectionSettings.X_CLIENT_ID, text(info, R.id.x_client));
        assertEquals("2026-12-17 09:30:00", text(info, R.id.user_logged));

        info.findViewById(R.id.inner).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{ConnectionSettings.CONTACT_MAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Budlepsi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body opens with two blank lines and a rule, then a line each for version and
        // resolution, the mail followed by user id and login time in brackets, and a last line
        // with a 1 and the client id.
        assertEquals("\n\n____________\n" + version + "\n" + resolution + "\nanna@example.com [1/2026-12-17 09:30:00]\n1 "
                + ConnectionSettings.X_CLIENT_ID, mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending the mail also finishes the info screen.
        assertTrue(info.isFinishing());
    }
}
