/*
 * Shows the state of the user's card and credits. On each resume, when online, it requests the
 * card under a loading dialog. handleResponse parses a successful reply into a Card and fills the
 * joins summary, the detail text, the purchase or debt note and two CardView panels. A zero status
 * gives a connection-error toast, and any other non-200 status logs the user out and opens the
 * login screen.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.helpers.CreditsHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.parsers.CardParser;
import com.priroria.framework.tasks.RequestTask;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class CreditsActivity extends GenericActivity {

    private TextView detail;
    private TextView main;
    /**
     * Panel showing the days left until the card expires; like the credits panel, it starts
     * hidden.
     */
    private CardView pernamentCardView;
    private CardView creditsCardView;
    private TextView buy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        // The no-internet overlay's visibility is set once here, from the connectivity at
        // creation.
        View noInternet = getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternet.setVisibility(getDevice().isOnline() ? View.INVISIBLE
                : View.VISIBLE);

        detail = (TextView) findViewById(R.id.detail);
        main = (TextView) findViewById(R.id.main);
        buy = (TextView) findViewById(R.id.buy);

        pernamentCardView = new CardView((LinearLayout) findViewById(R.id.pernament_card));
        creditsCardView = new CardView((LinearLayout) findViewById(R.id.credits_card));

        ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        v.addView(noInternet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDevice().isOnline()) {
            getConnection().makeCreditsRequest(this);
            showLoadingDialog(getResources().getString(R.string.credits_loading));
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
            try {
                Card card = CardParser.parse(response);
                LinearLayout joinsWrapper = (LinearLayout) findViewById(R.id.training_count);

                // The joins summary is hidden whenever the card reports that joins should not be
                // shown.
                if (card.hideJoinsLeft()) {
                    joinsWrapper.setVisibility(View.GONE);
                } else {
                    joinsWrapper.setVisibility(View.VISIBLE);
                }

                // Falls back to 7 days when the setting is absent or empty.
                String maxSimultaneousTrainingsDays = "7";

                if (getSettings().getValue("max_simultaneous_trainings_days") != null && !getSettings().getValue("max_simultaneous_trainings_days").isEmpty()) {
                    maxSimultaneousTrainingsDays = getSettings().getValue("max_simultaneous_trainings_days");
                }

                // Puts the number of days, the joins left and the word form CreditsHelper picks
                // for that count into one sentence.
                String mainText = getString(R.string.login_next_7_days, maxSimultaneousTrainingsDays , card.getJoinsLeft(), CreditsHelper.getFormatForTraining(this, card.getJoinsLeft()));
                main.setText(mainText);


                String detailText = "";
                // Both panel values and the cleared purchase note are set before the branches
                // below, so text from an earlier response does not linger.
                pernamentCardView.setValue(String.valueOf(card.daysToExpiration()));
                creditsCardView.setValue(String.valueOf(card.getCreditsFormated()));
                buy.setText("");


                // The four checks run in order, and later ones overwrite the detail text and
                // visibility set by earlier ones. For example, an unexpired card with credits
                // first gets the credits-only text, then the card-only text, and ends with the
                // combined text and both panels shown. Credits on an expired card keep the
                // credits-only text and panel.
                if (card.hasCredits()) {
                    detailText = getString(R.string.credit_no_card, card.getCreditsFormated(), CreditsHelper.getFormatForCredits(this, card.getCredits()));
                    creditsCardView.show();
                    pernamentCardView.hide();
                }

                if (!card.isExpired()) {
                    detailText = getString(R.string.card_no_credit, String.valueOf(card.daysToExpiration()));
                    buy.setText(Html.fromHtml(getString(R.string.card_is_valid_until, card.isValidTill())));
                    creditsCardView.hide();
                    pernamentCardView.show();
                }

                if (card.hasCredits() && !card.isExpired()) {
                    detailText = getString(R.string.credit_and_card, String.valueOf(card.daysToExpiration()) , card.getCreditsFormated(), CreditsHelper.getFormatForCredits(this, card.getCredits()));
                    buy.setText(Html.fromHtml(getString(R.string.card_is_valid_until, card.isValidTill())));
                    creditsCardView.show();
                    pernamentCardView.show();
                }

                // With neither credits nor a valid card, both panels are hidden.
                if (!card.hasCredits() && card.isExpired()) {
                    detailText = getString(R.string.no_card_no_credits);
                    creditsCardView.hide();
                    pernamentCardView.hide();
                }

                // A debt replaces whatever purchase note the branches above set.
                if (card.hasDebt()) {
                    buy.setText(Html.fromHtml(getString(R.string.has_debt, card.getDebt())));
                }

                // Rendered through Html.fromHtml, the same way as the purchase notes.
                detail.setText(Html.fromHtml(detailText));

            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        } else {
            Core.logout(getApplicationContext());
            Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
        }
    }

    /**
     * Wraps a panel layout whose first child must be a TextView, since setValue writes there. The
     * panel stays hidden until show is called.
     */
    private class CardView {
        LinearLayout container;

        public CardView(LinearLayout container) {
            this.container = container;
            container.setVisibility(View.GONE);
        }

        public void show() {
            container.setVisibility(View.VISIBLE);
        }

        public void hide() {
            container.setVisibility(View.GONE);
        }

        public void setValue(String value) {
            TextView s = (TextView) container.getChildAt(0);
            s.setText(value);
        }
    }
}
