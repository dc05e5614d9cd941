/*
 * Refreshes the locally stored message list each time a connectivity broadcast arrives while the
 * active network is connected. onReceive calls fetchMessages, which posts a getMessage request to
 * TypoGraphy.apiUrl through Ion, and the asynchronous callback hands the JSON reply to
 * handleMessagesResponse. That method replaces the Database rows with the server's list while
 * keeping each message's saved state. It then posts a PmEvent carrying the row count on the
 * EventBus and calls showNotification when an id appears that was not stored before.
 */
package com.selvoza.typography;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvoza.typography.utils.Database;
import com.selvoza.typography.utils.MessageModel;
import com.selvoza.typography.utils.PmEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Finds the stored state for a message by matching its id in a linear scan where the first
     * match wins; an id absent from models yields 0, the same value a fresh message gets. For
     * example, a stored {id 7, state 2} with incoming id 7 gives 2, and incoming id 9 gives 0.
     */
    private int getSavedState(ArrayList<MessageModel> models, MessageModel newMessage) {

        int state = 0;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).id == newMessage.id) {
                state = models.get(i).state;
                break;
            }
        }
        return state;
    }

    private void handleMessagesResponse(Context context, JsonObject result) {
        // Nothing is read from data or changed in the database unless status is true.
        if (result.get("status").getAsBoolean()) {
            JsonArray msgData = result.get("data").getAsJsonArray();
            Database db = new Database(context);
            // The old rows are read before clearMessages so that their ids and states survive the
            // wipe; reversing these two calls would lose both.
            ArrayList<MessageModel> models = db.getMessages();
            db.clearMessages();
            // Only an id that was not stored before is a new message to notify of.
            boolean hasNew = false;
            for (int i = 0; i < msgData.size(); i++) {
                JsonObject msgcfg = msgData.get(i).getAsJsonObject();
                MessageModel model = new MessageModel();
                model.id = msgcfg.get("id").getAsInt();
                model.timeLife = msgcfg.get("time_life").getAsInt();
                model.like = msgcfg.get("like").getAsInt();
                model.view = msgcfg.get("view").getAsInt();
                model.state = 0;
                model.title = msgcfg.get("title").getAsString();
                model.body = msgcfg.get("body").getAsString();
                model.link = msgcfg.get("link").getAsString();
                model.linkTitle = msgcfg.get("link_title").getAsString();
                model.imageUrl = msgcfg.get("image_url").getAsString();
                model.createTime = msgcfg.get("create_time").getAsString();
                // Carries over the state of the stored copy, replacing the 0 set above; a message
                // seen for the first time keeps 0.
                model.state = getSavedState(models, model);
                boolean known = false;
                // known becomes true if any stored row has this id; the |= keeps scanning every
                // row instead of stopping at the match.
                for (MessageModel stored : models) known |= stored.id == model.id;
                hasNew |= !known;
                db.addMessage(model);
            }
            // Counts every row just written; an empty data array posts no event, and only a new id
            // shows a notification.
            if (db.getCount() > 0) {
                PmEvent event = new PmEvent();
                event.count = db.getCount();
                EventBus.getDefault().post(event);
                if (hasNew)
                    showNotification(context);
            } }
    }
    private void fetchMessages(final Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "getMessage");
            // Only the first 100 messages are requested. Because the table is cleared before the
            // rows are re-added, any message beyond that window is also dropped locally.
            params.put("limit", 100);
            params.put("offset", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ion.with(context)
                .load(TypoGraphy.apiUrl)
                .setBodyParameter("data", params.toString())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A null result means the request or the JSON parse failed; only then is e used,
                // and the database is left untouched.
                if (result != null) {
                    Log.d("NetworkChangeReceiver", result.toString());
                    handleMessagesResponse(context, result);
                } else {
                    e.printStackTrace();

                }
            }
        });
    }

    public void showNotification(Context context) {

        // prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // build notification
        Notification n  = new NotificationCompat.Builder(context)
                .setTicker("واژه نگار")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("واژه نگار")
                .setContentText("شما پیام جدید دارید")
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .build();


        // Adds the system default vibration and sound to whatever defaults the builder already
        // set.
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed notification id 0 makes each new-message notification replace the previous one
        // instead of stacking.
        notificationManager.notify(0, n);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network, so such broadcasts skip the
        // fetch; the final log line runs in every case.
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                Log.d("NetworkChangeReceiver", activeNetwork.getTypeName());
                fetchMessages(context);
            }
        }
        Log.d("NetworkChangeReceiver", "ok");
    }

}
