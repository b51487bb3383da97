/*
 * Converts the exercises array into StrengthHistoryItem entries of date, reps and weight,
 * reformatting each date from yyyy-MM-dd HH:mm:ss to dd.MM.yyyy. A missing exercises array throws,
 * but a faulty entry is still added, with defaults for the fields that were not read.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.models.StrengthHistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrengthHistoryParser {

    public static List<StrengthHistoryItem> parse(String data) throws JSONException {
        List<StrengthHistoryItem> subscriptionList = new ArrayList<StrengthHistoryItem>();

        JSONObject responseJSON = new JSONObject(data);
        JSONArray allItems = responseJSON.getJSONArray("exercises");

        for (int i = 0; i < allItems.length(); i++) {
            JSONObject item = allItems.getJSONObject(i);

            String date = "";
            int reps = 0;
            double weight = 0.0;
            // Fields are read in order and the first failure skips the rest: if reps is missing,
            // the date is kept while reps stays 0 and weight stays 0.0.
            try {
                // The date string sits inside a nested object under the same key name.
                date = item.getJSONObject("date").getString("date");
                date = DateHelper.formatDate(date, "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");
                reps = item.getInt("reps");
                weight = item.getDouble("weight");
            } catch (JSONException e) {

            }

            StrengthHistoryItem menu = new StrengthHistoryItem(date, reps, weight);
            subscriptionList.add(menu);
        }

        return subscriptionList;
    }
}
