package com.priroria.framework.helpers;

import android.content.Context;

import com.priroria.budlepsi.R;

/**
 * @class StrengthHelper
 */
public class StrengthHelper {

    /**
     * Back squat code
     * Type: const
     */
    public static final int BACK_SQUAT = 1;

    /**
     * Shoulder press
     * Type: const
     */
    public static final int SHOULDER_PRESS = 2;

    /**
     * Dead lift code
     * Type: const
     */
    public static final int DEAD_LIFT = 4;

    /**
     * Front squat code
     * Type: const
     */
    public static final int FRONT_SQUAT = 8;


    /**
     * Get excercise name for the code
     *
     * @param code
     */
    public static String getNameForExcercise(Context c, int code) {

        // Codes are single powers of two. An unknown code, or a combined one such as BACK_SQUAT |
        // SHOULDER_PRESS = 3, leaves the name empty.
        String name = "";
        switch (code) {

            case BACK_SQUAT:
                name = c.getResources().getString(R.string.back_squat);
                break;

            case SHOULDER_PRESS:
                name = c.getResources().getString(R.string.shoulder_press);
                break;

            case DEAD_LIFT:
                name = c.getResources().getString(R.string.dead_lift);
                break;

            case FRONT_SQUAT:
                name = c.getResources().getString(R.string.front_squat);
                break;

        }

        return name;
    }

    /**
     * Get code pre exercise
     * @param code
     */
    public static String getCodeForExcercise(int code) {

        // Returns a fixed, non-localized key for each code. Unknown or combined codes give an
        // empty string.
        String name = "";
        switch (code) {

            case BACK_SQUAT:
                name = "back_squat";
                break;

            case SHOULDER_PRESS:
                name = "shoulder_press";
                break;

            case DEAD_LIFT:
                name = "dead_lift";
                break;

            case FRONT_SQUAT:
                name = "front_squat";
                break;

        }

        return name;
    }
}
