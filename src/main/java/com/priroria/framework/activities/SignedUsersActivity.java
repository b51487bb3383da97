/*
 * Lists the users signed up for one training. onCreate shows a loading dialog and requests the
 * users for the training id passed in the intent. handleResponse then hides the dialog and either
 * fills the list, shows an error toast or logs out, depending on the response code.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.adapters.BaseUsersTrainingAdapter;
import com.priroria.framework.models.SignedUser;
import com.priroria.framework.models.Training;
import com.priroria.framework.parsers.UsersTrainingParser;
import com.priroria.framework.tasks.RequestTask;

import java.util.ArrayList;

import org.json.JSONException;

public class SignedUsersActivity extends GenericActivity {

    /**
     * Backing list for the adapter; handleResponse refills it on each successful reply.
     */
    private ArrayList<SignedUser> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_by_training);
        showLoadingDialog(getResources().getString(R.string.training_users_loading));
        Training training = new Training();
        // A missing training_id extra becomes 0 and is still sent.
        training.setId(getIntent().getIntExtra("training_id", 0));
        getConnection().makeTrainingUsersRequest(SignedUsersActivity.this, training);
        data = new ArrayList<>();
    }

    @Override
    public void handleResponse(final String response, final int responseCode, RequestTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });

        if (responseCode == 0) {
            showToast(getResources().getString(R.string.connection_error));
        } else {
            if (responseCode == 200) {
                // Cleared before adding so a repeated reply replaces the rows instead of appending
                // to them.
                data.clear();
                try {
                    // If parsing throws, the list is left cleared and no adapter is set.
                    data.addAll(UsersTrainingParser.parse(response));
                    final ListView list = (ListView) findViewById(R.id.list);
                    BaseUsersTrainingAdapter adapter = new BaseUsersTrainingAdapter(SignedUsersActivity.this, data);
                    TextView emptyText = (TextView) findViewById(android.R.id.empty);
                    // The empty view shows when the parsed list has no users.
                    list.setEmptyView(emptyText);
                    list.setAdapter(adapter);
                } catch (JSONException e) {
                    showToast(getResources().getString(R.string.error_loading));
                }
            } else {
                // Any nonzero code other than 200 ends the session and shows the login screen.
                Core.logout(getApplicationContext());
                Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
            }
        }
    }
}
