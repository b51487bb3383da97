/*
 * Builds its view in code: a TextView with 24-pixel padding whose text is the "text" string of the
 * fragment's arguments.
 */
package com.priroria.framework.models;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the help pager, showing its "text" argument.
 */
public class MyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setPadding(24, 24, 24, 24);
        // Arguments must be set before the view is created, or getArguments returns null here.
        text.setText(getArguments().getString("text"));
        return text;
    }
}
