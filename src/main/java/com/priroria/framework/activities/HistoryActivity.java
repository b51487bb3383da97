/*
 * Shows the user's credit history as a list built in code. onCreate sets the title from a
 * day-count setting and lays an offline notice over the content. Each onResume, when the device is
 * online, shows a loading dialog and sends a history request with this activity as the callback.
 * handleResponse then hides the dialog and either fills the list through createList, switches the
 * title to an empty-history message, shows a toast, or logs the user out and opens the login
 * screen.
 */
package com.priroria.framework.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.models.HistoryItem;
import com.priroria.framework.parsers.HistoryParser;
import com.priroria.framework.tasks.RequestTask;

import java.util.List;

import org.json.JSONException;

public class HistoryActivity extends GenericActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The day count defaults to "7" and is replaced only by a non-null, non-empty
        // "trainings.history.show_days" setting; it is inserted into the title through the format
        // string.
        String trainingsOverviewLimitDays = "7";
        if (this.getSettings().getValue("trainings.history.show_days") != null && !"".equals(this.getSettings().getValue("trainings.history.show_days"))){
            trainingsOverviewLimitDays = this.getSettings().getValue("trainings.history.show_days");
        }

        String limit = String.format(getResources().getString(R.string.credit_history_no_empty), trainingsOverviewLimitDays);
        TextView titleView = (TextView) this
                .findViewById(R.id.title_training_users);
        titleView.setText(limit);


        // The offline overlay fills the whole content area; its visibility is decided once here,
        // so it does not follow connectivity changes while the screen stays open.
        final View view = getLayoutInflater().inflate(R.layout.no_internet, null);

        view.setVisibility(this.getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        vg.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume(){
        super.onResume();

        // Offline, no request is sent and no loading dialog is shown, so there is nothing for
        // handleResponse to hide.
        if (this.getDevice().isOnline()){
            this.showLoadingDialog(this.getResources().getString(R.string.history_loading));
            this.getConnection().makeHistoryRequest(this);
        }
    }

    @Override
    public void handleResponse(final String response, int responseCode, RequestTask task) {
        // The loading dialog is hidden for every response code, through the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideLoadingDialog();
            }
        });

        // Code 0 is treated as no connection; 200 is parsed; any other code ends the session and
        // opens the login screen.
        if (responseCode == 0){
            this.showToast(getResources().getString(R.string.connection_error));
        }else if (responseCode == 200){
            try {
                List<HistoryItem> history = HistoryParser.parse(response);

                // A null list from the parser means no history, and the title switches to the
                // empty message; a non-null list, even an empty one, goes to createList and leaves
                // the day-count title in place.
                if (history == null){
                    TextView titleView = (TextView) this
                            .findViewById(R.id.title_training_users);
                    titleView.setText(getResources().getString(R.string.credit_history_empty));

                }else{
                    this.createList(history);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        }else{
            Core.logout(this.getApplicationContext());
            Core.presentLoginScreenView(this.getApplicationContext(), LoginActivity.class);
        }
    }

    /**
     * Rebuilds the items container in list order: header items become a single bold date row,
     * other items become a tinted row with the item text and, when non-zero, a signed credit
     * column.
     */
    private void createList(List<HistoryItem> history) {
        LinearLayout items = (LinearLayout) findViewById(R.id.items);

        // Cleared first because onResume requests the history again on every return, which would
        // otherwise append a second copy of every row.
        items.removeAllViews();
        for (int i = 0; i < history.size(); i++) {
            HistoryItem historyItem = history.get(i);
            LinearLayout cell = new LinearLayout(this.getApplicationContext());

            cell.setOrientation(LinearLayout.HORIZONTAL);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            cell.setLayoutParams(lp);
            cell.setWeightSum(1);

            // lp is the same object already set on the cell, so these margins still apply.
            lp.setMargins(10, 5, 10, 5);

            if (historyItem.isHeader){
                TextView item = new TextView(this.getApplicationContext());

                item.setTextColor(getResources().getColor(R.color.app_text_color));
                item.setTypeface(null, Typeface.BOLD);
                item.setText(historyItem.date);

                item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                // Applied after color and typeface, so whatever the style defines replaces those
                // values.
                item.setTextAppearance(this.getApplicationContext(), R.style.InputHeader);

                cell.addView(item);
                cell.setBackgroundColor(Color.TRANSPARENT);
                items.addView(cell);
            }else{
                cell.setPadding(20, 7, 20, 7);
                if (history.get(i).isAlert){
                    cell.setBackgroundColor(Color.parseColor("#f4d4d4"));
                }else{
                    cell.setBackgroundColor(Color.parseColor("#f5fbdc"));
                }

                TextView item = new TextView(this.getApplicationContext());
                item.setTextColor(Color.BLACK);
                item.setTypeface(null, Typeface.BOLD);
                item.setText(historyItem.text);
                // Weights share the cell's weight sum of 1: text takes 0.8 and credit 0.2; with no
                // credit column the 0.2 part stays empty.
                item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
                cell.addView(item);

                if (historyItem.credit != 0){
                    TextView credit = new TextView(this.getApplicationContext());
                    credit.setTextColor(Color.BLACK);
                    credit.setTypeface(null, Typeface.BOLD);
                    // Positive credits get an explicit plus sign, negatives keep the minus from
                    // valueOf: 5 shows "+5", -3 shows "-3".
                    credit.setText((historyItem.credit > 0 ? "+" : "") + String.valueOf(historyItem.credit));
                    credit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    credit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));
                    cell.addView(credit);
                }
                items.addView(cell);
            }
        }



    }
}
