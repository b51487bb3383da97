package com.priroria.framework.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.helpers.settings.Settings;

/**
 * Button with a background in the gym's selected_color when pressed, focused or selected, and
 * white otherwise.
 */
public class FullButton extends Button {

	private StateListDrawable getStates(Context context) {

		// context must be a GenericActivity, or this cast throws ClassCastException. Only the XML
		// constructor and refresh apply these states.
		Settings settings = ((GenericActivity) context).getSettings();

		StateListDrawable drawable = new StateListDrawable();

		// StateListDrawable uses the first listed state that matches. So pressed beats focused,
		// which beats selected, and the enabled white is the fallback. A disabled button that is
		// not pressed, focused or selected matches no state.
		drawable.addState(
				new int[] { android.R.attr.state_pressed, },
				new ColorDrawable(Color.parseColor(settings
						.getValue("selected_color"))));
		drawable.addState(
				new int[] { android.R.attr.state_focused, },
				new ColorDrawable(Color.parseColor(settings
						.getValue("selected_color"))));
		drawable.addState(
				new int[] { android.R.attr.state_selected, },
				new ColorDrawable(Color.parseColor(settings
						.getValue("selected_color"))));
		drawable.addState(new int[] { android.R.attr.state_enabled },
				new ColorDrawable(Color.WHITE));

		return drawable;
	}

	/**
	 * This constructor is used when you want to use a {@link FullButton}
	 * with a XML layout
	 * 
	 * @param context
	 *            : The context to be used for themes, string translations,
	 *            resources and other...
	 * @param attrs
	 *            : The attributes to be used to configure this view
	 */
	public FullButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		setBackgroundDrawable(getStates(context));
	}
	
	/**
	 * Call after selected_color changes so the new colour is read from settings.
	 */
	public void refresh(Context context) {
		setBackgroundDrawable(getStates(context));
	}

	public FullButton(Context context) {
		super(context);
	}

	public FullButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
