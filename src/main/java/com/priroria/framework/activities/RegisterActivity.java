/*
 * Registration screen: the form is checked locally, sent as a registration request with this
 * activity as callback, and the reply handled in handleResponse. The register button is enabled
 * only while every text field directly inside input_parent is filled. A failed local check shows
 * the form's own message, while server replies lead to login and navigation, to a field-specific
 * error looked up by resource name through showError, or to an e-mail-exists dialog.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.forms.RegistrationForm;
import com.priroria.framework.tasks.RequestTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. On success it logs in with the returned token and opens TabLayout, with the
 * gym list above it while no gym is chosen yet.
 */
public class RegisterActivity extends GenericActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        final Button registerButton = (Button) findViewById(R.id.register_button);
        final Button terms = (Button) findViewById(R.id.terms);

        terms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the support URL in WebActivity, passed under the "URL" extra.
                Intent manual = new Intent(RegisterActivity.this, WebActivity.class);
                manual.putExtra("URL", getString(R.string.support_url));
                RegisterActivity.this.startActivity(manual);
            }
        });

        final View view = getLayoutInflater().inflate(R.layout.no_internet, null);
        // Visibility is set once from the connection state at creation.
        view.setVisibility(!this.getDevice().isOnline() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        vg.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fields are looked up on each click, and all six values are copied into the form
                // before validation.
                EditText password1 = (EditText) findViewById(R.id.password1);
                EditText password2 = (EditText) findViewById(R.id.password2);
                EditText first_name = (EditText) findViewById(R.id.first_name);
                EditText last_name = (EditText) findViewById(R.id.last_name);
                EditText email = (EditText) findViewById(R.id.email);
                EditText telephone = (EditText) findViewById(R.id.telephone);

                RegistrationForm form = new RegistrationForm(RegisterActivity.this);

                form.setEmail(email.getText().toString());
                form.setPassword(password1.getText().toString());
                form.setPassword2(password2.getText().toString());
                form.setFirstName(first_name.getText().toString());
                form.setLastName(last_name.getText().toString());
                form.setTelephone(telephone.getText().toString());

                // validate decides locally; on failure nothing is sent and the dialog shows the
                // form's message, on success the loading dialog stays until handleResponse hides
                // it.
                if (!form.validate()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                    alertDialog.setTitle(RegisterActivity.this.getApplicationContext().getResources().getString(R.string.login_fail_title));
                    alertDialog.setMessage(form.getErrorMessage());
                    alertDialog.setButton(RegisterActivity.this.getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();
                } else {
                    RegisterActivity.this.showLoadingDialog(RegisterActivity.this.getResources().getString(R.string.register_loading));
                    RegisterActivity.this.getConnection().makeRegistrationRequest(RegisterActivity.this, form);
                }
            }
        });

        final RelativeLayout parent = (RelativeLayout) findViewById(R.id.input_parent);

        TextWatcher textChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Boolean enableSending = true;
                // Checks only direct EditText children of input_parent and stops at the first
                // empty one; a single empty field disables the button.
                for (int count2 = 0; count2 < parent.getChildCount(); count2 ++) {
                    if (parent.getChildAt(count2) instanceof EditText) {
                        EditText edit = (EditText) parent.getChildAt(count2);
                        if (edit.getText().toString().length() == 0) {
                            enableSending = false;
                            break;
                        }
                    }

                }
                registerButton.setEnabled(enableSending);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The same watcher goes on each direct EditText child, so typing in any of them re-checks
        // all of them.
        for (int count = 0; count < parent.getChildCount(); count ++) {
            if (parent.getChildAt(count) instanceof EditText) {
                EditText edit = (EditText) parent.getChildAt(count);
                edit.addTextChangedListener(textChanged);
            }

        }
    }
    @Override
    public void handleResponse(final String response, int responseCode, RequestTask task) {
        if (Core.DEBUG){
            Log.d("POWERGEARS.SK", "Response code: " + responseCode);
        }
        // Hidden for every reply code before any branch runs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideLoadingDialog();
            }
        });

        // Code 0 is treated as no connection and only gets a toast.
        if (responseCode == 0) {
            this.showToast(this.getResources().getString(R.string.connection_error));
        }else{
            // A body that is not JSON reads as an empty object, so the field reads below throw
            // JSONException, which is caught.
            JSONObject responseJSON = new JSONObject();
            try {
                responseJSON = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Codes other than 0, 200, 422 and 409 only hide the loading dialog.
            if (responseCode == 200) {
                try {
                    EditText email = (EditText) findViewById(R.id.email);
                    // The typed e-mail becomes the stored user name.
                    Core.logInWithToken(this, responseJSON.getString("token"), email.getText().toString(), responseJSON.getInt("id_user"));

                    Intent trainings = new Intent(this.getApplicationContext(), TabLayout.class);
                    // NEW_TASK is set because the start goes through the application context
                    // rather than this activity; CLEAR_TOP drops activities above an existing
                    // TabLayout in the task.
                    trainings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    trainings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.getApplicationContext().startActivity(trainings);
                    if (this.getSettings().getValue("selected_gym_index").isEmpty()) {
                        Core.presentGymsScreenView(this, GymsActivity.class);
                    }
                } catch (JSONException e) {
                    // A 200 without token or id_user ends here with only a stack trace; no dialog
                    // is shown.
                    e.printStackTrace();
                }

            } else if (responseCode == 422) {
                try {
                    // Only the first key the iterator yields is reported:
                    // {"errors":{"email":"taken","phone":"short"}} shows one dialog, for email and
                    // taken.
                    JSONObject error = responseJSON.getJSONObject("errors");

                    Iterator<String> errorIterator = error.keys();

                    if(errorIterator.hasNext()){
                        String key = errorIterator.next();
                        this.showError(key, error.getString(key));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (responseCode == 409) {
                // 409 shows the e-mail-exists message with the same title and button as the other
                // dialogs.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(this.getApplicationContext().getResources().getString(R.string.login_fail_title));
                alertDialog.setMessage(this.getString(R.string.email_exists));
                alertDialog.setButton(this.getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Maps a server field and code to a string resource by name: field "email" with code "invalid"
     * looks up register_error_email_invalid.
     */
    private void showError(String errorField, String code){
        String key = "register_error_" + errorField + "_" + code;

        String errorMessage = "";
        try {
            // getIdentifier returns 0 for an unknown name and getString then throws; the catch
            // leaves errorMessage empty, so the dialog shows just its title and button.
            errorMessage = getResources().getString(getResources().getIdentifier(key, "string", getPackageName()));
        }
        catch (Exception e) {

        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(this.getApplicationContext().getResources().getString(R.string.login_fail_title));
        alertDialog.setMessage(errorMessage);
        alertDialog.setButton(this.getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }
}
