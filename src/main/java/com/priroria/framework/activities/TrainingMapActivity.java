/*
 * Reads the Training passed as the serializable "training" extra, shows its name and its location
 * as "street, zip city", and on the button opens whichever app handles a geo: URI.
 */
package com.priroria.framework.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.models.Training;
import com.priroria.framework.models.TrainingLocation;

/**
 * Where the "training" extra takes place: its name and address, and a button that hands its
 * coordinates to the device's map app.
 */
public class TrainingMapActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_map);

        // The extra must be present and must carry a location, as both are used directly.
        final Training training = (Training) getIntent().getSerializableExtra("training");
        final TrainingLocation location = training.getLocation();

        ((TextView) findViewById(R.id.map_name)).setText(training.getName());
        ((TextView) findViewById(R.id.map_address)).setText(location.getStreet() + ", " + location.getZip() + " " + location.getCity());

        findViewById(R.id.map_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String point = location.getLatitude() + "," + location.getLongitude();
                // For latitude 50.08, longitude 14.42 and name "Gym A" this gives
                // geo:50.08,14.42?q=50.08,14.42(Gym%20A); Uri.encode keeps spaces and brackets in
                // the name from breaking the query.
                Uri geo = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(training.getName()) + ")");
                startActivity(new Intent(Intent.ACTION_VIEW, geo));
            }
        });
    }
}
