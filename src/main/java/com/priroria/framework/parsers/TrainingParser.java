/*
 * Maps training JSON into Training, TrainingLocation and Trainee models. parse builds a flat
 * schedule list in which each day contributes a header Training that holds only the date, followed
 * by that day's trainings, whose date is set to empty text. addDetails fills an existing Training
 * with detail fields and a location, and parseTrainees turns a participant array into Trainee
 * entries. parse and parseTrainees catch JSON errors and return what they built so far, while
 * addDetails lets them propagate.
 */
package com.priroria.framework.parsers;

import android.util.Log;

import com.priroria.framework.models.Trainee;
import com.priroria.framework.models.Training;
import com.priroria.framework.models.TrainingLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingParser {

    /**
     * Mutates and returns the same Training; every listed field is required, so a missing one
     * throws JSONException after the earlier setters have already changed the object.
     */
    public static Training addDetails(Training training, JSONObject details) throws JSONException {
        training.setName(details.getString("name"));
        training.setCapacity(details.getInt("capacity"));
        training.setSigned(details.getInt("signed"));
        // is_signed arrives as a number, and only 1 counts as signed, so 0 or 2 both give false.
        training.setIsSigned((details.getInt("is_signed") == 1));
        training.setStart(details.getString("starts_at"));
        training.setEnd(details.getString("ends_at"));
        training.setDescription(details.getString("description"));
        training.setIsScheduled((details.getBoolean("is_scheduled")));
        training.setPrice(details.getDouble("cost"));
        training.setFreeReplacements(details.getInt("free_replacements"));
        training.setIsReplacement(details.getInt("is_replacement"));
        training.setReplacements(details.getInt("replacements"));
        training.setIsWaitingForConfirmation((details.getBoolean("is_waiting_for_confirmation")));

        // A new location is built on each call and set on the training in place of any earlier
        // one.
        TrainingLocation location = new TrainingLocation();
        location.setStreet(details.getString("address_street"));
        location.setCity(details.getString("address_city"));
        location.setZip(details.getString("address_zip"));
        location.setLatitude(details.getDouble("geo_latitude"));
        location.setLongitude(details.getDouble("geo_longitude"));

        training.setLocation(location);
        return training;
    }

    public static List<Training> parse(String data) {
        List<Training> trainingList = new ArrayList<Training>();
        // A data error stops parsing at the failing item, but earlier headers and trainings stay
        // in the list, so a header can end up with only some of its trainings.
        try {

            JSONObject responseJSON = new JSONObject(data);
            JSONArray events = responseJSON.getJSONArray("days");

            for (int i = 0; i < events.length(); i++) {
                JSONObject day = events.getJSONObject(i);

                String date = day.getString("date");
                JSONArray trainings = day.getJSONArray("trainings");

                // Header row: a Training with only the day's date set, which lets readers of the
                // list tell it apart from item rows, whose date is set to empty text.
                Training sectionHeader = new Training();
                sectionHeader.setDate(date);
                trainingList.add(sectionHeader);

                for (int j = 0; j < trainings.length(); j++) {
                    JSONObject training = trainings.getJSONObject(j);
                    // Logs each raw training object at info level.
                    Log.i("RESPONSE TRAINING", training.toString());
                    Training _training = new Training();
                    _training.setId(training.getInt("id"));
                    _training.setName(training.getString("name"));
                    _training.setDescription(training.getString("description"));
                    _training.setStart(training.getString("starts_at"));
                    _training.setEnd(training.getString("ends_at"));
                    _training.setIsSigned((training.getInt("is_signed") == 1));
                    _training.setCapacity(training.getInt("capacity"));
                    _training.setReplacements(training.getInt("replacements"));
                    _training.setFreeReplacements(training.getInt("free_replacements"));
                    _training.setIsReplacement(training.getInt("is_replacement"));
                    _training.setSigned(training.getInt("signed"));
                    _training.setDate("");
                    _training.setPrice(training.getDouble("cost"));
                    // id_icon is read only in the list path; location and waiting-for-confirmation
                    // come only through addDetails.
                    _training.setIcon(training.getInt("id_icon"));
                    _training.setIsScheduled((training.getBoolean("is_scheduled")));

                    trainingList.add(_training);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trainingList;
    }

    /**
     * Full name is user_name and user_surname joined by one space; a missing field ends the loop,
     * and the trainees parsed before it are returned.
     */
    public static List<Trainee> parseTrainees(JSONArray trainees) {
        List<Trainee> usersList = new ArrayList<Trainee>();
        try {
            for (int i = 0; i < trainees.length(); i++) {
                JSONObject user = trainees.getJSONObject(i);
                Trainee trainee = new Trainee();
                trainee.setId(user.getInt("id_user"));
                trainee.setName(user.getString("user_name") + " " + user.getString("user_surname"));
                trainee.setJoinNote(user.getString("join_note"));

                usersList.add(trainee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return usersList;
    }
}
