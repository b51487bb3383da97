/*
 * Shows diagnostic details about the app and the signed-in user: app version with the Android
 * release, screen size, user mail and id, selected gym index, client id and login time. Tapping
 * the button builds a plain-text send intent to the configured contact address. Its body repeats
 * the same details, and the intent is launched through a chooser before the screen closes.
 */
package com.priroria.framework.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.buttons.AppButton;
import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.models.User;

public class ApplicationInfo extends GenericActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application);

		TextView buttonLabel = (TextView) findViewById(R.id.text);
		buttonLabel.setText(this.getResources().getString(
				R.string.application_tech_support));

		final TextView version = (TextView) findViewById(R.id.version);
		final DeviceInfo device = new DeviceInfo(this);
		version.setText(device.getAppVersion() + " (Android "
				+ Build.VERSION.RELEASE + ")");

		final TextView resolution = (TextView) findViewById(R.id.resolution);
		resolution.setText(device.getScreenWidth(this) + "x"
                + device.getScreenHeight(this));
		
		final TextView userMail = (TextView)findViewById(R.id.user_mail);
		userMail.setText(User.getUserMail(getSettings()));
		
		final TextView userId = (TextView)findViewById(R.id.user_id);
		final Settings settings = new Settings(this);
		// Concatenated with an empty string because TextView.setText(int) would treat the number
		// as a string resource id.
		userId.setText(settings.getInt("user_id")+"");
		
		final TextView xGym = (TextView)findViewById(R.id.x_gym);
		xGym.setText(settings.getValue("selected_gym_index"));
		
		final TextView xClient = (TextView)findViewById(R.id.x_client);
		// Called before each read of the static ConnectionSettings values, both here and in the
		// click handler.
		getConnection().getSettings();
		xClient.setText(ConnectionSettings.X_CLIENT_ID+"");
		
		final TextView loggedTime = (TextView)findViewById(R.id.user_logged);
		loggedTime.setText(getSettings().getValue("user_login_time"));
		
		LinearLayout exportButton = (LinearLayout) findViewById(R.id.inner);
        // The row is styled with AppButton's border state colours.
        exportButton.setBackgroundDrawable(new AppButton(this)
                .getBorderButtonColors());
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent emailIntent = new Intent(Intent.ACTION_SEND);
            	emailIntent.setData(Uri.parse("mailto:"));
            	emailIntent.setType("text/plain");
            	getConnection().getSettings();
            	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ConnectionSettings.CONTACT_MAIL});
                 emailIntent.putExtra(Intent.EXTRA_SUBJECT, getDevice().getAppName());
                 
                 String data = device.getAppVersion() + " (Android "
         				+ Build.VERSION.RELEASE + ")\n";
                 String resolution = device.getScreenWidth(ApplicationInfo.this) + "x"
                         + device.getScreenHeight(ApplicationInfo.this) + "\n";
                 // Produces a line such as "mail [42/loginTime]": the mail, then the user id and
                 // login time separated by a slash.
                 String user = User.getUserMail(settings) + " [" + settings.getInt("user_id") + "/" + settings.getValue("user_login_time") + "]\n";
                 String selectedGym = settings.getValue("selected_gym_index");
                 getConnection().getSettings();
                 String gym = selectedGym + " " + ConnectionSettings.X_CLIENT_ID;
                 
                 // The body opens with blank lines and a separator, which leaves room to write
                 // above the appended diagnostics.
                 emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n____________\n" + data + resolution + user + gym);

                try {
                    startActivity(Intent.createChooser(emailIntent,
                            "Send mail..."));
                    // The screen closes only once the chooser starts; if no activity handles the
                    // intent, the exception is swallowed and the screen stays open.
                    finish();
                } catch (ActivityNotFoundException ex) {}
            }
        });
	}
}
