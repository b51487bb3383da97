/*
 * Lists gyms fetched from the server and lets the user pick one. On resume, if online and logged
 * in, it requests the list under a loading dialog. handleResponse replaces gymList with the parsed
 * gyms and binds them to a BaseGymItemAdapter. Tapping a row looks the gym up in gymList by the id
 * in the row's tag, stores its name, id and colours in settings, and closes the screen.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.adapters.BaseGymItemAdapter;
import com.priroria.framework.models.Gym;
import com.priroria.framework.models.User;
import com.priroria.framework.parsers.GymParser;
import com.priroria.framework.tasks.RequestTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GymsActivity extends GenericActivity {

    /**
     * Backs both the adapter and the click lookup, so both work on the same gyms.
     */
    ArrayList<Gym> gymList = new ArrayList<Gym>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyms);

        ListView list = (ListView) findViewById(R.id.list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row's tag must hold the gym id as text; Integer.valueOf turns it back into a
                // number for the lookup.
                Gym gym = getTrainingById(Integer.valueOf(view.getTag()
                        .toString()));

                getSettings().setValue("selected_gym_name", gym.getName());
                getSettings().setValue("selected_gym_index",
                        Integer.toString(gym.getId()));
                // These colours feed the rest of the UI; CalendarActivity parses "color" with
                // Color.parseColor, so it must be a colour string such as "#FF8800".
                getSettings().setValue("color", gym.getColor());
                getSettings().setValue("selected_color", gym.getSelectedColor());

                finish();
            }

        });

        // The no-internet overlay's visibility is decided once, from the connectivity at creation.
        View noInternet = getLayoutInflater().inflate(R.layout.no_internet,
                null);
        noInternet.setVisibility(getDevice().isOnline() ? View.INVISIBLE
                : View.VISIBLE);
        ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        v.addView(noInternet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Linear search over gymList; it returns null when no gym has the id.
     */
    private Gym getTrainingById(int id) {

        for (Gym gym : gymList) {
            if (gym.getId() == id)
                return gym;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is fetched while offline or when User.isLogged returns null.
        if (getDevice().isOnline() && User.isLogged(getSettings()) != null) {
            showLoadingDialog(getResources().getString(R.string.gyms_loading));
            getConnection().makeGymsListRequest(this);
        }
    }

    public void handleResponse(String response, int responseCode, RequestTask task) {
        runOnUiThread(new Runnable() {
            public void run() {
                hideLoadingDialog();
            }
        });

        if (responseCode == 0) {
            showToast(getResources().getString(R.string.connection_error));
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            // Cleared after parsing, so a JSONException keeps the shown list.
            try {

                List<Gym> gyms = GymParser.parse(response);
                gymList.clear();
                gymList.addAll(gyms);

                ListView list = (ListView) findViewById(R.id.list);

                // A fresh adapter is built over gymList each time a list arrives.
                BaseGymItemAdapter listAdapter = new BaseGymItemAdapter(this, gymList);
                list.setAdapter(listAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        } else {
            Core.logout(getApplicationContext());
            Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
        }
    }
}
