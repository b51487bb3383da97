package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.activities.TrainingDetailActivity;
import com.priroria.framework.activities.TrainingsActivity;
import com.priroria.framework.helpers.Hash;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Steps of the trainings jobs: the trainings tab, a row of its list, the detail opened by a tap,
 * and requests of other members (or checks) sent straight to the API stand-in, signed as the app
 * signs them.
 */
public abstract class TrainingsAppTest extends AppTest {

    /** The trainings tab of the tabs, after its card and trainings replies. */
    protected TrainingsActivity openTrainingsTab() {
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class).setup().get();
        TrainingsActivity trainings = (TrainingsActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = trainings.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return trainings;
    }

    /** The list's row of a training, as the list builds it, or null; position in pos[0]. */
    protected View row(ListView list, int trainingId, int... pos) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (Integer.valueOf(trainingId).equals(v.getTag())) {
                if (pos.length > 0) pos[0] = i;
                return v;
            }
        }
        return null;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static int color(View v) {
        return ((ColorDrawable) v.getBackground().getCurrent()).getColor();
    }

    /** Taps the training's row in the trainings tab and returns the intent that opened. */
    protected Intent tapTraining(int trainingId) {
        ListView list = openTrainingsTab().findViewById(R.id.list);
        int[] pos = new int[1];
        View v = row(list, trainingId, pos);
        list.performItemClick(v, pos[0], pos[0]);
        Intent next = nextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(TrainingDetailActivity.class.getName())) {
            next = nextStartedActivity();
        }
        return next;
    }

    /** The detail of the tapped training, after its card and details replies. */
    protected TrainingDetailActivity openDetail(int trainingId) {
        TrainingDetailActivity d = Robolectric.buildActivity(TrainingDetailActivity.class, tapTraining(trainingId)).setup().get();
        waitFor(() -> d.findViewById(R.id.include).hasOnClickListeners());
        return d;
    }

    /** Clicks the detail's main button and waits until the stand-in's answer was shown. */
    protected void clickAndWait(TrainingDetailActivity d, int button, String label) {
        d.findViewById(button).performClick();
        waitFor(() -> text(d, R.id.text).equals(label));
    }

    /** A signed request straight to the stand-in: path after the host, and the signed part. */
    protected JSONObject call(String path, String signed) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + api.getPort() + "/" + path).openConnection();
        c.setRequestProperty(ConnectionSettings.X_KEY_HEADER, ConnectionSettings.X_KEY_HEADER_VALUE);
        c.setRequestProperty(ConnectionSettings.X_SIGNATURE_HEADER,
                Hash.md5(ConnectionSettings.X_KEY_HEADER_VALUE + ":" + signed + ":" + ConnectionSettings.PRIVATE_KEY));
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another member's training request, e.g. training.leave. */
    protected void callAs(int userId, String method, int trainingId, String query) throws Exception {
        String token = api.logIn(userId);
        call("v1/" + method + "/" + trainingId + "/" + token + "/" + query, method + "," + trainingId + "," + token);
    }
}
