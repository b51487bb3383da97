/*
 * Offers three contact rows. The mail row opens a mail chooser addressed to the text shown in that
 * row, and the two phone rows place a call to the number shown in them. CALL_PHONE is requested on
 * creation, and a call is started only while it is granted.
 */
package com.priroria.framework.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;

public class ContactsActivity extends GenericActivity implements View.OnClickListener {
	
	/**
	 * Request code passed to requestPermissions for the phone permission.
	 */
	static final Integer CALL_PHONE = 0x5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		
		LinearLayout one = (LinearLayout)findViewById(R.id.contact1);
		one.setOnClickListener(this);
		LinearLayout two = (LinearLayout)findViewById(R.id.contact2);
		two.setOnClickListener(this);
		LinearLayout three = (LinearLayout)findViewById(R.id.mailcontact);
		three.setOnClickListener(this);
		
		askForPermission(Manifest.permission.CALL_PHONE, CALL_PHONE);
	}

	private void askForPermission(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(ContactsActivity.this,
				permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				ActivityCompat.requestPermissions(this,
						new String[] { permission },
						requestCode);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { permission },
						requestCode);
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		// The mail row is matched by id; any other clicked row is treated as a phone row.
		if (v.getId() == R.id.mailcontact) {
			// Searched inside the clicked row, so the address comes from that row's own text.
			TextView mail = (TextView) v.findViewById(R.id.mail);
			Log.i("Mail", String.valueOf(mail.getText()));

			// Builds a mailto URI with the address as the scheme-specific part, which is the form
			// ACTION_SENDTO takes.
			Uri uri = Uri.fromParts("mailto", String.valueOf(mail.getText()), null);

			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(Intent.createChooser(sendIntent, "Send Email"));
		} else {
			TextView mobile = (TextView) v.findViewById(R.id.mobile);
			TextView mobile2 = (TextView) v.findViewById(R.id.mobile2);
			// A phone row holds either a mobile or a mobile2 view; mobile2 is read only when the
			// row has no mobile view.
			String phoneNumber = mobile != null ? String.valueOf(mobile
					.getText()) : String.valueOf(mobile2.getText());
			// Trimmed so spaces around the shown number do not end up in the tel: URI.
			String uri = "tel:" + phoneNumber.trim();

			// ACTION_CALL dials without user confirmation and needs CALL_PHONE to be granted;
			// without it the permission is asked for again when the rationale may be shown.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));

			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat
						.shouldShowRequestPermissionRationale(
								this,
								Manifest.permission.CALL_PHONE)) {
					askForPermission(Manifest.permission.CALL_PHONE, CALL_PHONE);
				}
			} else {
				startActivity(intent);
			}
		}
	}

}
