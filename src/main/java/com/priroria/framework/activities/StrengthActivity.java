/*
 * Exercise chooser with two modes picked by the HISTORY extra, one button per name in the
 * strength_names array. In selection mode each tap toggles a button's selected state and
 * checkmark. The start row stays disabled until at least one button is selected, and tapping it
 * sends the selected names to StrengthDetailActivity. In history mode the start row is hidden and
 * tapping a name opens StrengthHistoryActivity for it. All the buttons share one listener, which
 * reads showingHistory to choose between the two modes.
 */
package com.priroria.framework.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.buttons.AppButton;

import java.util.ArrayList;

public class StrengthActivity extends GenericActivity {

    View.OnClickListener buttonListener;
    private int selected = 0;
    /**
     * Read once in onCreate from the HISTORY extra and used by the shared button listener.
     */
    private boolean showingHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strength);

        LinearLayout start = (LinearLayout) findViewById(R.id.include);
        final LinearLayout inner = (LinearLayout) start.findViewById(R.id.inner);
        // The start row begins disabled because no exercise is selected yet.
        start.setEnabled(false);
        inner.setEnabled(false);


        showingHistory = getIntent().getBooleanExtra("HISTORY", false);


        buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                if (showingHistory) {
                    Intent history = new Intent(StrengthActivity.this, StrengthHistoryActivity.class);
                    // The button's visible text is what identifies the exercise to the history
                    // screen.
                    history.putExtra("SELECTED", button.getText());
                    startActivity(history);
                } else {
                    Drawable image = getResources().getDrawable(R.drawable.checkmark);
                    // setCompoundDrawables draws with the drawable's own bounds, so without
                    // setBounds the checkmark would have an empty size and not appear.
                    image.setBounds(0, 0, 26, 26);

                    // A button that is already selected gets a null drawable, which removes its
                    // checkmark as it is deselected.
                    if (v.isSelected()) {
                        image = null;
                    }

                    v.setSelected(!v.isSelected());

                    // Calls the activity's isSelected, which scans every button after the toggle
                    // above. For example, deselecting the only selected button leaves no selection
                    // and disables the start row.
                    inner.setEnabled(isSelected());

                    button.setCompoundDrawables(null, null, image, null);
                }
            }
        };


        if (showingHistory) {
            start.setVisibility(View.INVISIBLE);
            LinearLayout separator = (LinearLayout) findViewById(R.id.separator);
            TextView title = (TextView) findViewById(R.id.title);
            separator.setVisibility(View.INVISIBLE);
            title.setText(getResources().getString(R.string.strength_title_history));
        } else {
            LinearLayout header = (LinearLayout) findViewById(R.id.header);
            header.setVisibility(View.GONE);
        }

        AppButton button = new AppButton(this);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText(getResources().getString(R.string.strength_excercise_start));
        inner.setBackgroundDrawable(button.getBorderButtonColors());

        inner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        View noInternetView = this.getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
        ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        v.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String[] names = getResources().getStringArray(R.array.strength_names );

        LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
        for ( String name : names ) {
            // The strength_button layout's root must be a FullButton, or this cast fails.
            FullButton b = (FullButton) getLayoutInflater().inflate(R.layout.strength_button, null);
            b.setText(name);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins are in pixels: 10 above and 10 below each button.
            lp.setMargins(0, 10, 0, 10);
            b.setLayoutParams( lp );

            wrapper.addView(b);

            b.setOnClickListener(buttonListener);
            b.setTag(name);

            if (showingHistory) {
                // In history mode the buttons use the plain white style, since there is no
                // selection to show.
                b.setBackgroundDrawable(button.getWhiteButton());
            }
        }

        // Collects the names of the selected buttons in on-screen order. The ArrayList goes into
        // the intent as a Serializable, and StrengthDetailActivity reads it back with
        // getSerializableExtra.
        inner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent manual = new Intent(StrengthActivity.this, StrengthDetailActivity.class);
                LinearLayout layout = (LinearLayout) findViewById(R.id.wrapper);
                ArrayList<String> names = new ArrayList<>();
                for ( int i = 0; i < layout.getChildCount(); i++ ) {
                    FullButton button1 = (FullButton) layout.getChildAt(i);
                    if ( button1.isSelected() ) {
                        names.add(button1.getText().toString());
                    }
                }
                manual.putExtra("SELECTED", names);
                startActivity(manual);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showingHistory) {
            selected = 0;
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.wrapper);
        for ( int i = 0; i < layout.getChildCount(); i++ ) {
            FullButton button = (FullButton) layout.getChildAt(i);
            // Lets each button update its own appearance whenever the screen returns to the
            // foreground.
            button.refresh(this);
        }

    }

    /**
     * Returns true at the first selected button it finds, and false if none are selected or the
     * wrapper has no children.
     */
    private boolean isSelected() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.wrapper);
        for ( int i = 0; i < layout.getChildCount(); i++ ) {
            FullButton button = (FullButton) layout.getChildAt(i);
            if ( button.isSelected() ) {
                return true;
            }
        }
        return false;
    }



}
