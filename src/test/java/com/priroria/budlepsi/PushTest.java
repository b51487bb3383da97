/*
 * Tests the app's push messaging under Robolectric: registering with the messaging service when a
 * member logs in and unregistering when they log out, keeping or replacing a stored token, and the
 * notifications posted for incoming messages along with the screens they open. `listen` must run
 * before any registration is handled, because `broadcasts` only fills once its receiver exists and
 * the tests read entries by position. `register` consumes the next service the app started, so a
 * test must first do whatever starts the registration. `push` feeds a message to the listener
 * service and returns the posted notification, and the tab and splash tests follow its content
 * intent.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.SplashActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.activities.TrainingDetailActivity;
import com.priroria.framework.gcm.MyGcmListenerService;
import com.priroria.framework.gcm.RegistrationIntentService;
import com.priroria.framework.helpers.GoogleServices;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTest {

    /**
     * Holds broadcasts in arrival order, so entry 0 is the first registration result after listen
     * and entry 1 the second.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /**
     * Tests compare this with the token the service stored, and after log-out expect a different
     * one, so the value is read fresh from InstanceID on each call.
     */
    private String pushToken() throws Exception {
        return InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    /**
     * The receiver is never unregistered, so calling this twice in one test would record each
     * broadcast twice and shift the indexes the tests read.
     */
    private void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("REGISTRATION_COMPLETE"));
    }

    /** Runs the registration the app started, as the system would, and returns the default preferences. */
    private SharedPreferences register(boolean expected) {
        // Takes the service off the shadow's queue; if the app started none this returns null and
        // the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing "register" extra fails
        // the assertion either way.
        assertEquals(expected, intent.getBooleanExtra("register", !expected));
        // Robolectric does not run started services by itself, so the intent is handed to a built
        // service whose handleIntent runs the work synchronously on this thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Intent splash(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // StartTest shows nothing is started after 650 ms but something is after 750 ms, so 700 ms
        // of simulated time lands past the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return nextStartedActivity();
    }

    /**
     * Logs in through the form and checks what registration stores and broadcasts, then logs out
     * from the settings tab while a local HTTP server records the request headers, then checks
     * that unregistration clears everything.
     */
    @Test
    public void registersOnLogInSendsTokenAndUnregistersOnLogOut() throws Exception {
        listen();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("anna123");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishing is the point by which the registration service should have
        // been started, which register then consumes.
        waitFor(login::isFinishing);

        SharedPreferences prefs = register(true);
        String token = pushToken();
        // The service keeps the token in the default preferences, and it must match the one
        // InstanceID currently gives.
        assertEquals(token, prefs.getString("", null));
        assertTrue(prefs.getBoolean("REG_SUCCESS", false));
        assertTrue(broadcasts.get(0).getBooleanExtra("register", false));

        logInDemoMember(); // a gym chosen, as GymsActivity does after the first log-in
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class).setup().get();
        // Index 3 is the settings tab, the same one SettingsTest opens, whose activity holds the
        // logout row.
        tabs.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // API URL.
        HttpServer spy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<Headers> seen = new ArrayList<>();
        spy.createContext("/", ex -> {
            seen.add(ex.getRequestHeaders());
            // The declared length of 2 matches the two bytes of "{}" written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        spy.start();
        // Points the app's v1 requests at the recording server, so the log-out request lands in
        // seen.
        ConnectionSettings.API_URL_V1 = "http://localhost:" + spy.getAddress().getPort() + "/v1";
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.logout).performClick();
        // Log-out is complete once the stored user token is empty; the server is stopped only
        // after this so the request has been recorded.
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        spy.stop(0);
        assertEquals(token, seen.get(0).getFirst(ConnectionSettings.X_DEVICE_TOKEN_HEADER));
        // The device id header must match what the app keeps in its "device_id" preferences file.
        assertEquals(app.getSharedPreferences("device_id", 0).getString("device_id", null),
                seen.get(0).getFirst(ConnectionSettings.X_DEVICE_UUID_HEADER));

        // Log-out must start the same service again, this time with register false.
        prefs = register(false);
        // Unregistering removes both the stored token and the REG_SUCCESS flag, leaving the
        // default preferences empty.
        assertTrue(prefs.getAll().isEmpty());
        // After unregistering, InstanceID no longer gives the old token.
        assertNotEquals(token, pushToken());
        assertFalse(broadcasts.get(1).getBooleanExtra("register", true));
    }

    /**
     * A plain registration keeps a token that is already stored; only a "tokenRefreshed" extra
     * makes the service fetch and store the current one, and the broadcast prefix says which case
     * happened.
     */
    @Test
    public void registrationKeepsStoredTokenUnlessRefreshed() throws Exception {
        listen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // apply updates the in-memory preferences at once, so the service sees "old" even though
        // the disk write is asynchronous.
        prefs.edit().putString("", "old").apply();
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra("register", true);
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        assertEquals("old", prefs.getString("", null));
        // Reuses the same intent, so register stays true and only the refresh flag is added.
        intent.putExtra("tokenRefreshed", true);
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        assertEquals(pushToken(), prefs.getString("", null));
        assertEquals("Old Token:\n", broadcasts.get(0).getStringExtra("prefix"));
        assertEquals("Fresh Token:\n", broadcasts.get(1).getStringExtra("prefix"));
    }

    /** Delivers a push to the running app and returns the notification it posts. */
    private Notification push(int id, String trainingId, String action) {
        // Builds the extras the listener service reads: a "notification" bundle with title and
        // body, the id as a string, the training id and the click action, either of which may be
        // null.
        Bundle notification = new Bundle();
        notification.putString("title", "Gym " + id);
        notification.putString("body", "Text " + id);
        Intent message = new Intent().putExtra("notification", notification).putExtra("id", "" + id)
                .putExtra("training_id", trainingId).putExtra("click_action", action);
        // Delivers the message through onStartCommand with flags 0 and start id 1, as the system
        // would start the service.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the numeric id, so the service must post under the same
        // number it received as the "id" string.
        Notification posted = shadowOf(manager).getNotification(id);
        assertEquals("Gym " + id, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text " + id, posted.extras.getString(Notification.EXTRA_TEXT));
        return posted;
    }

    @Test
    public void messagePostsNotificationOpeningTabs() throws Exception {
        // two training pushes without a click action: each carries its own training and opens tab 1
        ActivityController<TabLayout> running = null;
        for (int i = 0; i < 2; i++) {
            // For i = 0 this pushes id 22 with training "3", for i = 1 id 23 with training "2";
            // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
            Intent open = shadowOf(push(22 + i, "" + (3 - i), null).contentIntent).getSavedIntent();
            assertEquals("" + (3 - i), open.getStringExtra("notification_training_id"));
            assertEquals("" + (22 + i), open.getStringExtra("notification_id"));
            assertEquals(TabLayout.class.getName(),
                    app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            // running ends up holding the tabs opened by the second push, and the card taps below
            // reuse that activity.
            running = Robolectric.buildActivity(TabLayout.class, open).setup();
            // A training push without a click action opens tab 1.
            assertEquals(1, running.get().getTabHost().getCurrentTab());
        }
        // two card.change pushes, then each tapped in turn while the tabs show tab 1
        Notification[] cards = {push(31, null, "card.change"), push(32, null, "card.change")};
        for (Notification card : cards) {
            // Sending the PendingIntent is recorded by Robolectric as a started activity, which
            // the next line reads.
            card.contentIntent.send();
            Intent tapped = nextStartedActivity();
            assertEquals(TabLayout.class.getName(),
                    app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
            running.pause().newIntent(tapped).resume(); // as Android hands a new intent to a resumed activity
            // A card.change tap switches to tab 0; resetting to tab 1 afterwards makes the second
            // card prove the switch again.
            assertEquals(0, running.get().getTabHost().getCurrentTab());
            running.get().getTabHost().setCurrentTab(1);
        }
    }

    /**
     * With a member logged in, a splash intent naming a training opens its detail screen and Back
     * from there goes to the tabs on tab 1, while a card.change click action opens the tabs on tab
     * 0.
     */
    @Test
    public void splashOpensNotifiedTrainingOrCards() {
        logInDemoMember();
        Intent detail = splash(new Intent().putExtra("training_id", "3").putExtra("id", "7"));
        assertEquals(TrainingDetailActivity.class.getName(), detail.getComponent().getClassName());
        TrainingDetailActivity activity = Robolectric.buildActivity(TrainingDetailActivity.class, detail).setup().get();
        TextView title = activity.findViewById(R.id.title);
        // Waits until the detail screen has loaded its training and shows its title.
        waitFor(() -> title.getText().toString().equals("CrossFit WOD"));
        // Drains activities started while the detail loaded, so the next one read comes from
        // onBackPressed.
        while (nextStartedActivity() != null) { }
        activity.onBackPressed();
        Intent back = nextStartedActivity();
        assertEquals(TabLayout.class.getName(), back.getComponent().getClassName());
        // The default of -1 makes a missing "active_tab" extra fail.
        assertEquals(1, back.getIntExtra("active_tab", -1));

        Intent tabs = splash(new Intent().putExtra("click_action", "card.change"));
        assertEquals(0, Robolectric.buildActivity(TabLayout.class, tabs).setup().get().getTabHost().getCurrentTab());
    }

    /**
     * A registration id is stored together with the app version, so bumping the version makes
     * getRegistrationId return an empty string.
     */
    @Test
    public void registrationIdIsKeptForOneAppVersion() {
        // checkPlayServices must report available under Robolectric before the store calls are
        // meaningful.
        assertTrue(GoogleServices.checkPlayServices(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        GoogleServices.storeRegistrationId(app, "reg-1");
        assertEquals("reg-1", GoogleServices.getRegistrationId(app));
        // Changes the version code in place in the shadow package manager, as an app update would.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertEquals("", GoogleServices.getRegistrationId(app));
    }
}
