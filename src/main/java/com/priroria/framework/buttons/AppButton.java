/*
 * Builds StateListDrawable button backgrounds: one colored from values in the activity's settings,
 * one from fixed color resources.
 */
package com.priroria.framework.buttons;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;

public class AppButton {

    private GenericActivity context;

    public AppButton(GenericActivity context) {
        this.context = context;
    }

    /**
     * StateListDrawable uses the first added state that matches, so pressed and focused must come
     * before the general enabled entry, or an enabled button would never show the selected color.
     * Color.parseColor throws IllegalArgumentException if a settings value is not a parseable
     * color string.
     */
    public StateListDrawable getBorderButtonColors() {

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(context.getSettings().getValue("selected_color"))));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Color.parseColor(context.getSettings().getValue("selected_color"))));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.WHITE));
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.parseColor(context.getSettings().getValue("color"))));
        states.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.GRAY));

        return states;
    }


    public StateListDrawable getWhiteButton() {

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(context.getResources().getColor(R.color.white_pressed)));
        // Added after pressed, so a pressed enabled button matches the pressed color first.
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(context.getResources().getColor(R.color.white)));

        return states;
    }
}
