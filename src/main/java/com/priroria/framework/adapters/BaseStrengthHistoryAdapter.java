/*
 * Shows one row per strength history entry with its date, repetitions and weight, striping rows by
 * position and disabling their clicks. Rows are recycled through convertView, so every field and
 * the background are set again on each call.
 */
package com.priroria.framework.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.models.StrengthHistoryItem;

import java.util.ArrayList;

public class BaseStrengthHistoryAdapter extends BaseAdapter
{
    protected Activity activity;
    protected ArrayList<StrengthHistoryItem> data;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    protected LayoutInflater inflater = null;

    public BaseStrengthHistoryAdapter(Activity a, ArrayList<StrengthHistoryItem> array)
    {
        activity = a;
        data = array;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        StrengthHistoryItem strength = data.get(position);
        View vi = convertView;

        // Inflates only when nothing is recycled; a recycled row keeps its old text until it is
        // overwritten below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.strength_history_row, null);
        }

        LinearLayout wrapper = (LinearLayout)vi.findViewById(R.id.wrapper);

        TextView date = (TextView)vi.findViewById(R.id.date);
        TextView reps = (TextView)vi.findViewById(R.id.reps);
        TextView weight = (TextView)vi.findViewById(R.id.weight);

        // Even positions (0, 2, …) get strength_history_odd, and odd positions get
        // strength_history_even.
        if(position % 2 == 0) {
            wrapper.setBackgroundColor(activity.getResources().getColor(R.color.strength_history_odd));
        } else {
            wrapper.setBackgroundColor(activity.getResources().getColor(R.color.strength_history_even));
        }

        // Drops any listener and clickability so the row does not react to taps.
        vi.setOnClickListener(null);
        vi.setClickable(false);

        // Any exception while filling the fields is printed and swallowed, and the row is returned
        // with whatever text was already set. Example: 5 reps and weight 80 render as "5 x" and
        // "80 kg".
        try {
            date.setText(strength.getDate());
            reps.setText(String.valueOf(strength.getReps()) + " x");
            weight.setText(String.valueOf(strength.getWeight()) + " kg");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }
}
