/*
 * Tests the splash screen's timing and what comes after it: nothing starts within 650 ms, but
 * after 750 ms the tab layout has been started. Built from that intent, the layout shows four tabs
 * with tab 1 on TrainingsActivity, and with no member logged in it then starts the login screen.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.SplashActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.activities.TrainingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTabsOnTrainingsAndSendsVisitorToLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        assertNull(nextStartedActivity());
        // The extra 100 ms brings the total to 750 ms, so the splash delay lies between the two
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent tabs = nextStartedActivity();
        assertEquals(TabLayout.class.getName(), tabs.getComponent().getClassName());

        TabLayout tabLayout = Robolectric.buildActivity(TabLayout.class, tabs).setup().get();
        TabHost host = tabLayout.getTabHost();
        assertEquals(4, host.getTabWidget().getTabCount());
        assertEquals(1, host.getCurrentTab());
        assertTrue(tabLayout.getLocalActivityManager().getCurrentActivity() instanceof TrainingsActivity);

        // Read after the tabs were built, this is the login screen they start for a visitor.
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
