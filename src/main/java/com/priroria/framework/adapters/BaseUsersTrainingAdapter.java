/*
 * Lists the users signed up for a training, one row per SignedUser showing only the full name,
 * reusing convertView when one is given and making rows unclickable.
 */
package com.priroria.framework.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.models.SignedUser;

import java.util.ArrayList;

public class BaseUsersTrainingAdapter extends BaseAdapter
{
    protected Activity activity;
    protected ArrayList<SignedUser> data;
    /**
     * Static, so it is shared by all instances and replaced by each constructor.
     */
    protected static LayoutInflater inflater = null;

    public BaseUsersTrainingAdapter(Activity a, ArrayList<SignedUser> array)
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
        // Returns the position, not the SignedUser.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        SignedUser signed = data.get(position);
        View vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.training_users_cell, null);
        }

        TextView fullname = (TextView)vi.findViewById(R.id.fullname);
        fullname.setText(signed.getFullName());

        // Removes any listener and clickability, so tapping a name does nothing.
        vi.setOnClickListener(null);
        vi.setClickable(false);

        return vi;
    }
}
