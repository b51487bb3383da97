/*
 * Shows one training and lets the user join or leave it, driven by a chain of server replies in
 * handleResponse. A join or leave reply shows a toast and updates the device calendar, then asks
 * for card info. The card reply updates joins and credits, redraws the labels and asks for the
 * training. The training reply merges its details, wires the map and join/leave clicks, and
 * redraws again. Replies are told apart by comparing the task with the request fields, and
 * leavingTraining carries the chosen action from the click to the join/leave reply.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.budlepsi.R;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.buttons.AppButton;
import com.priroria.framework.helpers.Hash;
import com.priroria.framework.helpers.TrainingHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.Training;
import com.priroria.framework.parsers.TrainingParser;
import com.priroria.framework.tasks.RequestTask;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingReplacementActivity extends GenericActivity  {

    /**
     * Intent extra key for the training id; onCreate reads it with a default of 0 when the extra
     * is absent.
     */
    public static final String TRAINING_ID = "training_id";

    LinearLayout inner;
    TextView title, description, time, date;
    AppButton button;
    Button addNoteButton, detail;
    EditText noteText;
    TextView saveText;
    SmartImageView icon;
    ImageView checkmark;
    LinearLayout trainingCell, start;


    Training training;

    /**
     * Each field holds the task of the latest request of its kind, so handleResponse can match a
     * reply by reference.
     */
    RequestTask joinLeaveReqeust, cardInfoRequest;
    RequestTask trainingInfoRequest;

    Boolean handlingDetailResponse = true;
    /**
     * Set by the start click when a join or leave request is made; parseJoinLeaveRequest reads it
     * to pick the toast and whether to remove or add the calendar event.
     */
    Boolean leavingTraining = false;
    /**
     * Holds joins left and credits from the card reply; setLabels uses joins left to choose
     * between the register state and the week-quota state.
     */
    Card card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is 0 when the caller passed none; here it is only logged.
        int id = getIntent().getIntExtra(TrainingReplacementActivity.TRAINING_ID, 0);
        Log.i("TRAINING ID", String.valueOf(id));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * One-button dialog with the login-failure title and the given message; the button's listener
     * is empty, so tapping it only dismisses the dialog.
     */
    private void showAlert(String message){
        final AlertDialog alertDialog = new AlertDialog.Builder(TrainingReplacementActivity.this).create();
        alertDialog.setTitle(this.getApplicationContext().getResources().getString(R.string.login_fail_title));
        alertDialog.setMessage(message);
        alertDialog.setButton(this.getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Copies joins_left, then credits, into the held card. If joins_left is missing neither is
     * changed; if only credits is missing joins_left is already updated. The error is printed and
     * not shown to the user.
     */
    private void parseCardRequest(JSONObject response){
        try {
            card.setJoinsLeft(response.getInt("joins_left"));
            card.setCredits(response.getDouble("credits"));
        } catch (JSONException e) {
            e.printStackTrace();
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

        // A status of 0 is taken as a connection failure, and the body is not parsed.
        if (statusCode == 0) {
            this.showToast(this.getResources().getString(R.string.connection_error));
        } else {
            JSONObject responseJSON;
            try {
                responseJSON = new JSONObject(responseBody);
                // Only 500, 422 and 403 count as failures and must carry a JSON "error" string for
                // the alert. Any other non-zero status, other 4xx included, takes the success
                // path. A non-JSON body prints the JSONException and shows a loading error.
                if (statusCode == 500 || statusCode == 422 || statusCode == 403) {
                    // request unsuccessful
                    showAlert(responseJSON.getString("error"));
                    handlingDetailResponse = true;
                    hideLoadingDialog();
                } else {
                    // The three ifs form a chain: a join/leave reply starts the card request, and
                    // the card reply starts the training request. Each branch reassigns the field
                    // checked by the next if to a new task, so one reply can never match two
                    // branches.
                    if (task == joinLeaveReqeust) {
                        parseJoinLeaveRequest(responseJSON);
                        cardInfoRequest = this.getConnection().makeCardsRequest(this);
                        showLoadingDialog(getResources().getString(R.string.card_loading));
                    }
                    if(task == cardInfoRequest){
                        parseCardRequest(responseJSON);
                        // Redraws with the fresh joins count before the training reload, using the
                        // training details already held.
                        this.setLabels();
                        trainingInfoRequest = this.getConnection().makeTrainingRequest(this, training);
                        showLoadingDialog(getResources().getString(R.string.training_loading));
                    }
                    if(task == trainingInfoRequest){
                        parseTrainingRequest(responseJSON);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.error_loading));
            }
        }
    }

    /**
     * The reply body is not read; the toast and calendar work depend only on leavingTraining and
     * whether calendar export is on.
     */
    private void parseJoinLeaveRequest(JSONObject responseJSON){
        if(leavingTraining) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.training_leaving_done), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.training_joining_done), Toast.LENGTH_SHORT).show();
        }
        // remove training from calendar
        if(getCalendar().calendarExporting() && leavingTraining)
        {
            // Checks for the event first, so leaving a training that has no calendar event does
            // not try to remove one.
            if(getCalendar().checkIfEventExists(training))
                getCalendar().removeEventForTraining(training);
            Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.training_leaving_done), Toast.LENGTH_SHORT).show();
        }
        // add training in calendar
        if(getCalendar().calendarExporting() && !leavingTraining)
        {
            // Any exception from adding the event becomes a calendar-error toast, so the card
            // request that follows in handleResponse still runs.
            try
            {
                getCalendar().addEvent(training, description.getText().toString());
            }
            catch(Exception e)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A details key that is missing or JSON null shows an error toast and finishes the activity.
     * Otherwise the details are merged into the held training.
     */
    private void parseTrainingRequest(JSONObject responseJSON) throws JSONException{
        if (responseJSON.isNull("details")) {
            this.showToast(this.getResources().getString(R.string.training_loading_error));
            finish();
        } else {
            training = TrainingParser.addDetails(training, responseJSON.getJSONObject("details"));

            // The map button gets a listener only when the location is valid; otherwise its click
            // behaviour is left as it was.
            if(training.getLocation().isValid()) {
                Button map = (Button) findViewById(R.id.right_button);
                map.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent a = new Intent(TrainingReplacementActivity.this, TrainingMapActivity.class);
                        a.putExtra("training", training);
                        startActivity(a);
                    }
                });
            }


            this.setDateLabel(training.getStart());
            // The listener is set again on each training reply. The action is chosen by
            // getIsSigned at click time: a signed user leaves and the note box is cleared, others
            // join with the note text attached.
            start.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (training.getIsSigned()) {
                        // leave training
                        noteText.setText("");
                        joinLeaveReqeust = TrainingReplacementActivity.this.getConnection().leaveTraining(TrainingReplacementActivity.this, training);
                        showLoadingDialog(getResources().getString(R.string.training_leaving_loading));
                        leavingTraining = true;
                    } else {
                        // join training
                        training.setNote(noteText.getText().toString());
                        joinLeaveReqeust = TrainingReplacementActivity.this.getConnection().joinTraining(TrainingReplacementActivity.this, training);
                        showLoadingDialog(getResources().getString(R.string.training_joining_loading));
                        leavingTraining = false;
                    }
                }
            });
            description.setText(training.getDescription());
            description.setMovementMethod(new ScrollingMovementMethod());

            this.setLabels();
        }
    }

    /**
     * Parses a start in 'yyyy-MM-dd HH:mm:ss' form and shows the weekday and dd.MM.yyyy in the
     * device locale. The first letter is upper-cased and the rest lower-cased, so a weekday such
     * as 'monday' shows as 'Monday'. A parse failure leaves the label unchanged.
     */
    private void setDateLabel(String start){
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date _date = null;
        try {
            _date = format.parse(start);
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.getDefault());
            String formatedDate = sdf.format(_date);
            this.date.setText(formatedDate.substring(0, 1).toUpperCase() + formatedDate.substring(1).toLowerCase());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the training cell from training and card. Signed gives the theme-colour cell and
     * unregister text. Not full with joins left gives white, register text and the note button.
     * Not full with zero joins gives gray and week-quota text. All other cases take the full
     * branch, including not full with negative joins.
     */
    private void setLabels()
    {
        title.setText(training.getName() + "");
        // Start time, end time and price, separated by spaces, followed by a euro sign.
        time.setText(training.getStartTime() + " " + training.getEndTime() + " " + training.getPrice() + " €");

        boolean isFull = training.isFull();
        boolean isSigned = training.getIsSigned();
        if (isSigned) {
            checkmark.setVisibility(View.VISIBLE);
        } else {
            checkmark.setVisibility(View.INVISIBLE);
        }

        // The icon URL carries an MD5 of the X header, the media path and the private key, joined
        // by colons. The hashed path is the URL's media path with a 'v2/' prefix, so a change to
        // one path needs the same change to the other.
        icon.setImageUrl(
                ConnectionSettings.API_URL_V2 + "media/training_icon/" + training.getId() + "/",
                Hash.md5(this.getConnection().getXHeader() + ":v2/media/training_icon/" + training.getId() + "/:" + this.getConnection().getPrivateKey()),
                this);

        // Enabled when a place is free or the user is already signed, so a signed user can still
        // leave a full training.
        start.setEnabled(!isFull || isSigned);
        inner.setEnabled(!isFull || isSigned);
        inner.setSelected(isSigned);
        // Free places are capacity minus signed; for example capacity 12 with 9 signed passes 3 to
        // the helper. The quota and full branches below overwrite this text.
        detail.setText(TrainingHelper.getFormatedForFreePlace(this.getApplicationContext(), training.getCapacity() - training.getSigned()));
        detail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        detail.setEnabled(false);
        addNoteButton.setVisibility(View.GONE);

        String buttonText;
        if (isSigned) {
            // The settings value must be a colour string that Color.parseColor accepts, such as
            // '#RRGGBB'.
            trainingCell.setBackgroundColor(Color.parseColor(this.getSettings().getValue("color")));
            buttonText = this.getApplicationContext().getResources().getString(R.string.training_unregister);
            inner.setSelected(true);
            start.setBackgroundColor(Color.WHITE);
            inner.setBackgroundColor(Color.WHITE);
        } else if (!isFull && card.getJoinsLeft() > 0) {
            trainingCell.setBackgroundColor(getResources().getColor(R.color.white));
            inner.setBackgroundDrawable(button.getBorderButtonColors());
            buttonText = this.getApplicationContext().getResources().getString(R.string.training_register);
            start.setBackgroundColor(Color.WHITE);
            inner.setEnabled(true);
            addNoteButton.setVisibility(View.VISIBLE);
        } else if (!isFull && card.getJoinsLeft() == 0) {
            trainingCell.setBackgroundColor(getResources().getColor(R.color.training_full));
            detail.setText(getResources().getString(R.string.training_week_quota));
            start.setBackgroundColor(Color.GRAY);
            buttonText = this.getApplicationContext().getResources().getString(R.string.training_week_quota);
            inner.setEnabled(false);
        } else {
            trainingCell.setBackgroundColor(this.getResources().getColor(R.color.training_full));
            buttonText = this.getApplicationContext().getResources().getString(R.string.training_full);
            detail.setText(this.getApplicationContext().getResources().getString(R.string.training_get_credits) + "   ");
            detail.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getApplicationContext().getResources().getDrawable(R.drawable.link), null);
            start.setBackgroundColor(Color.GRAY);
            detail.setEnabled(true);
            inner.setBackgroundColor(Color.GRAY);
            inner.setEnabled(false);
        }
        // saveText shows the action label chosen by the branches above.
        saveText.setText(buttonText);
    }
}
