/*
 * Shows the strength history of one exercise whose name arrives in the launching intent's
 * "SELECTED" extra. onCreate stores that name, shows it as the heading and lays an offline notice
 * over the screen. Each onResume requests the history again and opens a loading dialog.
 * handleResponse then closes that dialog and either fills the list, shows an error toast, or logs
 * out to the login screen.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.adapters.BaseStrengthHistoryAdapter;
import com.priroria.framework.models.StrengthHistoryItem;
import com.priroria.framework.parsers.StrengthHistoryParser;
import com.priroria.framework.tasks.RequestTask;

import java.util.ArrayList;

import org.json.JSONException;

public class StrengthHistoryActivity extends GenericActivity {
	private String selectedExercise;
	private ArrayList<StrengthHistoryItem> historyList;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // no internet
		setContentView(R.layout.activity_strength_history);
		View noInternetView = getLayoutInflater().inflate(R.layout.no_internet,null);
		// The overlay's visibility is decided once here; it is not updated if connectivity changes
		// later.
		noInternetView.setVisibility(getDevice().isOnline() == false ? View.VISIBLE : View.INVISIBLE);
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		v.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		selectedExercise = getIntent().getStringExtra("SELECTED");
		
		TextView text = (TextView) findViewById(R.id.date);
		text.setText(selectedExercise);
		
		historyList = new ArrayList<StrengthHistoryItem>();
	}
	
    @Override
	public void onResume() {
		super.onResume();
		
		// The name is turned into a request key by lowercasing it and replacing each space with an
		// underscore, so "Bench Press" becomes "bench_press".
		getConnection().makeStrengthHistoryRequest(this, selectedExercise.toLowerCase().replace(" ", "_"));
		showLoadingDialog(getResources().getString(R.string.exercise_history_loading));
	}

	@Override
	public void handleResponse(String response, int responseCode,
			RequestTask task) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingDialog();
			}
		});
		
		// A code of 0 is reported as a connection error, and any code other than 0 or 200 ends the
		// session.
		if (responseCode == 0) {
			showToast(getResources().getString(R.string.connection_error));
		} else if (responseCode == 200) {
			historyList.clear();
			try {
				historyList.addAll(StrengthHistoryParser.parse(response));
				ListView list = (ListView) findViewById(R.id.list);
				BaseStrengthHistoryAdapter adapter = new BaseStrengthHistoryAdapter(this, historyList);
	            list.setAdapter(adapter);
			} catch (JSONException e) {
				showToast(getResources().getString(R.string.error_loading));
			}
		} else {
			// Kill back session and go to login screen
			Core.logout(getApplicationContext());
			Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
		}
	}
	
	
}
