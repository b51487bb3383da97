/*
 * Turns each incoming GCM message into a system notification. onMessageReceived reads the title
 * and body from the nested "notification" bundle, and the id, training id and click action from
 * the data. sendNotification then builds the launch intent, wraps it in a PendingIntent and posts
 * it. The launch intent is kept in the static notificationIntent field, which is replaced on every
 * message.
 */
package com.priroria.framework.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.priroria.budlepsi.R;
import com.priroria.framework.Core;
import com.priroria.framework.activities.TabLayout;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    public static Intent notificationIntent = new Intent();


    @Override
    public void onMessageReceived(String from, Bundle data) {


        Bundle notification = data.getBundle("notification");
        String message = notification.getString("body");
        String title = notification.getString("title");


        HashMap<String, String> notification_data = new HashMap<>();

        // Keys get a notification_ prefix, and these names become the intent extras copied in
        // sendNotification.
        notification_data.put("notification_training_id",data.getString("training_id"));
        notification_data.put("notification_id",data.getString("id"));
        notification_data.put("notification_click_action", data.getString("click_action"));


        if (Core.DEBUG) {
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);
        }

        //Send notification
        sendNotification(message, title, notification_data);
    }

    private void sendNotification(String message,String title, HashMap<String, String> data) {

        // A click action listed in GCMCommonUtils.notificationClickActions becomes an implicit
        // intent action. Any other value falls back to an explicit TabLayout intent.
        if (contains(GCMCommonUtils.notificationClickActions, data.get("notification_click_action"))) {
            notificationIntent = new Intent(data.get("notification_click_action"));
            // TabLayout reads the click action as "click_action".
            notificationIntent.putExtra("click_action", data.get("notification_click_action"));
        } else {
            notificationIntent = new Intent(getBaseContext(), TabLayout.class);
        }

         // CLEAR_TOP together with SINGLE_TOP reuses a running target activity instead of stacking
         // a new copy, and that activity receives the extras.
         notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         notificationIntent.putExtra("notificationID", 1);

        // Every map entry is copied as a string extra.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            notificationIntent.putExtra(entry.getKey(), entry.getValue());
        }

        //Create ID for notification
        Integer notificationId = Integer.parseInt(data.get("notification_id"));

        // Pending intent opened from the notification
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("NOTID",String.valueOf(notificationId));
        // The parsed message id serves as both the PendingIntent request code and the notification
        // id. Messages with different ids get separate notifications and intents, while a repeated
        // id replaces the earlier notification. A missing or non-numeric id makes Integer.parseInt
        // throw before anything is posted.
        notificationManager.notify(notificationId, notificationBuilder.getNotification());
    }

    /**
     * Copies the array into a HashSet on each call, so the match is exact, case-sensitive string
     * equality.
     */
    public static boolean contains(String[] arr, String item) {
        List<String> list = Arrays.asList(arr);
        Set<String> set = new HashSet<>(list);
        return set.contains(item);
    }
}
