/*
 * Lists the people signed up for one training whose id comes from the trainingID extra. Each
 * resume while online starts a training request. Its reply merges details into the training and
 * then starts a users request, whose reply rebuilds the list of names. Without an id the activity
 * opens tab 1 of the tab screen and finishes, and training stays null so onResume requests
 * nothing.
 */
package com.priroria.framework.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.models.Trainee;
import com.priroria.framework.models.Training;
import com.priroria.framework.parsers.TrainingParser;
import com.priroria.framework.tasks.RequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingUsersActivity extends GenericActivity {


    private RequestTask trainingInfoRequest, trainingUsersRequest;
    private Training training;
    private List<Trainee> users;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_users);

        // An id of 0 counts as missing, since 0 is also the default for an absent extra.
        if(getIntent().getIntExtra("trainingID", 0) != 0) {
            training = new Training();
            training.setId(getIntent().getIntExtra("trainingID", 0));
            // The no-internet overlay covers the content and is shown only if the device was
            // offline when the screen was created; its visibility is not changed again here.
            View triv = getLayoutInflater().inflate(R.layout.no_internet, null);
            triv.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
            ViewGroup v = (ViewGroup)findViewById(android.R.id.content);
            v.addView(triv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else{
            // CLEAR_TOP closes any activities above an existing tab screen in the task instead of
            // stacking a new one on top.
            Intent i = new Intent(this, TabLayout.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("active_tab", 1);
            startActivity(i);
            finish();
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the list reloads each time the screen returns; the null check
        // skips the case where there was no id.
        if(this.getDevice().isOnline() && this.training != null)
        {
            showLoadingDialog(getResources().getString(R.string.training_loading));
            trainingInfoRequest = this.getConnection().makeTrainingRequest(this, this.training);
        }
    }

    @Override
    public void handleResponse(String responseBody, int statusCode, RequestTask task) {
        if (Core.DEBUG)
            Log.d("POWERGEARS.SK", "Response code: " + statusCode + "\nResponse body:\n" + responseBody);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });

        if (statusCode == 0) {
            this.showToast(this.getResources().getString(R.string.connection_error));
        } else {
            JSONObject responseJSON;
            try {
                responseJSON = new JSONObject(responseBody);
                if (statusCode == 500 || statusCode == 422 || statusCode == 403) {
                    // request unsuccessful
                    hideLoadingDialog();
                } else {
                    if (task == trainingInfoRequest) {
                        parseTrainingRequest(responseJSON);
                        // A reply without details has finished the screen, so no users are asked.
                        if (!isFinishing()) {
                            trainingUsersRequest = this.getConnection().makeTrainingUsersRequest(this, this.training);
                            showLoadingDialog(this.getResources().getString(R.string.training_users_loading));
                        }
                    }
                    // A separate if rather than else; the training branch has just replaced
                    // trainingUsersRequest with a new task, so it cannot match the same reply.
                    if(task == trainingUsersRequest) {
                        parseTrainingUsersRequest(responseJSON);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        }
    }

    /**
     * A details key that is missing or JSON null shows an error and finishes; otherwise the
     * details are merged into the held training.
     */
    private void parseTrainingRequest(JSONObject responseJSON) throws JSONException{
        if (responseJSON.isNull("details")) {
            this.showToast(this.getResources().getString(R.string.training_loading_error));
            finish();
        } else {
            training = TrainingParser.addDetails(training, responseJSON.getJSONObject("details"));
        }
    }

    /**
     * The users array replaces the stored list and is drawn at once. A users key that is missing
     * or JSON null shows an error and finishes.
     */
    private void parseTrainingUsersRequest(JSONObject responseJSON) throws JSONException{
        if (responseJSON.isNull("users")) {
            this.showToast(this.getResources().getString(R.string.training_loading_error));
            finish();
        } else {
            users = TrainingParser.parseTrainees(responseJSON.getJSONArray("users"));
            if(Core.DEBUG) {
                Log.d("ResponseUsers", users.toString());
                Log.d("ResponseUsers", responseJSON.getJSONArray("users").toString());
            }
            createList(users);
        }
    }

    /**
     * Empties user_items and then adds a name row and a divider for each trainee, so a second call
     * redraws the list instead of appending to it.
     */
    private void createList(List<Trainee> users){
        LinearLayout off = (LinearLayout) findViewById(R.id.user_items);

        off.removeAllViews();

        for(int i = 0; i < users.size(); ++i){
            Trainee user = users.get(i);

            LinearLayout item = new LinearLayout(getApplicationContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params);
            // With a weight sum of 1.0 and the name's weight of 0.8, the name takes 80 percent of
            // the row width.
            item.setWeightSum((float)1.0);
            // The view keeps this same params object, so margins set after setLayoutParams still
            // apply at layout.
            params.setMargins(10, 5, 10, 5);
            item.setPadding(20, 10, 20, 10);

            TextView name = new TextView(getApplicationContext());
            name.setTextColor(Color.WHITE);
            name.setTypeface(null, Typeface.BOLD);
            name.setText(user.getName());
            LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float)0.8);
            name.setLayoutParams(firstRowParams);

            item.addView(name);

            off.addView(item);

            // A thin divider row with no children, so its height comes only from the 1-pixel
            // padding; its gray background is drawn at alpha 80 of 255.
            LinearLayout horizontalLine = new LinearLayout(getApplicationContext());
            horizontalLine.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLine.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalLine.setLayoutParams(paramsLine);
            horizontalLine.setWeightSum((float) 1.0);
            paramsLine.setMargins(20, 10, 20, 10);
            horizontalLine.setPadding(1, 1, 1, 1);
            horizontalLine.setBackgroundColor(Color.parseColor("#adadad"));
            horizontalLine.getBackground().setAlpha(80);

            off.addView(horizontalLine);

        }
    }
}
