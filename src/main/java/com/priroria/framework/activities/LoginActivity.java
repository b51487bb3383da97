/*
 * Login screen offering password login, Facebook login and a link to registration. onCreate picks
 * the Facebook app id, wires the buttons and starts a settings-list request whose task is kept in
 * settingListTask. Both login paths send a request with this activity as callback, and
 * handleResponse first separates the settings reply by task identity, then for login replies
 * stores the token through Core and finishes, or shows an error dialog. The Facebook path runs in
 * steps: authorize, then a "me" profile request through AsyncFacebookRunner, then the server
 * login, with the profile e-mail kept in facebookUser for the last step.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priroria.budlepsi.R;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.forms.FacebookLoginForm;
import com.priroria.framework.forms.LoginForm;
import com.priroria.framework.parsers.ClientSettingsParser;
import com.priroria.framework.tasks.RequestTask;
import com.facebook.AsyncFacebookRunner;
import com.facebook.DialogError;
import com.facebook.Facebook;
import com.facebook.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends GenericActivity{

    Facebook facebook;
    AsyncFacebookRunner mAsyncRunner;
    /**
     * E-mail from the last Facebook profile read; empty means handleResponse takes the user name
     * from the login field.
     */
    String facebookUser = "";
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always only
     * shows the toast.
     */
    private long mBackPressed;
    /**
     * Task of the settings-list request, compared by reference in handleResponse to route its
     * reply to the settings parser.
     */
    RequestTask settingListTask;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the previous one leaves: it opens the home screen,
        // finishes this activity and ends the process; presses at 10000 and 11500 ms exit, presses
        // at 10000 and 12500 ms only show the toast again.
        if (mBackPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);

        } else
            Toast.makeText(getBaseContext(), "Stla\u010dte e\u0161te raz pre vypnutie!", Toast.LENGTH_SHORT).show();
        // Recorded on every press, so the two-second window always counts from the latest press.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        final EditText login = (EditText) findViewById(R.id.login);
        final EditText password = (EditText) findViewById(R.id.password);
        final Button loginButton = (Button) findViewById(R.id.login_button);
        final Button facebookButton = (Button) findViewById(R.id.facebook_button);
        final Button registerButton = (Button) findViewById(R.id.register_button);


        // A non-empty "app.fb.application_id" setting wins; otherwise a settings fetch is started
        // and the built-in ConnectionSettings id is used for now.
        if (this.getSettings().getValue("app.fb.application_id") != null && !this.getSettings().getValue("app.fb.application_id").equals("")){
            this.facebook = new Facebook(this.getSettings().getValue("app.fb.application_id" ));
        }else{
            this.getConnection().getSettings();
            this.facebook = new Facebook(ConnectionSettings.FACEBOOK_ID);
        }

        this.mAsyncRunner = new AsyncFacebookRunner(this.facebook);
        // Starts with the same text color the text watcher gives while a field is empty.
        loginButton.setTextColor(Color.parseColor("#7d7a79"));


        final View view = getLayoutInflater().inflate(R.layout.no_internet, null);

        view.setVisibility(!this.getDevice().isOnline() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        vg.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        TextWatcher textChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Shared by both fields: the button is enabled only while login and password are
                // both non-empty, and its text color follows that state.
                loginButton.setEnabled(login.getText().length() > 0 && password.getText().length() > 0);
                int color = loginButton.isEnabled() ? Color.parseColor("#000000") : Color.parseColor("#7d7a79");
                loginButton.setTextColor(color);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        login.addTextChangedListener(textChanged);
        password.addTextChangedListener(textChanged);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivity(register);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A password login: the e-mail of an earlier, refused Facebook try is dropped.
                LoginActivity.this.facebookUser = "";
                LoginForm form = new LoginForm();
                form.setName(login.getText().toString());
                form.setPassword(password.getText().toString());
                LoginActivity.this.showLoadingDialog(LoginActivity.this.getResources().getString(R.string.loging_loading));
                LoginActivity.this.getConnection().makeLoginRequest(LoginActivity.this, form);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read again on click because the settings-list reply, saved by handleResponse,
                // may have supplied the id after onCreate.
                if (LoginActivity.this.getSettings().getValue("app.fb.application_id") != null && !LoginActivity.this.getSettings().getValue("app.fb.application_id").equals("")){
                    LoginActivity.this.facebook.setAppId(LoginActivity.this.getSettings().getValue("app.fb.application_id"));
                }
                // Only the e-mail permission is requested; the error and cancel callbacks below do
                // nothing, so the screen stays as it was.
                LoginActivity.this.facebook.authorize(LoginActivity.this, new String[]{"email"}, -1, new Facebook.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        Bundle params = new Bundle();
                        params.putString("facebook_token", values.getString("access_token"));
                        params.putString("fields", "email,first_name,last_name");
                        params.putBoolean("social_login", true);
                        params.putBoolean("facebook", true);
                        params.putBoolean("save", true);

                        // The profile is read with the new access token; the reply is expected to
                        // hold email, id, first_name and last_name.
                        LoginActivity.this.mAsyncRunner.request("me", params, new AsyncFacebookRunner.RequestListener() {
                            @Override
                            public void onComplete(String response, Object state) {
                                try {
                                    JSONObject responseJSON = new JSONObject(response);
                                    FacebookLoginForm form = new FacebookLoginForm();
                                    Log.i("FACEBOOK", responseJSON.toString());
                                    // getString throws JSONException when a field is missing, so
                                    // no server login is sent and only the stack trace is printed.
                                    form.setEmail(responseJSON.getString("email"));
                                    form.setUserId(responseJSON.getString("id"));
                                    form.setLastName(responseJSON.getString("last_name"));
                                    form.setFirstName(responseJSON.getString("first_name"));
                                    form.setAccessToken(values.getString("access_token"));

                                    // Stored before the request so handleResponse can use the
                                    // e-mail as the user name.
                                    LoginActivity.this.facebookUser = form.getEmail();

                                    LoginActivity.this.getConnection().makeFacebookLoginRequest(LoginActivity.this, form);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onIOException(IOException e, Object state) {

                            }

                            @Override
                            public void onFileNotFoundException(FileNotFoundException e, Object state) {

                            }

                            @Override
                            public void onMalformedURLException(MalformedURLException e, Object state) {

                            }

                            @Override
                            public void onFacebookError(FacebookError e, Object state) {

                            }
                        });

                    }

                    @Override
                    public void onFacebookError(FacebookError error) {

                    }

                    @Override
                    public void onError(DialogError e) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // Started last; its reply arrives through handleResponse like the login replies.
        this.settingListTask = this.getConnection().makeSettingList(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Facebook SDK can complete an authorization that returns through an
        // activity result.
        this.facebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    public void handleResponse(final String response, int responseCode, RequestTask task) {
        // The settings reply is saved whatever its code and does not touch the loading dialog.
        if (task == this.settingListTask){
            ClientSettingsParser.save(response, this.getSettings());
        }else{
            if (Core.DEBUG){
                Log.d("POWERGEARS.SK", "Response code: " + responseCode);
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });

            // Code 0 means no connection and gets a toast, not a dialog.
            if (responseCode == 0){
                Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }else {
                // A body that is not JSON reads as an empty object, so a 200 shows the failure.
                JSONObject responseJSON = new JSONObject();
                try {
                    responseJSON = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseCode == 200) {
                    try {
                        EditText loginName = (EditText) this.findViewById(R.id.login);
                        // After a Facebook login facebookUser holds the profile e-mail; after a
                        // password login the click handler emptied it, so the typed name is used.
                        String userName = this.facebookUser.length() == 0 ? loginName.getText().toString() : this.facebookUser;
                        Core.logInWithToken(this, responseJSON.getString("token"), userName, responseJSON.getInt("id_user"));
                        // When no gym has been chosen yet, the gym list screen is opened as well.
                        if (this.getSettings().getValue("selected_gym_index").isEmpty()) {
                            Core.presentGymsScreenView(this, GymsActivity.class);
                        }
                        this.finish();
                        // Returning here skips the error dialog below, which a 200 reaches only
                        // through a JSONException.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String error_message = "";

                // 403 gets the failed-login text, 409 the e-mail-exists text, every other code
                // including a failed 200 the generic failure text.
                if (responseCode == 403) {
                    error_message = this.getApplicationContext().getResources().getString(R.string.login_fail_text);
                } else if (responseCode == 409) {
                    error_message = this.getApplicationContext().getResources().getString(R.string.email_exists);
                } else {
                    error_message = this.getApplicationContext().getResources().getString(R.string.login_fail_text_2);
                }

                // Built here and shown through the UI thread, like the dialog hiding above; its OK
                // button only closes it.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(this.getApplicationContext().getResources().getString(R.string.login_fail_title));
                alertDialog.setMessage(error_message);
                alertDialog.setButton(this.getApplicationContext().getResources().getString(R.string.login_fail_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.show();
                    }
                });
            }
        }
    }
}
