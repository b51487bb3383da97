/*
 * Shows the upcoming trainings with the user's remaining joins. Each resume while online and
 * logged in, and each pull to refresh, asks for the card. A 200 card reply updates the joins label
 * and list margins, then asks for the trainings, whose 200 reply rebuilds the adapter with that
 * card. Any other non-zero status on either request logs the user out and opens the login screen.
 * Tapping a row looks up its training by the row tag and passes its fields, with joins left, to
 * the detail screen.
 */
package com.priroria.framework.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.adapters.BaseTrainingItemAdapter;
import com.priroria.framework.helpers.CreditsHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.Training;
import com.priroria.framework.models.User;
import com.priroria.framework.parsers.CardParser;
import com.priroria.framework.parsers.TrainingParser;
import com.priroria.framework.tasks.RequestTask;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class TrainingsActivity extends GenericActivity {
    /**
     * Cleared and refilled on each trainings reply, so the adapter and the click lookup both work
     * on this same list object.
     */
    ArrayList<Training> trainingList = new ArrayList<Training>();

    /**
     * Starts empty and is replaced by each parsed card reply; it is passed to the adapter and read
     * for joins_left when a row is tapped.
     */
    Card card;
    RequestTask trainingsRequest;
    RequestTask cardInfoRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainings);

        View triv = getLayoutInflater().inflate(R.layout.no_internet, null);
        triv.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
        card = new Card();
        ViewGroup v = (ViewGroup)findViewById(android.R.id.content);
        v.addView(triv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ListView list = (ListView) findViewById(R.id.list);
        View header = getLayoutInflater().inflate(R.layout.training_list_header, null);
        // The header is added as not selectable, so it takes no clicks. Row taps find their
        // training by the row tag, not by position.
        list.addHeaderView(header, null, false);
        
        // Defaults to 7 days; the setting is used when it is non-null and non-empty. The value
        // fills the next_7_days format string, so a setting of '14' puts 14 in its placeholder.
        String trainingsOverviewLimitDays = "7";
        if (this.getSettings().getValue("trainings.overview.limit_days") != null
                && !"".equals(this.getSettings().getValue("trainings.overview.limit_days")))
            trainingsOverviewLimitDays = this.getSettings().getValue("trainings.overview.limit_days");

        String limit = String.format(getResources().getString(R.string.next_7_days),trainingsOverviewLimitDays);

        TextView explanation = (TextView)findViewById(R.id.textView1);
        explanation.setText(limit);

        PullToRefreshListView.OnRefreshListener r = new PullToRefreshListView.OnRefreshListener() {

            // Pull to refresh restarts the chain at the card request. No loading dialog is shown,
            // and the refresh indicator is cleared when the reply arrives.
            public void onRefresh() {
                cardInfoRequest = TrainingsActivity.this.getConnection().makeCardsRequest(TrainingsActivity.this);
            }
        };

        ((PullToRefreshListView) list).setOnRefreshListener(r);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

            Intent detail = new Intent(TrainingsActivity.this, TrainingDetailActivity.class);
                // The row's tag holds the training id as text; getTrainingById returns null for an
                // id that is not in trainingList.
                Training trng = TrainingsActivity.this.getTrainingById(Integer.valueOf(arg1.getTag().toString()));
                // Free places are capacity minus signed, sent as a string; for example capacity 20
                // with 17 signed gives "3".
                int free = trng.getCapacity() - trng.getSigned();

                detail.putExtra("id", trng.getId());
                detail.putExtra("name", trng.getName());
                detail.putExtra("description", trng.getDescription());
                detail.putExtra("isSigned", trng.getIsSigned());
                detail.putExtra("signed", trng.getSigned());
                detail.putExtra("startsAt", trng.getStart());
                detail.putExtra("endsAt", trng.getEnd());
                detail.putExtra("capacity", trng.getCapacity());
                detail.putExtra("free", String.valueOf(free));
                detail.putExtra("cost", trng.getPrice());
                detail.putExtra("id_icon", trng.getIcon());
                detail.putExtra("joins_left", card.getJoinsLeft());
                TrainingsActivity.this.startActivity(detail);

            }
        });
    }

    /**
     * Linear search by id that returns the first match, or null if there is none.
     */
    private Training getTrainingById(int id) {
        for (Training training : trainingList) {
            if (training.getId() == id) {
                return training;
            }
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
        checkPermission();
        // A non-null result from User.isLogged counts as logged in; the card request then starts
        // the card-then-trainings chain.
        if (this.getDevice().isOnline() && User.isLogged(this.getSettings()) != null) {
            cardInfoRequest = this.getConnection().makeCardsRequest(TrainingsActivity.this);
            showLoadingDialog(getResources().getString(R.string.card_loading));
        }
    }

    /**
     * Replaces the card, then shows the joins count in bold via HTML. The list sits 120 pixels
     * down below the label, or at 0 when joins are hidden. If CardParser throws a JSONException,
     * the old card and layout are kept.
     */
    private void parseCardRequest(String responseJSON){
        try {
            card = CardParser.parse(responseJSON);
            Log.i("RESPONSE", responseJSON);
            TextView creditCount = (TextView)findViewById(R.id.credit_count);
            creditCount.setText(
                Html.fromHtml(
                        getString(R.string.joins_left) + " <b>" + card.getJoinsLeft() + "</b> " +
                        CreditsHelper.getFormatForTraining(this, card.getJoinsLeft()) + "."
                ),
                TextView.BufferType.SPANNABLE );

            if (card.hideJoinsLeft()) {
                creditCount.setVisibility(View.GONE);
                PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.list);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) list.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                list.setLayoutParams(lp);
            }
            else {
                PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.list);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) list.getLayoutParams();
                lp.setMargins(0, 120, 0, 0);
                list.setLayoutParams(lp);
                creditCount.setVisibility(View.VISIBLE);
            }
            // The label is also hidden when the max_simultaneous_trainings setting is the text
            // "null" or is empty.
            if(this.getSettings().getValue("max_simultaneous_trainings").equals("null") || this.getSettings().getValue("max_simultaneous_trainings").equals("")) {
                creditCount.setVisibility(View.GONE);
            }

            // A red view is added to the root on every card reply, in place of the earlier one.
            TextView iv = new TextView(this);
            iv.setTag("red_box");
            iv.setBackgroundColor(Color.RED);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(30, 40);
            params.leftMargin = 300;
            params.topMargin = -55;
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.root_parent);
            // The box from the previous card reply, found by its tag, is removed before the new
            // one is added.
            rl.removeView(rl.findViewWithTag("red_box"));
            rl.addView(iv, params);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the list from the trainings body and sets a new adapter holding the current card,
     * which is the one from the card reply that started this request.
     */
    private void parseTrainingRequest(String responseBody){
        trainingList.clear();
        trainingList.addAll(TrainingParser.parse(responseBody));
        ListView list = (ListView) findViewById(R.id.list);
        BaseTrainingItemAdapter adapter = new BaseTrainingItemAdapter(TrainingsActivity.this, trainingList, card);

        list.setAdapter(adapter);
    }

    @Override
    public void handleResponse(String responseBody, int statusCode, RequestTask task) {
        // Hides the dialog and ends the pull-refresh indicator on the UI thread for every reply,
        // failures included.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                ((PullToRefreshListView) findViewById(R.id.list)).onRefreshComplete();
            }
        });

        if (statusCode == 0) {
            this.showToast(this.getResources().getString(R.string.connection_error));
        }
        else {
            // Only 200 counts as success. The card branch replaces trainingsRequest with a new
            // task, so the trainings branch below cannot match the same reply.
            if(task == cardInfoRequest){
                if(statusCode == 200) {
                    parseCardRequest(responseBody);
                    trainingsRequest = this.getConnection().makeTrainingsRequest(this);
                    showLoadingDialog(getResources().getString(R.string.trainings_loading));
                } else{
                    Core.logout(this.getApplicationContext());
                    Core.presentLoginScreenView(this.getApplicationContext(), LoginActivity.class);
                }
            }
            if (task == trainingsRequest) {
                if(statusCode == 200) {
                    parseTrainingRequest(responseBody);
                } else{
                    Core.logout(this.getApplicationContext());
                    Core.presentLoginScreenView(this.getApplicationContext(), LoginActivity.class);
                }
            }
        }
    }
}
