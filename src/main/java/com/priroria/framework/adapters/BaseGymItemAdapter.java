/*
 * Builds one list row per Gym, showing its name and a logo loaded from the gym's URL, both tinted
 * with the gym's selected colour, and tags the row with the gym's id.
 */
package com.priroria.framework.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.models.Gym;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class BaseGymItemAdapter extends BaseAdapter
{
    protected GenericActivity context;
    protected ArrayList<Gym> data;
    protected LayoutInflater inflater = null;

    public BaseGymItemAdapter(GenericActivity context, ArrayList<Gym> array)
    {
        data = array;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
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
        Gym gym = data.get(position);
        // A new row is inflated on every call; convertView is not reused.
        View vi = inflater.inflate(R.layout.gym_cell, null);
        TextView name = (TextView)vi.findViewById(R.id.title);
        name.setText(gym.getName());

        SmartImageView image = (SmartImageView) vi.findViewById(R.id.gym_logo);
        image.setImageUrl(gym.getUrl(), "", context);

        // Color.parseColor throws IllegalArgumentException if the selected colour string is not a
        // valid colour. MULTIPLY darkens the logo by that colour, so a white pixel becomes exactly
        // the selected colour.
        int colorGray = Color.parseColor(gym.getSelectedColor());
        PorterDuffColorFilter grayFilter = new PorterDuffColorFilter(colorGray, PorterDuff.Mode.MULTIPLY);
        image.setColorFilter(grayFilter);

        // This is the same view as name above; only its text colour is set here.
        TextView title = (TextView) vi.findViewById(R.id.title);
        title.setTextColor(Color.parseColor(gym.getSelectedColor()));

        // The tag carries the gym id, not the position, so other code can read the id back from
        // the row view.
        vi.setTag(gym.getId());

        return vi;
    }
}
