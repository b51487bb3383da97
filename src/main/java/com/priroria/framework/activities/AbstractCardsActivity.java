/*
 * Shows the user's cards or credits in a list. Each resume fires a client-settings request and,
 * when the device is online, a credits request under a loading dialog. Both answers come back
 * through handleResponse, which tells them apart by comparing the task with the stored
 * settingListTask. Settings replies are saved, successful credit replies become Card objects for a
 * BaseCreditItemAdapter, and any other non-zero status logs the user out and opens the login
 * screen.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.adapters.BaseCreditItemAdapter;
import com.priroria.framework.models.Card;
import com.priroria.framework.parsers.CardParser;
import com.priroria.framework.parsers.ClientSettingsParser;
import com.priroria.framework.tasks.RequestTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;

public class AbstractCardsActivity extends GenericActivity {

	/**
	 * Kept so handleResponse can recognise the settings reply by reference; it is replaced on
	 * every resume.
	 */
	RequestTask settingListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_list);

		// The no-internet overlay fills the content area, and its visibility is decided only once,
		// here, so coming back online later does not hide it.
		View noInternet = getLayoutInflater().inflate(R.layout.no_internet,
				null);
		noInternet.setVisibility(getDevice().isOnline() ? View.INVISIBLE
				: View.VISIBLE);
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

		settingListTask = getConnection().makeSettingList(this);
		if (getDevice().isOnline()) {
			getConnection().makeCreditsRequest(this);
			showLoadingDialog(getResources().getString(R.string.credits_loading));
		}
	}

	/**
	 * The settings task is checked before the status code, so any non-zero status from it goes to
	 * the saver and never triggers a logout.
	 */
	public void handleResponse(String response, int responseCode, RequestTask task) {
		runOnUiThread(new Runnable() {
			public void run() {
				hideLoadingDialog();
			}
		});

		if (responseCode == 0) {
			showToast(getResources().getString(R.string.connection_error));
		} else if (task == settingListTask) {
			ClientSettingsParser.save(response, getSettings());
		} else if (responseCode == HttpURLConnection.HTTP_OK) {

			Log.i("RESPONSE", response);

            try {


                // When the response marks all cards to be shown, it is parsed as a list; otherwise
                // the single parsed card is wrapped in a one-element list so the same adapter
                // handles both.
                if(CardParser.showAllCards(response)){

                    ArrayList<Card> cardArrayList = new ArrayList<Card>();
                    cardArrayList = CardParser.parseToList(response);

                    ListView list = (ListView)findViewById(R.id.list);
                    BaseCreditItemAdapter listAdapter = new BaseCreditItemAdapter(this,cardArrayList);
                    list.setAdapter(listAdapter);

                }else{

                    ArrayList<Card> cardArrayList = new ArrayList<Card>();
                    Card cardFromResponse = CardParser.parse(response);
                    cardArrayList.add(cardFromResponse);

                    ListView list = (ListView)findViewById(R.id.list);

                    BaseCreditItemAdapter listAdapter = new BaseCreditItemAdapter(this,cardArrayList);
                    list.setAdapter(listAdapter);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        }else {
			// Any status other than 0 or 200 on the credits request ends the session and sends the
			// user back to the login screen.
			Core.logout(getApplicationContext());
			Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
		}

	}
}
