/*
 * Shows one training's details and lets the user join or leave it, or confirm or refuse a
 * replacement place. onCreate builds the Training and Card from intent extras, or only the
 * training id when launched from a notification. onStart sends the card request, and
 * handleResponse chains the replies: a card reply triggers the training-detail request, and a
 * join/leave reply triggers the card request again. parseTrainingRequest merges the details and
 * wires the buttons, then setLabels picks a display state from the signed, replacement and full
 * flags and the joins left. The training, card, acceptReplacement and leavingTraining fields are
 * shared between the click listeners and the response handler.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Detail of single training. Showing training properties: title, time, description, icon, register button
 *
 */
public class TrainingDetailActivity extends GenericActivity {
	public static final String TRAINING_ID = "training_id";
	Training training;
	LinearLayout trainingCell;
	ImageView checkmark;
	SmartImageView icon;
	TextView title,time,date;
	/**
	 * handleResponse compares the incoming task against these references by identity to decide
	 * which parser runs.
	 */
	RequestTask cardInfoRequest, trainingInfoRequest,joinLeaveReqeust;
	TextView description;
	Button detail,addNoteButton;
	AppButton button;
	LinearLayout start,inner,secondButtonInclude;
	Card card;
	/**
	 * Recomputed by every setLabels call and true only in the waiting-for-confirmation replacement
	 * state, where the main button confirms the place instead of joining or leaving.
	 */
	boolean acceptReplacement;
	TextView saveText;
	EditText noteText;
	/**
	 * leavingTraining records whether the last join/leave request was a leave (a refusal counts as
	 * one), so parseJoinLeaveRequest picks the toast and the calendar action.
	 */
	Boolean 
			 handlingDetailResponse=true,
			 leavingTraining=false;
	boolean isFromNotification = false;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Settings are loaded before the static SHOW_TRAINING_USERS flag is read; returning false
        // keeps the inflated menu from being shown.
        getConnection().getSettings();
        if(ConnectionSettings.SHOW_TRAINING_USERS) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isTrue = true;

        // The signed-users screen gets the id under the "training_id" key.
        if(item.getItemId() == R.id.signed) {
            Intent r = new Intent(this,SignedUsersActivity.class);
            r.putExtra("training_id",training.getId());
            startActivity(r);
        } else {
            isTrue = super.onOptionsItemSelected(item);
        }

        return isTrue;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_detail);

		checkmark=(ImageView)this.findViewById(R.id.checkmark_view);

		icon=(SmartImageView)this.findViewById(R.id.icon_view);

		title=(TextView)this.findViewById(R.id.title);
		time=(TextView)this.findViewById(R.id.time_detail);
		trainingCell=(LinearLayout)this.findViewById(R.id.training_cell);
		date=(TextView)this.findViewById(R.id.date);

		description=(TextView)this.findViewById(R.id.description);

		detail=(Button)this.findViewById(R.id.detail);

		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent manual=new Intent(TrainingDetailActivity.this, HelpActivity.class);
				startActivity(manual);

			}
		});

		button=new AppButton(this);

		start=(LinearLayout)this.findViewById(R.id.include);

		inner=(LinearLayout)this.findViewById(R.id.inner);

		// A starting background only; setLabels overrides it per state.
		inner.setBackgroundDrawable(button.getBorderButtonColors());
		saveText=(TextView)this.findViewById(R.id.text);


		secondButtonInclude=(LinearLayout)this.findViewById(R.id.include2);
		// Hidden until setLabels finds a replacement place waiting for confirmation.
		secondButtonInclude.setVisibility(View.GONE);

        Intent intent = getIntent();

        int notificationID = intent.getIntExtra("notificationID", 0);

        // A missing extra yields 0, so only a positive id counts as a notification launch.
        isFromNotification = (notificationID > 0);

		// The card is seeded from extras so the first setLabels can run before the card reply;
		// with the default joins_left of 0, a non-full training shows the weekly-quota state until
		// the reply updates it.
		card = new Card();
		//get basic info about card should be passed via extras
		card.setCredits(intent.getDoubleExtra("credits",0.0));
		card.setJoinsLeft(intent.getIntExtra("joins_left", 0));




        // From the list, every field arrives as an extra, so the description and date can be shown
        // immediately.
        if(!isFromNotification) { // from Trainings activity

            training=new Training();
            training.setDescription(intent.getStringExtra("description"));
            training.setStart(intent.getStringExtra("startsAt"));
            training.setId(intent.getIntExtra("id", 0));
            training.setName(intent.getStringExtra("name"));
            training.setEnd(intent.getStringExtra("endsAt"));
            training.setIsSigned(intent.getBooleanExtra("isSigned", false));
            training.setCapacity(intent.getIntExtra("capacity", 0));
            training.setSigned(intent.getIntExtra("signed", 0));
            training.setPrice(intent.getDoubleExtra("cost", 0));
            training.setIcon(intent.getIntExtra("id_icon",0));

            description.setText(training.getDescription());
            setDateLabel(training.getStart());

        } else { // called from notification

            String notification_training_id = intent.getStringExtra("notification_training_id");

            // Only a non-zero id creates the Training, holding just that id; every other field
            // comes from the detail reply.
            int training_id_from_notification = Integer.parseInt(notification_training_id);

            if(training_id_from_notification != 0) {

                training = new Training();
                training.setId(training_id_from_notification);
            }


        }


        LayoutInflater inflater = getLayoutInflater();
        // The offline overlay is added over the whole content area and reflects connectivity only
        // at creation time.
        View customView = inflater.inflate(R.layout.no_internet, null);

        if (!getDevice().isOnline()) {
            customView.setVisibility(View.VISIBLE);
        } else {
            customView.setVisibility(View.INVISIBLE);
        }

        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        rootView.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On a first visit (HELP_SEEN is 0) the modal opens only when training users are shown.
        if (getSettings().getInt("HELP_SEEN") == 0) {
            getConnection().getSettings();
            if (ConnectionSettings.SHOW_TRAINING_USERS) {
                Intent manual=new Intent(TrainingDetailActivity.this, ModalActivity.class);

                startActivity(manual);
            }
        }

		noteText=(EditText)this.findViewById(R.id.noteText);
		addNoteButton=(Button)this.findViewById(R.id.note);

        // Toggles the note field; its text is sent with join and confirm requests and cleared on
        // leave.
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(noteText.getVisibility() == View.GONE){
                    noteText.setVisibility(View.VISIBLE);
                }else {
                    noteText.setVisibility(View.GONE);
                }
            }
        });

		// Hidden here; setLabels shows it only for the register and confirm-replacement states.
		addNoteButton.setVisibility(View.GONE);


		// A notification launch skips this because the training has only an id; its labels are set
		// after the detail reply.
		if(!isFromNotification) {
            setLabels();
        }

	}

	@Override
	public void onStart() {
		super.onStart();

		// Every return to the activity restarts the chain, so card and training data are reloaded
		// each time; nothing is requested offline.
		if(getDevice().isOnline()) {
			cardInfoRequest = getConnection().makeCardsRequest(this);
			showLoadingDialog(getResources().getString(R.string.card_loading));
		}
	}

	private void showAlert(String jsonStr) {
		// The OK button has an empty listener, so pressing it only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(TrainingDetailActivity.this).create();
		alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.login_fail_title));
		alertDialog.setMessage(jsonStr);
		alertDialog.setButton(getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Reads both values before setting either, so a missing key leaves the card unchanged. For
	 * example, if "credits" is absent, joins_left is read but never stored.
	 */
	private void parseCardRequest(JSONObject response) {
		try {
			int left = response.getInt("joins_left");
			double credits = response.getDouble("credits");
			card.setJoinsLeft(left);
			card.setCredits(credits);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleResponse(final String response, final int responseCode, final RequestTask task) {

		if (Core.DEBUG) {
			Log.d("POWERGEARS.SK", "Response code: " + responseCode + "\nResponse body:\n" + response);
		}

        // The hide is posted to the UI thread; the error branch below also hides the dialog
        // directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideLoadingDialog();
            }
        });

		// response code 0 means the connection failed
		if(responseCode == 0) {
			showToast(getResources().getString(R.string.connection_error));
		} else {

			try {
				JSONObject responseJSON = new JSONObject(response);
				// Only these three codes are treated as errors and shown from the body's "error"
				// field. Any other non-zero code, for example 404 with a JSON body, goes on to the
				// task branches.
				if (responseCode == 500 || responseCode == 422 || responseCode == 403) {
					showAlert(responseJSON.getString("error"));
					handlingDetailResponse = true;
					hideLoadingDialog();
				} else {


					// One join, leave, confirm or refuse action produces three replies in turn:
					// this one, then the card reply, then the training detail. The detail reply
					// rebuilds the buttons and labels.
					if (task == joinLeaveReqeust) {
						TrainingHelper.deleteActualReplacementTraining(this, training.getId());
                        secondButtonInclude.setVisibility(View.GONE);

						parseJoinLeaveRequest(responseJSON);
						cardInfoRequest = getConnection().makeCardsRequest(this);
						showLoadingDialog(getResources().getString(R.string.card_loading));
					}

					// Labels are refreshed with the new joins left before the detail request,
					// except after a notification launch, where the training has only its id.
					if (task == cardInfoRequest) {

						parseCardRequest(responseJSON);
                        if(!isFromNotification) {
                            setLabels();
                        }

						trainingInfoRequest = getConnection().makeTrainingRequest(this, training);
						showLoadingDialog(getResources().getString(R.string.training_loading));
					}

					if (task == trainingInfoRequest) {

						parseTrainingRequest(responseJSON);


					}
				}
			} catch (JSONException e) {
				// A body that is not JSON is only logged; the loading dialog has already been
				// hidden.
				e.printStackTrace();
			}
		}
	}

	private void parseJoinLeaveRequest(JSONObject responseJSON) {
		if (leavingTraining) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.training_leaving_done),Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.training_joining_done),Toast.LENGTH_SHORT).show();
		}

		// On a leave with calendar export on, the training's event is removed if present.
		if (getCalendar().calendarExporting() && leavingTraining) {
			if (getCalendar().checkIfEventExists(training)) {
				getCalendar().removeEventForTraining(training);
			}
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.training_leaving_done), Toast.LENGTH_SHORT).show();
		}


		// On a join, an existing event is removed before a new one is added, so the event is
		// replaced rather than duplicated. Any failure while adding is caught and reported with a
		// toast.
		if(getCalendar().calendarExporting() && !leavingTraining){
            try {
                // A confirmed replacement place is joined a second time: its queued event goes.
                if (getCalendar().checkIfEventExists(training)) {
                    getCalendar().removeEventForTraining(training);
                }
                getCalendar().addEvent(training, description.getText().toString());

            } catch (Exception e){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();

            }

		}

        secondButtonInclude.setVisibility(View.GONE);
	}

	private void parseTrainingRequest(JSONObject responseJSON) throws JSONException {
		// isNull is also true when the key is missing; either way the screen closes.
		if (responseJSON.isNull("details")) {
			showToast(getResources().getString(R.string.training_loading_error));
			finish();
		} else {

			// Any button listeners set below are assigned again on every detail reply, replacing
			// the earlier ones.
			training=TrainingParser.addDetails(training, responseJSON.getJSONObject("details"));

			// The map button gets a listener here only when the location is valid.
			if(training.getLocation().isValid()){
				Button map=(Button)this.findViewById(R.id.right_button);

				map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mapIntent=new Intent(TrainingDetailActivity.this,TrainingMapActivity.class);
						mapIntent.putExtra("training", training);

						startActivity(mapIntent);
					}
				});
			}
			setDateLabel(training.getStart());

			// The choice order is: confirm when acceptReplacement is set; otherwise leave when
			// signed or a replacement; otherwise join. Join and confirm send the note text; leave
			// clears it.
			start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(!acceptReplacement)
						if(training.getIsSigned()||training.getIsReplacement()){
							noteText.setText("");

							joinLeaveReqeust = getConnection().leaveTraining(TrainingDetailActivity.this,training);
							showLoadingDialog(getResources().getString(R.string.training_leaving_loading));
							leavingTraining=true;
                        } else {
                            training.setNote(noteText.getText().toString());
                            joinLeaveReqeust = getConnection().joinTraining(TrainingDetailActivity.this,training);
                            showLoadingDialog(getResources().getString(R.string.training_joining_loading));
                            leavingTraining=false;
                        }
					else {
                        training.setNote(noteText.getText().toString());
						joinLeaveReqeust = getConnection().confirmReplacement(TrainingDetailActivity.this,training);
						showLoadingDialog(getResources().getString(R.string.training_joining_loading));
						leavingTraining=false;
					}
				}
			});
			// The second button is visible only in the confirmation state; it refuses the place
			// and counts as leaving for the toast and calendar handling.
			secondButtonInclude.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(training.getIsSigned() || training.getIsReplacement()){
                        noteText.setText("");

                        joinLeaveReqeust = getConnection().refuseReplacement(TrainingDetailActivity.this,training);
                        showLoadingDialog(getResources().getString(R.string.training_leaving_loading));
                        leavingTraining=true;

					}
				}
			});

			description.setText(training.getDescription());
			// Lets a long description scroll inside its TextView.
			description.setMovementMethod(new ScrollingMovementMethod());

			setLabels();

		}
	}

	private void setDateLabel(String string) {
		// The start value must match this pattern. On a parse failure the exception is logged and
		// the date label keeps its previous text.
		SimpleDateFormat formater=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date _date;
		try {

			_date = formater.parse(string);

			SimpleDateFormat sdf=new SimpleDateFormat("EEEE dd.MM.yyyy",Locale.getDefault());

			String formatedDate=sdf.format(_date);

			// The first character is upper-cased and the rest lower-cased, so a day name like
			// "monday" shows as "Monday".
			date.setText(formatedDate.substring(0, 1).toUpperCase()+formatedDate.substring(1).toLowerCase());
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Branches are tested in order: signed, with three sub-states; not full with joins left above
	 * 0; not full with 0 joins left; replacement; free replacements with joins left above 0; free
	 * replacements with 0 joins left; otherwise full. A negative joins left matches neither
	 * not-full branch and falls through to the later ones.
	 */
	private void setLabels() {

		title.setText(""+training.getName());

		time.setText(training.getStartTime()+" "+training.getEndTime()+" "+training.getPrice()+" €");

		boolean full=training.isFull();
		boolean signIn=training.getIsSigned();
		boolean isReplacement=training.getIsReplacement();

		if(signIn||isReplacement) checkmark.setVisibility(View.VISIBLE);
		else checkmark.setVisibility(View.INVISIBLE);

		getConnection().getSettings();
		// The icon request is signed with an MD5 over the X header, the request path and the
		// private key, joined by colons.
		icon.setImageUrl(ConnectionSettings.API_URL_V2+"media/training_icon/"+training.getId()+"/",Hash.md5(getConnection().getXHeader()+":v2/media/training_icon/"+training.getId()+"/:"+getConnection().getPrivateKey()),this);
		// The start button stays enabled unless the training is full and the user is neither
		// signed nor a replacement.
		start.setEnabled(!full||signIn||isReplacement);
		inner.setEnabled(!full||signIn||isReplacement);
		inner.setSelected(signIn||isReplacement);

		acceptReplacement=false;
		// This defaults to the free places, capacity minus signed (capacity 12 with 9 signed gives
		// 3); most branches below overwrite it.
		detail.setText(TrainingHelper.getFormatedForFreePlace(getApplicationContext(),training.getCapacity()-training.getSigned()));
		detail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Disabled by default; only the full-training branch re-enables it, so only there does its
		// click open HelpActivity.
		detail.setEnabled(false);
		addNoteButton.setVisibility(View.GONE);

		String buttonText;
		if(signIn){
            if (isReplacement && training.getIsWaitingForConfirmation()) { // user claims replacement

                trainingCell.setBackgroundColor(Color.parseColor(getSettings().getValue("color")));

                buttonText=getApplicationContext().getResources().getString(R.string.training_accept_replacement);
                inner.setSelected(true);
                start.setBackgroundColor(Color.WHITE);
                inner.setBackgroundColor(Color.GREEN);
                addNoteButton.setVisibility(View.VISIBLE);

                secondButtonInclude.setVisibility(View.VISIBLE);
                secondButtonInclude.setBackgroundColor(Color.WHITE);
                secondButtonInclude.findViewById(R.id.inner).setBackgroundColor(Color.RED);
                TextView text = ((TextView) secondButtonInclude.findViewById(R.id.text));

                text.setText("Ohlásiť sa");

                // The saved id is deleted again by TrainingHelper when a join/leave reply arrives.
                TrainingHelper.saveActualReplacementTraining(this, training.getId());
                acceptReplacement=true;
                detail.setText(getApplicationContext().getResources().getString(R.string.is_replacement));

            } else if (isReplacement) { // user is substitute

                trainingCell.setBackgroundColor(Color.parseColor(getSettings().getValue("color")));

                buttonText=getApplicationContext().getResources().getString(R.string.training_unregister);
                inner.setSelected(true);
                start.setBackgroundColor(Color.WHITE);
                inner.setBackgroundColor(Color.WHITE);
                detail.setText(getApplicationContext().getResources().getString(R.string.is_replacement));
                secondButtonInclude.setVisibility(View.GONE);


            } else{ // user is trainee

                trainingCell.setBackgroundColor(Color.parseColor(getSettings().getValue("color")));

                buttonText=getApplicationContext().getResources().getString(R.string.training_unregister);
                inner.setSelected(true);
                start.setBackgroundColor(Color.WHITE);
                inner.setBackgroundColor(Color.WHITE);

                secondButtonInclude.setVisibility(View.GONE);

            }
		} else if (!full && card.getJoinsLeft() > 0){ //user can join to training

            trainingCell.setBackgroundColor(getResources().getColor(R.color.white));

            inner.setBackgroundDrawable(button.getBorderButtonColors());
            buttonText=getApplicationContext().getResources().getString(R.string.training_register);

            secondButtonInclude.setVisibility(View.GONE);

            start.setBackgroundColor(Color.WHITE);

            inner.setEnabled(true);
            addNoteButton.setVisibility(View.VISIBLE);
            secondButtonInclude.setVisibility(View.GONE);

		} else if (!full && card.getJoinsLeft() == 0) { // user doesnt have enough weekly quota


            trainingCell.setBackgroundColor(getResources().getColor(R.color.training_full));

			detail.setText(getResources().getString(R.string.training_week_quota));
			start.setBackgroundColor(Color.GRAY);
			buttonText=getApplicationContext().getResources().getString(R.string.training_week_quota);

			inner.setEnabled(false);
			secondButtonInclude.setVisibility(View.GONE);

		} else if (isReplacement) { // user is substitute

            trainingCell.setBackgroundColor(Color.parseColor(getSettings().getValue("color")));

            buttonText=getApplicationContext().getResources().getString(R.string.training_unregister);
            inner.setSelected(true);
            start.setBackgroundColor(Color.WHITE);
            inner.setBackgroundColor(Color.WHITE);
            detail.setText(getApplicationContext().getResources().getString(R.string.is_replacement));
            secondButtonInclude.setVisibility(View.GONE);

        } else if (training.getFreeReplacements()>0 && card.getJoinsLeft() > 0) { // training is full but there are available substitutes

            trainingCell.setBackgroundColor(getResources().getColor(R.color.white));

            inner.setBackgroundDrawable(button.getBorderButtonColors());
            buttonText=getApplicationContext().getResources().getString(R.string.training_register_replacement);
            start.setBackgroundColor(Color.WHITE);
            start.setEnabled(true);
            inner.setEnabled(true);
            secondButtonInclude.setVisibility(View.GONE);
            detail.setText("");

		} else if (training.getFreeReplacements()>0 && card.getJoinsLeft()==0) {

			trainingCell.setBackgroundColor(getResources().getColor(R.color.training_full));

			detail.setText(getResources().getString(R.string.training_week_quota));
			start.setBackgroundColor(Color.GRAY);
			buttonText=getApplicationContext().getResources().getString(R.string.training_week_quota);

			inner.setEnabled(false);
			secondButtonInclude.setVisibility(View.GONE);

		} else { // training is full

            trainingCell.setBackgroundColor(getResources().getColor(R.color.training_full));

            buttonText=getApplicationContext().getResources().getString(R.string.training_full);

			// The trailing spaces leave room before the link drawable placed at the right.
			detail.setText(getApplicationContext().getResources().getString(R.string.training_get_credits)+"   ");

			detail.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getApplicationContext().getResources().getDrawable(R.drawable.link),
					null);
			start.setBackgroundColor(Color.GRAY);
			detail.setEnabled(true);
			inner.setBackgroundColor(Color.GRAY);
			inner.setEnabled(false);
            secondButtonInclude.setVisibility(View.GONE);
		}

		// Every branch assigns buttonText, so it is always set here.
		saveText.setText(buttonText);
	}

	public void showTrainees(View view) {
		// The extra key here is "trainingID", unlike the "training_id" key used for the
		// signed-users screen.
		Intent intent=new Intent(this,TrainingUsersActivity.class);

		intent.putExtra("trainingID",training.getId());
		startActivity(intent);
	}
    @Override
    public void onBackPressed() {
        // After a notification launch, the tab screen opens at tab 1 and this activity finishes.
        // super.onBackPressed still runs afterwards.
        if(isFromNotification){
            Intent intent = new Intent(this, TabLayout.class);
            intent.putExtra("active_tab", 1);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }
}
