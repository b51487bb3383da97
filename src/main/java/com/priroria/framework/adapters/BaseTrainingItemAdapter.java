/*
 * Builds the schedule list from Training items: an item with an empty date is a bookable training
 * row, and any other item is a section header that shows that date. For training rows it draws an
 * occupancy bar, the free place text and an icon. It also sets a pressed and normal background
 * whose colours depend on whether the user is signed up, whether the training is full, any free
 * replacements and the joins left on the card. The joins count is read from the Card once in the
 * constructor, so later changes to the card do not reach this adapter.
 */
package com.priroria.framework.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.helpers.Hash;
import com.priroria.framework.helpers.TrainingHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.Training;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class BaseTrainingItemAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Training> data;
    /**
     * Static, so all instances share one inflater and each constructor replaces it with the one
     * from its own activity.
     */
    private static LayoutInflater inflater=null;
    /**
     * Read once from the card and compared with 0 in getView.
     */
    private int joinsLeft = 0;

    public BaseTrainingItemAdapter(Activity a, ArrayList<Training> d, Card card)
    {
        activity = a;
        data=d;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.joinsLeft = card.getJoinsLeft();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;

        Training training = data.get(position);

        // An empty date marks a training row; a non-empty date marks a section header.
        if(training.getDate().length() == 0) {
            // A recycled view is reused only if it contains R.id.artist; otherwise a new
            // training_cell is inflated. Either way the image is cleared so the previous row's
            // icon does not show while the new one loads.
            if (convertView != null && vi.findViewById(R.id.artist) != null) {
                SmartImageView thumb_image = (SmartImageView) vi.findViewById(R.id.list_image);

                thumb_image.setImageDrawable(null);
            }

            if (convertView == null || vi.findViewById(R.id.artist) == null) {
                vi = inflater.inflate(R.layout.training_cell, null);

                SmartImageView thumb_image = (SmartImageView) vi.findViewById(R.id.list_image);
                thumb_image.setImageDrawable(null);
            }

            // The cast requires the adapter's activity to be a GenericActivity; any other activity
            // causes a ClassCastException here.
            GenericActivity context = (GenericActivity)activity;

            TextView title = (TextView) vi.findViewById(R.id.title);
            TextView detail = (TextView) vi.findViewById(R.id.artist);
            SmartImageView thumb_image=(SmartImageView) vi.findViewById(R.id.list_image);

            LinearLayout progressBar = (LinearLayout)vi.findViewById(R.id.progressbar);
            ImageView disclousure = (ImageView)vi.findViewById(R.id.disclousure);
            TextView time = (TextView)vi.findViewById(R.id.time);

            float eventCapacity = training.getCapacity();
            float inSpace = training.getSigned();
            float freeSpace = eventCapacity - inSpace;

            // This reduces to signed / capacity: a capacity of 10 with 4 signed gives 0.4. That
            // value is the bar's layout weight and, below, an alpha of 102. Because this is float
            // division, a capacity of zero yields NaN or infinity rather than throwing.
            float space = (eventCapacity - freeSpace)/eventCapacity;

            progressBar.setBackgroundColor(Color.parseColor(context.getSettings().getValue("color")));
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, space));

            title.setText(training.getName());
            time.setText(training.getStartTime() + " " + training.getEndTime());

            detail.setText(TrainingHelper.getFormatedForFreePlaceWithReplacement(this.activity, training.getFreePlacesCount(), training.getFreeReplacements()));
            detail.setTextColor(activity.getResources().getColor(R.color.app_text_color));

            // A training with an icon loads it from the v2 media URL. The second argument is an
            // MD5 of the connection's X header, the media path and the private key, joined with
            // colons. Without an icon, the kettlebell drawable is used as the background.
            if (training.getIcon() > 0) {
                context.getConnection().getSettings();
                thumb_image.setBackgroundDrawable(null);
                thumb_image.setImageUrl(
                        ConnectionSettings.API_URL_V2 + "media/training_icon/" + training.getId() + "/",
                        Hash.md5(context.getConnection().getXHeader() + ":v2/media/training_icon/" + training.getId() + "/:" + context.getConnection().getPrivateKey()),
                        context
                );
            } else {
                thumb_image.setBackgroundDrawable(
                        activity.getResources().getDrawable(
                                R.drawable.training_type_kettlebell
                        )
                );
            }

            boolean trainingIsFull = training.isFull();
            boolean isSignedForTraining = training.getIsSigned();
            boolean replacementSignedForTraining = training.getIsReplacement();
            boolean isScheduled = training.getIsScheduled();

            if(!isScheduled) {

            }

            int color = 0;
            int pressedColor = 0;
            // The open icon, unless a branch below disables it; a recycled row may hold the disabled one.
            disclousure.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.disclousure));
            StateListDrawable stateListDrawable = new StateListDrawable();

            // The branches are tried in order and the first match wins: signed, open with joins,
            // open without joins, replacement signed, full with free replacements and joins, full
            // with free replacements and no joins, then the rest. A negative joinsLeft matches
            // neither joins test for an open training, so it falls through to the replacement
            // checks.
            if (isSignedForTraining) {
                color = Color.parseColor(context.getSettings().getValue("color"));
                pressedColor = Color.parseColor(context.getSettings().getValue("selected_color"));
                progressBar.setBackgroundColor(Color.parseColor(context.getSettings().getValue("selected_color")));
                detail.setTextColor(Color.BLACK);
            } else if (!trainingIsFull && this.joinsLeft > 0) {
                progressBar.setBackgroundColor(Color.parseColor(context.getSettings().getValue("color")));
                color = activity.getResources().getColor(R.color.white);
                pressedColor = activity.getResources().getColor(R.color.white_pressed);
            } else if (!trainingIsFull && this.joinsLeft == 0) {
                color = activity.getResources().getColor(R.color.training_full);
                pressedColor = activity.getResources().getColor(R.color.training_full_pressed);
                progressBar.setBackgroundColor(activity.getResources().getColor(R.color.training_full));
                disclousure.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.disclousure_disabled));
                detail.setText(activity.getResources().getString(R.string.training_week_quota));
            } else if (replacementSignedForTraining) {
                color = Color.parseColor(context.getSettings().getValue("color"));
                pressedColor = Color.parseColor(context.getSettings().getValue("selected_color"));
                progressBar.setBackgroundColor(Color.parseColor(context.getSettings().getValue("selected_color")));
                detail.setTextColor(Color.BLACK);
            } else if ((training.getFreeReplacements() > 0) && (this.joinsLeft > 0)) {
                progressBar.setBackgroundColor(Color.parseColor(context.getSettings().getValue("color")));
                color = activity.getResources().getColor(R.color.white);
                pressedColor = activity.getResources().getColor(R.color.white_pressed);
            } else if ((training.getFreeReplacements() > 0) && (this.joinsLeft == 0)) {
                color = activity.getResources().getColor(R.color.training_full);
                pressedColor = activity.getResources().getColor(R.color.training_full_pressed);
                progressBar.setBackgroundColor(activity.getResources().getColor(R.color.training_full));
                disclousure.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.disclousure_disabled));
                detail.setText(activity.getResources().getString(R.string.training_week_quota));
            } else {
                color = activity.getResources().getColor(R.color.training_full);
                pressedColor = activity.getResources().getColor(R.color.training_full_pressed);
                disclousure.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.disclousure_disabled));
                progressBar.setBackgroundColor(activity.getResources().getColor(R.color.training_full));
            }
            // Set after each branch's colour, since setBackgroundColor resets the alpha.
            progressBar.getBackground().setAlpha((int)(255 * space));

            // The pressed state is added first because StateListDrawable uses the first state that
            // matches; in the other order the enabled colour would also show while pressed.
            stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
            stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(color));

            vi.setBackgroundDrawable(stateListDrawable);
            // The tag carries the training id, so it can be read back from the row view.
            vi.setTag(training.getId());
        } else {
            // Headers are inflated fresh each time, and their click and long-click handling is
            // removed so they do not act as list entries.
            vi = inflater.inflate(R.layout.list_item_section, null);
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
            vi.setLongClickable(false);

            TextView section = (TextView) vi.findViewById(R.id.title);

            section.setText(training.getDate());
        }

        return vi;
    }

}
