/*
 * One Calendar field is shared by the date label, the picker and the save action. The change-date
 * button opens the picker through showDialog and onCreateDialog. Its listener updates the calendar
 * and the label, and the save action stamps every row with that calendar's time. A save is sent
 * only if every row has both a weight and reps. A 201 reply closes the screen, code 0 shows a
 * connection error, and any other code logs out.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.buttons.AppButton;
import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.tasks.RequestTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry form for the chosen exercises. It has one row per name with weight and reps fields, a date
 * picker, and a save button that sends all rows, each with the picked date, as one JSON object.
 */
public class StrengthDetailActivity extends GenericActivity {

    /**
     * Starts at the current moment. onDateSet changes only the year, month and day, so the time of
     * day stays as it was when the screen was created.
     */
    Calendar calendar = Calendar.getInstance();
    TextView date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strength_detail);

        View noInternetView = this.getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
        ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        v.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        date = (TextView)findViewById(R.id.date);
        // The label format is a two-digit day and month, then a four-digit year, separated by
        // dots.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        String formattedDate = df.format(calendar.getTime());
        date.setText(formattedDate);

        Button changeDateBtn = (Button)findViewById(R.id.change_date_btn);
        changeDateBtn.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // The framework builds the dialog through
                                                 // onCreateDialog on first use and reuses that same
                                                 // dialog when it is shown again.
                                                 showDialog(0);
                                             }
                                         }
        );

        // add a row for each selected exercise
        ArrayList<String> selected = (ArrayList<String>) getIntent().getSerializableExtra("SELECTED");
        // Rows are added in the order the names were passed in; addExcercise skips null names.
        for ( String name : selected ) {
            addExcercise(name);
        }

        LinearLayout include = (LinearLayout) findViewById(R.id.include);
        LinearLayout inner = (LinearLayout) include.findViewById(R.id.inner);

        AppButton button = new AppButton(this);
        inner.setBackgroundDrawable(button.getBorderButtonColors());

        TextView text = (TextView) findViewById(R.id.text);
        text.setText(getString(R.string.save_quit));

         inner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collect weight and reps of every exercise

                Map<String, JSONObject> inputValues = new HashMap<>();

                LinearLayout list = (LinearLayout) findViewById(R.id.list);
                // Walks the rows in display order, so the first row with an empty field is the one
                // that stops the save.
                for ( int i = 0; i < list.getChildCount(); i++ ) {
                    LinearLayout excercise = (LinearLayout) list.getChildAt(i);
                    String name = excercise.getTag().toString();
                    String weight = ((EditText) excercise.findViewById(R.id.weight)).getText().toString();
                    String reps = ((EditText) excercise.findViewById(R.id.reps)).getText().toString();

                    // A single empty weight or reps field aborts the whole save after showing the
                    // dialog, so nothing is sent and no loading dialog appears.
                    if ( weight.isEmpty() || reps.isEmpty() ) {
                        AlertDialog alertDialog = new AlertDialog.Builder(StrengthDetailActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.exercise_history_error));
                        alertDialog.setMessage(getResources().getString(R.string.exercise_history_error_text));
                        alertDialog.setButton(getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            } });alertDialog.show();
                        return;
                    } else {
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("weight", weight);
                        data.put("reps", reps);
                        // Every row gets the same timestamp, taken from the shared calendar and
                        // formatted with DateHelper's full date-time pattern.
                        data.put("date", new SimpleDateFormat(DateHelper.DATE_TIME_FULL).format(calendar.getTime()));
                        TextView name_object = (TextView) excercise.findViewById(R.id.excercise_name);
                        String name_str = name_object.getText().toString();
                        // The key is the visible name lowercased in the default locale, with
                        // spaces replaced by underscores. For example, "Bench Press" with 60 and 5
                        // becomes "bench_press":{"weight":"60","reps":"5","date":"..."}, the date
                        // being the picked day at the form's time. Names that map to the same key
                        // overwrite each other, and the last row wins.
                        inputValues.put(name_str.toLowerCase().replace(" ", "_"), new JSONObject(data));
                    }
                }

                // Turns the map into one JSON object keyed by exercise, and sends its string form
                // as the request body.
                JSONObject obj = new JSONObject(inputValues);
                showLoadingDialog(getResources().getString(R.string.exercise_history_saving));
                getConnection().makeStrengthDetailRequest(StrengthDetailActivity.this, obj.toString());
            }
        });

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
            // Only 201 counts as a successful upload. Any other nonzero code ends the session.
            if (responseCode == 201) {
                showToast(getResources().getString(R.string.exercise_upload_success));
                finish();
            } else {
                Core.logout(getApplicationContext());
                Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
      // The picker opens at the calendar's current day. Calendar and DatePicker both count months
      // from zero, so the month passes through unchanged.
      return new DatePickerDialog(this,
                datePickerListener,    // listener
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

    }

    // datepicker functionality
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // Updates the calendar shared with the save action, so the next save uses the picked
            // day.
            calendar.set(selectedYear, selectedMonth, selectedDay);
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            String formattedDate = df.format(calendar.getTime());
            date.setText(formattedDate);
        }

    };

    /**
     * The name is used both as the row's tag and as its label. The save action reads the label to
     * build the JSON key.
     */
    private void addExcercise(String code) {
        if ( code != null ) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout list = (LinearLayout) findViewById(R.id.list);
            View v = vi.inflate(R.layout.exercise, null);
            v.setTag(code);
            TextView name = (TextView) v.findViewById(R.id.excercise_name);

            name.setText(code);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextSize(20);
            name.setTextColor(Color.WHITE);

            // Each row is appended to the end of the list, so rows keep the order of the calls.
            list.addView(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
