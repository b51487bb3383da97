/*
 * Runs the account flows end to end under Robolectric against the API server held in api: password
 * and Facebook login, registration with gym choice, the version checks and logout. Each step
 * builds the next screen from the intent the previous one started, acts on its views, then waits
 * with waitFor until the reply shows up in the app's settings, a dialog or a toast. Started
 * activities and services are popped one at a time, so each check consumes the intent it looks at
 * and the order of the checks matters.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.activities.GymsActivity;
import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.RegisterActivity;
import com.priroria.framework.activities.SettingsActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.activities.WebActivity;
import com.priroria.framework.gcm.RegistrationIntentService;
import com.priroria.framework.helpers.Hash;
import com.priroria.framework.helpers.settings.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import apiserver.ApiServer;

public class AccountTest extends TrainingsAppTest {

    /**
     * With nobody logged in, setting up the tabs must start LoginActivity; the login screen is
     * then built from that very intent, so any extras it carries reach it.
     */
    private LoginActivity openLogin() {
        Robolectric.buildActivity(TabLayout.class).setup();
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    /**
     * setText fires the field's text listeners as typing would, which is how the login button
     * becomes enabled in the first test.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The dialog on screen that says the text, or null. */
    private AlertDialog shown(int text) {
        // Only AlertDialogs still on screen count, matched by message against the resource text;
        // the first match wins, and null means none, which is what waitFor polls on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && app.getString(text).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * The dialog must be on screen, because shown returns null otherwise; idling the main looper
     * lets the click's dismissal run before the closing check.
     */
    private void clickOk(int text) {
        shown(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(text));
    }

    /**
     * Pops the next started activity, so each call checks the following start.
     */
    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private void assertRegistration(boolean register) {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // The default is the opposite of the expected value, so an intent without the extra fails
        // the check.
        assertEquals(register, service.getBooleanExtra("register", !register));
    }

    @Test
    public void memberLogsInWithPasswordAndIsSentToChooseGym() {
        LoginActivity login = openLogin();
        Settings settings = app.getSettings();
        // Waits until the settings the app fetches from the server at startup are stored before
        // logging in.
        waitFor(() -> settings.getValue("trainings.overview.limit_days").equals("14"));
        assertEquals("100000000000001", settings.getValue("app.fb.application_id"));

        type(login, R.id.login, "anna@example.com");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        type(login, R.id.password, "anna123");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        login.findViewById(R.id.login_button).performClick();
        // Success finishes the login screen, which is the signal to check the stored session.
        waitFor(login::isFinishing);

        assertFalse(settings.getValue("user_token").isEmpty());
        assertEquals("anna@example.com", settings.getValue("user_mail"));
        assertEquals(1, settings.getInt("user_id"));
        assertFalse(settings.getValue("user_login_time").isEmpty());
        assertRegistration(true);
        // No gym is chosen yet, so the gym list comes next.
        assertStarted(GymsActivity.class);
    }

    @Test
    public void wrongPasswordAndNoConnectionKeepMemberOnLoginScreen() {
        LoginActivity login = openLogin();
        type(login, R.id.login, "anna@example.com");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // A refused password brings the failure dialog and keeps the login screen open.
        waitFor(() -> shown(R.string.login_fail_text) != null);

        // Port 1 is expected to have no listener, so the next request cannot connect and the app
        // shows the connection-error toast.
        ConnectionSettings.API_URL_V1 = "http://localhost:1/v1";
        type(login, R.id.password, "anna123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Neither failure leaves a token behind.
        assertTrue(app.getSettings().getValue("user_token").isEmpty());
    }

    @Test
    public void facebookProfileLogsInUnderItsEmail() {
        LoginActivity login = openLogin();
        // A stored gym index makes the app skip the gym list after this login, which the last
        // check confirms.
        app.getSettings().setValue("selected_gym_index", "2");
        login.findViewById(R.id.facebook_button).performClick();
        waitFor(login::isFinishing);

        // The server created the account from the Facebook profile, with its Facebook id and first
        // name.
        ApiServer.User user = api.findUser("jan.facebook@example.com");
        assertEquals("100000000000042", user.facebookId);
        assertEquals("Jan", user.name);
        assertEquals("jan.facebook@example.com", app.getSettings().getValue("user_mail"));
        assertEquals(user.id, app.getSettings().getInt("user_id"));
        assertNull(nextStartedActivity()); // a gym is chosen already
    }

    @Test
    public void facebookEmailOfPasswordMemberIsRefusedAndNamesNoLaterLogin() {
        // This property swaps the Facebook profile's email for one that a password account already
        // uses; finally clears it so later tests get the default profile.
        System.setProperty("facebook.email", "anna@example.com");
        try {
            LoginActivity login = openLogin();
            login.findViewById(R.id.facebook_button).performClick();
            waitFor(() -> shown(R.string.email_exists) != null);
            assertTrue(app.getSettings().getValue("user_token").isEmpty());

            clickOk(R.string.email_exists);
            type(login, R.id.login, "petr@example.com");
            type(login, R.id.password, "petr123");
            // A later password login of another account must store that account's mail and id, not
            // the refused Facebook email.
            login.findViewById(R.id.login_button).performClick();
            waitFor(login::isFinishing);
            assertEquals("petr@example.com", app.getSettings().getValue("user_mail"));
            assertEquals(api.findUser("petr@example.com").id, app.getSettings().getInt("user_id"));
        } finally {
            System.clearProperty("facebook.email");
        }
    }

    private RegisterActivity openRegistration() {
        // The register button on the login screen starts RegisterActivity, which is built here
        // from that intent.
        openLogin().findViewById(R.id.register_button).performClick();
        Intent register = nextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
    }

    /**
     * Fills all six fields with one account's data, varying only the email and the repeated
     * password; the surname is non-ASCII, so the server's copy shows whether such letters arrive
     * unchanged.
     */
    private static void fill(Activity form, String email, String password2) {
        type(form, R.id.first_name, "Eva");
        type(form, R.id.last_name, "\u010cern\u00e1");
        type(form, R.id.email, email);
        type(form, R.id.telephone, "+420 601 000 009");
        type(form, R.id.password1, "eva123");
        type(form, R.id.password2, password2);
    }

    @Test
    public void visitorRegistersChoosesGymAndGetsItsTrainings() {
        RegisterActivity register = openRegistration();
        fill(register, "eva@example.com", "eva123");
        register.findViewById(R.id.register_button).performClick();
        Settings settings = app.getSettings();
        // Registering logs the new account in, and the token appearing marks the reply as handled.
        waitFor(() -> !settings.getValue("user_token").isEmpty());

        ApiServer.User eva = api.findUser("eva@example.com");
        // The surname must reach the server with its non-ASCII letters intact.
        assertEquals("\u010cern\u00e1", eva.surname);
        assertEquals(eva.id, settings.getInt("user_id"));
        assertEquals("eva@example.com", settings.getValue("user_mail"));
        assertRegistration(true);
        Intent gymsIntent = nextStartedActivity(); // the newest first: the gym list over the tabs
        assertEquals(GymsActivity.class.getName(), gymsIntent.getComponent().getClassName());
        Intent tabsIntent = nextStartedActivity();
        assertEquals(TabLayout.class.getName(), tabsIntent.getComponent().getClassName());

        GymsActivity gyms = Robolectric.buildActivity(GymsActivity.class, gymsIntent).setup().get();
        ListView list = gyms.findViewById(R.id.list);
        // The gym list fills from the server, and two gyms are expected.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Gym Centrum;Gym Riverside;", titles(list));
        SmartImageView logo = list.getChildAt(1).findViewById(R.id.gym_logo);
        // Waits for the second gym's logo to load from its URL.
        waitFor(() -> logo.getDrawable() != null);
        // Clicking position 1, the second gym, stores its name, its index "2" and its two colours,
        // and closes the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(gyms.isFinishing());
        assertEquals("Gym Riverside", settings.getValue("selected_gym_name"));
        assertEquals("2", settings.getValue("selected_gym_index"));
        assertEquals("#B3E5FC", settings.getValue("color"));
        assertEquals("#0288D1", settings.getValue("selected_color"));

        TabLayout tabs = Robolectric.buildActivity(TabLayout.class, tabsIntent).setup().get();
        // The tabs' current screen lists the chosen gym's trainings: one training is expected and
        // another must be absent.
        ListView trainings = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list);
        waitFor(() -> titles(trainings).contains("Boxing"));
        assertFalse(titles(trainings).contains("Morning Yoga"));
        // The gym's colour, clear while nobody is signed.
        assertEquals(Color.parseColor("#00B3E5FC"), color(row(trainings, 101).findViewById(R.id.progressbar)));
    }

    @Test
    public void registrationShowsWhatIsWrong() throws IOException {
        RegisterActivity register = openRegistration();
        register.findViewById(R.id.register_button).performClick();
        // Empty fields are caught on the device, so the dialog is there at once with no reply to
        // wait for.
        assertNotNull(shown(R.string.register_form_empty));
        fill(register, "eva@example.com", "eva124");
        register.findViewById(R.id.register_button).performClick();
        // Mismatched passwords are caught the same way, and no account is created.
        assertNotNull(shown(R.string.register_form_passwords));
        assertNull(api.findUser("eva@example.com"));
        type(register, R.id.telephone, "");
        // Clearing one field disables the button again.
        assertFalse(register.findViewById(R.id.register_button).isEnabled());

        fill(register, "anna@example.com", "eva123");
        register.findViewById(R.id.register_button).performClick();
        // An email already in use is refused by the server.
        waitFor(() -> shown(R.string.email_exists) != null);
        fill(register, "eva@example", "eva123");
        register.findViewById(R.id.register_button).performClick();
        // An email with no dot after the @ is refused by the server as invalid.
        waitFor(() -> shown(R.string.register_error_email_invalid) != null);
        assertTrue(app.getSettings().getValue("user_token").isEmpty());

        // The next reply is HTML with status 200; a body that is not the expected answer must log
        // nobody in.
        answerWith(200, "<html>Service unavailable</html>");
        fill(register, "eva@example.com", "eva123");
        register.findViewById(R.id.register_button).performClick();
        waitForReplies();
        assertTrue(app.getSettings().getValue("user_token").isEmpty());

        register.findViewById(R.id.terms).performClick();
        // The terms link opens WebActivity with the support URL in its "URL" extra.
        Intent terms = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.support_url), terms.getStringExtra("URL"));
    }

    /**
     * Joins each row's title with ';', e.g. two gyms give "Gym Centrum;Gym Riverside;". Rows are
     * made fresh from the adapter, so rows not laid out on screen count too; a row without a title
     * adds an empty entry, and no adapter gives "".
     */
    private static String titles(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            all.append(title == null ? "" : title.getText()).append(';');
        }
        return all.toString();
    }

    @Test
    public void olderAppIsToldOfNewVersion() {
        // A current version above the app's own brings a dialog that, once confirmed, leaves the
        // tabs open.
        api.currentVersion = 2;
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class).setup().get();
        waitFor(() -> shown(R.string.old_application) != null);
        clickOk(R.string.old_application);
        assertFalse(tabs.isFinishing());

        // A minimum version above the app's own brings the closing dialog, and confirming it
        // finishes the tabs.
        api.minimumVersion = 2;
        TabLayout closed = Robolectric.buildActivity(TabLayout.class).setup().get();
        waitFor(() -> shown(R.string.old_application_close) != null);
        clickOk(R.string.old_application_close);
        assertTrue(closed.isFinishing());
    }

    private SettingsActivity openSettingsTab() {
        // Logs a member in first, then opens the tabs at index 3, the fourth tab, which
        // BudlepsiApplication lists as the settings screen.
        logInDemoMember();
        Intent intent = new Intent(app, TabLayout.class).putExtra("active_tab", 3);
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class, intent).setup().get();
        SettingsActivity settings = (SettingsActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertEquals("anna@example.com", ((TextView) settings.findViewById(R.id.user)).getText().toString());
        return settings;
    }

    /** Whether the stand-in still takes the token. */
    private static boolean tokenValid(String token) throws IOException {
        // Calls the server directly, signed the way the app signs: the MD5 of the key value,
        // ":user.info,", the token, ":" and PRIVATE_KEY, so for token t the signed text is
        // key:user.info,t:private key. Only status 200 counts as valid.
        HttpURLConnection c = (HttpURLConnection) new URL(ConnectionSettings.API_URL_V1 + "/user.info/" + token + "/").openConnection();
        c.setRequestProperty(ConnectionSettings.X_KEY_HEADER, ConnectionSettings.X_KEY_HEADER_VALUE);
        c.setRequestProperty(ConnectionSettings.X_SIGNATURE_HEADER, Hash.md5(ConnectionSettings.X_KEY_HEADER_VALUE
                + ":user.info," + token + ":" + ConnectionSettings.PRIVATE_KEY));
        return c.getResponseCode() == 200;
    }

    @Test
    public void memberLogsOutFromSettingsTab() throws IOException {
        SettingsActivity settings = openSettingsTab();
        String token = app.getSettings().getValue("user_token");
        // The token works on the server before logout and is revoked after it.
        assertTrue(tokenValid(token));
        settings.findViewById(R.id.logout).performClick();
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        assertFalse(tokenValid(token));
        // Logout starts the registration service with register false and then shows the login
        // screen.
        assertRegistration(false);
        assertStarted(LoginActivity.class);
    }

    @Test
    public void logoutAnsweredWithNoContentStillLogsOut() throws IOException {
        SettingsActivity settings = openSettingsTab();
        // An empty 204 reply to the logout request must still clear the session.
        answerWith(204, "");
        settings.findViewById(R.id.logout).performClick();
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        assertStarted(LoginActivity.class);
    }

    @Test
    public void offlineLogoutSendsNothing() throws IOException {
        // With no active network, DeviceInfo.isOnline is false; the still-valid token at the end
        // shows that no logout request was sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SettingsActivity settings = openSettingsTab();
        String token = app.getSettings().getValue("user_token");
        settings.findViewById(R.id.logout).performClick();
        // Offline logout clears the token at once, with no reply to wait for.
        assertTrue(app.getSettings().getValue("user_token").isEmpty());
        assertRegistration(false);
        assertStarted(LoginActivity.class);
        assertTrue(tokenValid(token));
    }
}
