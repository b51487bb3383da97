/*
 * Builds free-place labels for trainings and tracks, per activity, which trainings are marked as
 * replacement trainings. The label methods pick a string resource by count bucket (0, 1, 2 to 4,
 * else) and put the count in place of the literal "%d". The save, delete and check methods share
 * keys of the form "training_<id>" in the calling activity's private preferences.
 */
package com.priroria.framework.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.priroria.budlepsi.R;

public class TrainingHelper {


    /**
     * Format for free place
     *
     * @param c
     * @param free
     * @return
     */
    public static String getFormatedForFreePlace(Context c, int free) {

        String placeFormat;

        if (free == 0)
            placeFormat = c.getResources().getString(R.string.training_free_place_0);
        else if (free == 1)
            placeFormat = c.getResources().getString(R.string.training_free_place_1);
        else if (free >= 2 && free <= 4)
            placeFormat = c.getResources().getString(R.string.training_free_place_2_4);
        else
            placeFormat = c.getResources().getString(R.string.training_free_place_5_more);

        // String.replace swaps every literal "%d" rather than formatting. For example, free 3
        // picks the 2_4 string and turns "%d" into "3". Negative counts land in the 5_more string.
        return placeFormat.replace("%d", String.valueOf(free));
    }

    /**
     * Format for free place with replacement
     *
     * @param c
     * @param freeReplacementPlace
     * @param free
     * @return
     */
    public static String getFormatedForFreePlaceWithReplacement(Context c, int free, int freeReplacementPlace) {

        String placeFormat;

        // With no regular places, the label describes replacement places instead. For example,
        // free 0 with replacement 2 gives the replacement 2_4 string filled with 2. If both are 0,
        // the plain zero-place string is used.
        if (free == 0) {

            if (freeReplacementPlace == 0)
                placeFormat = c.getResources().getString(R.string.training_free_place_0);
            else if (freeReplacementPlace == 1)
                placeFormat = c.getResources().getString(R.string.training_free_replacement_place_1);
            else if (freeReplacementPlace >= 2 && freeReplacementPlace <= 4)
                placeFormat = c.getResources().getString(R.string.training_free_replacement_place_2_4);
            else
                placeFormat = c.getResources().getString(R.string.training_free_replacement_place_5_more);
        } else {

            if (free == 1)
                placeFormat = c.getResources().getString(R.string.training_free_place_1);
            else if (free >= 2 && free <= 4)
                placeFormat = c.getResources().getString(R.string.training_free_place_2_4);
            else
                placeFormat = c.getResources().getString(R.string.training_free_place_5_more);
        }

        if (free == 0)
            return placeFormat.replace("%d", String.valueOf(freeReplacementPlace));
        else
            return placeFormat.replace("%d", String.valueOf(free));
    }


    public static void saveActualReplacementTraining(Activity activity, int training_id) {
        // getPreferences is scoped to the activity class, so save, delete and check see each
        // other's entries only when called from the same activity.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("training_" + training_id, training_id);
        editor.commit();
    }


    public static void deleteActualReplacementTraining(Activity activity, int training_id) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("training_" + training_id);
        editor.commit();
    }

    public static boolean checkActualReplacementTraining(Activity activity,int training_id){

        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);

        // The stored value is the id itself and 0 means absent, so an id of 0 always reads as not
        // saved.
        if(sharedPref.getInt("training_"+training_id, 0) == 0)
            return false;
        else
            return true;

    }
}
