/*
 * Flattens a days array into one list for sectioned display: each day adds a header item carrying
 * its date, followed by one item per message with text, credit and alert flag. Rows are told apart
 * by isHeader. A missing or null days field yields null instead of an empty list.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.models.HistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryParser {
    public static List<HistoryItem> parse(String data) throws JSONException {
        List<HistoryItem> historyList = new ArrayList<HistoryItem>();
        JSONObject responseJSON = new JSONObject(data);
        // org.json isNull is also true for an absent key, so both cases return null.
        if (responseJSON.isNull("days")) {
            historyList = null;
        } else {
            JSONArray historyResponse = responseJSON.getJSONArray("days");

            for (int i = 0; i < historyResponse.length(); i++) {
                JSONObject day = historyResponse.getJSONObject(i);

                // Header items leave text null, isAlert null and credit 0.
                HistoryItem historyDate = new HistoryItem();
                historyDate.isHeader = true;
                historyDate.date = day.getString("date");
                historyList.add(historyDate);

                JSONArray messagePerDay = day.getJSONArray("messages");

                for (int j = 0; j < messagePerDay.length(); j++) {
                    JSONObject message = messagePerDay.getJSONObject(j);

                    HistoryItem historyItem = new HistoryItem();
                    historyItem.isHeader = false;
                    historyItem.text = message.getString("text");
                    // Messages without a readable credit get 0; text and is_alert stay required
                    // and throw if missing.
                    try {
                        historyItem.credit = message.getInt("credit");
                    } catch (JSONException e) {
                        historyItem.credit = 0;
                    }
                    historyItem.isAlert = message.getBoolean("is_alert");

                    historyList.add(historyItem);
                }

            }
        }
        return historyList;
    }
}
