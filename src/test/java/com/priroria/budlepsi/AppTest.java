package com.priroria.budlepsi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.helpers.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Base of the job tests: the app as the manifest joins it, talking to a fresh API stand-in on a
 * free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer api;
    protected BudlepsiApplication app;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.start(0, null);
        ConnectionSettings.API_URL_V1 = "http://localhost:" + api.getPort() + "/v1";
        ConnectionSettings.API_URL_V2 = "http://localhost:" + api.getPort() + "/v2/";
        app = (BudlepsiApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopApi() {
        api.stop();
        if (otherServer != null) {
            otherServer.stop(0);
        }
    }

    private HttpServer otherServer;

    /** Points the app at a server that answers every request with this code and body. */
    protected void answerWith(int code, String body) throws IOException {
        otherServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        otherServer.createContext("/", exchange -> {
            byte[] page = body.getBytes();
            exchange.sendResponseHeaders(code, page.length == 0 ? -1 : page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        otherServer.start();
        ConnectionSettings.API_URL_V1 = "http://localhost:" + otherServer.getAddress().getPort() + "/v1";
    }

    /**
     * Runs the main looper until the condition holds: requests are answered on other threads.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the requests sent so far are answered and their replies handled: requests run
     * one after another on AsyncTask's serial executor.
     */
    protected void waitForReplies() {
        AtomicBoolean answered = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
        waitFor(answered::get);
    }

    /**
     * The demo member logged in, with the values Core.logInWithToken stores, and gym 1 chosen, as
     * GymsActivity stores it.
     */
    protected void logInDemoMember() {
        Settings settings = app.getSettings();
        settings.setValue("user_token", api.logIn(1));
        settings.setValue("user_mail", "anna@example.com");
        settings.setInt("user_id", 1);
        settings.setValue("selected_gym_index", "1");
        settings.setValue("selected_gym_name", "Gym Centrum");
        settings.setValue("color", "#FFE082");
        settings.setValue("selected_color", "#FFA000");
    }

    /**
     * The next activity the app started, skipping none.
     */
    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
