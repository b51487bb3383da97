/*
 * Picks a localized format string for a count by bucket: exactly 1, 2 to 4, or everything else.
 * The credit and admission methods add a separate string for fractional counts. The string is
 * returned as-is, without the count inserted.
 */
package com.priroria.framework.helpers;

import android.content.Context;

import com.priroria.budlepsi.R;

public class CreditsHelper {

    public static String getFormatForTraining(Context c, int count) {

        String creditFormat;

        // Zero and negative counts fall into the 5_more string, together with 5 and above.
        if (count == 1) {
            creditFormat = c.getResources().getString(R.string.training_count_1);
        } else if (count >= 2 && count <= 4) {
            creditFormat = c.getResources().getString(R.string.training_count_2_4);
        } else
            creditFormat = c.getResources().getString(R.string.training_count_5_more);


        return creditFormat;
    }

    /**
     * Is integer?
     */
    private static Boolean isInteger(double number) {

        // Math.round returns the nearest long, so 2.5 rounds to 3 and reads as non-integer, while
        // 3.0 equals 3 and passes.
        return number == Math.round(number);
    }

    public static String getFormatForCredits(Context c, double count) {

        String creditFormat;

        // The fractional check runs first, so 1.5 gets the float string even though it lies
        // between the 1 and 2–4 buckets.
        if (!isInteger(count)) {
            creditFormat = c.getResources().getString(R.string.credit_count_float);
        } else if (count == 1) {
            creditFormat = c.getResources().getString(R.string.credit_count_1);
        } else if (count >= 2 && count <= 4) {
            creditFormat = c.getResources().getString(R.string.credit_count_2_4);
        } else {
            creditFormat = c.getResources().getString(R.string.credit_count_5_more);
        }

        return creditFormat;
    }


    public static String getFormatForAdmissions(Context c, double count) {

        String creditFormat;

        if (!isInteger(count)) {
            creditFormat = c.getResources().getString(R.string.admission_count_float);
        } else if (count == 1) {
            creditFormat = c.getResources().getString(R.string.admission_count_1);
        } else if (count >= 2 && count <= 4) {
            creditFormat = c.getResources().getString(R.string.admission_count_2_4);
        } else {
            creditFormat = c.getResources().getString(R.string.admission_count_5_more);
        }

        return creditFormat;
    }

}
