/*
 * Lets the user switch calendar export on or off. On creation it requests WRITE_CALENDAR if that
 * is not yet granted, then paints the label and button from the stored export flag. Each button
 * tap flips that flag and repaints through updateGui.
 */
package com.priroria.framework.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.buttons.AppButton;

public class CalendarActivity extends GenericActivity {

	/**
	 * Request code passed to requestPermissions for the calendar permission.
	 */
	static final Integer CALENDAR = 0x4;
	private LinearLayout exportButton;
	private TextView calendar;
	private TextView buttonLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		calendar = (TextView) findViewById(R.id.calendar_label);

		askForPermission(Manifest.permission.WRITE_CALENDAR, CALENDAR);

		buttonLabel = (TextView) findViewById(R.id.text);
		buttonLabel.setText(getResources().getString(
				R.string.calendar_export_enable));

		exportButton = (LinearLayout) findViewById(R.id.inner);
		exportButton.setBackgroundDrawable(new AppButton(this)
				.getBorderButtonColors());
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current flag and applies its opposite: with export on, the GUI
				// switches to the off look and 0 is stored; with it off, it gets the on look and 1
				// is stored.
				Boolean enable = getCalendar().calendarExporting();
				updateGui(!enable);
				getCalendar().setCalendarExport(!enable ? 1 : 0);
			}
		});
		
		updateGui(getCalendar().calendarExporting());
	}

	/**
	 * Asks only when the permission is not yet granted.
	 */
	private void askForPermission(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(CalendarActivity.this,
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

	/**
	 * The label states the current mode, while the button text offers the opposite action. When
	 * export is enabled, the label gets a checkmark and the background from the "color" setting;
	 * Color.parseColor throws if that value is not a colour string.
	 */
	private void updateGui(Boolean enable) {
		if (enable) {
			calendar.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.checkmark), null);
			calendar.setBackgroundColor(Color.parseColor(getSettings().getValue("color")));
			calendar.setText(getResources().getString(
					R.string.calendar_export_on));
			buttonLabel.setText(getResources().getString(
					R.string.calendar_export_disable));
			exportButton.setSelected(true);
		} else {
			calendar.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			calendar.setBackgroundColor(getResources()
					.getColor(R.color.white));
			calendar.setText(getResources().getString(
					R.string.calendar_export_off));
			buttonLabel.setText(getResources().getString(
					R.string.calendar_export_enable));
			exportButton.setSelected(false);
		}
	}

}
