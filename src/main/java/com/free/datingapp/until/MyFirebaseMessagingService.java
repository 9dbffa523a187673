/*
 * Receives Firebase data messages and turns each one into either an in-app local broadcast or a
 * system notification. onMessageReceived wraps the data map in a JSONObject and passes it to
 * handleDataMessage, which branches on the type field: chat, match, or anything else. For chat and
 * match it scans the running processes to see whether the app is in the foreground. A chat is
 * broadcast only when the app is in the foreground and the sender matches the stored current-user
 * key; otherwise showNotificationMessage posts a notification that opens ChatActivity or
 * MainActivity. All notifications share one channel id and one notification id, so each new one
 * replaces the last.
 */
package com.free.datingapp.until;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.activity.ChatActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.fragment.HomeFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Reassigned from MyApp.instance on every message, and handleDataMessage relies on it for the
     * current-chat check.
     */
    MyApp myApp;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        myApp = MyApp.instance;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            // Any failure while converting or handling the payload is caught here and logged, so a
            // bad payload is dropped rather than thrown out of the service.
            try {
                Map<String, String> params = remoteMessage.getData();
                // JSONObject(Map) takes the string entries of the data map, so every field read
                // later is a string fetched with getString.
                JSONObject object = new JSONObject(params);
                handleDataMessage(object);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // getString throws JSONException when type or alert is absent, so a push missing
            // either one is dropped before any branch runs.
            String push_type = json.getString("type");
            String alert = json.getString("alert");
            // Starts false and can only become true through the process scan in the chat or match
            // branch.
            boolean isForeground = false;

            if (push_type.equals("chat")) {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                // Only a process named exactly com.free.datingapp with foreground importance
                // counts; any other process name leaves the flag false.
                for (int i = 0; i < runningProcesses.size(); i++) {
                    if (runningProcesses.get(i).processName.equals("com.free.datingapp")) {
                        if (runningProcesses.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isForeground = true;
                        }
                    }
                }
                // Both conditions must hold. For example, with current_user stored as 42 and a
                // push from sender 42 while the app is open, the message is broadcast and the
                // default sound plays, and no notification is posted.
                if (myApp.getKey(GlobalKeys.CURRENT_ACTIVE).equals(json.getString("sender_id")) && isForeground) {
                    // Receivers of MESSAGE_RECEIVED must read the keys message, body, sender_id,
                    // chat_id and sender_photo; note that the push's photo_url is renamed to
                    // sender_photo.
                    Intent pushNotification = new Intent(GlobalKeys.MESSAGE_RECEIVED);
                    pushNotification.putExtra("message", alert);
                    pushNotification.putExtra("body", json.getString("body"));
                    pushNotification.putExtra("sender_id", json.getString("sender_id"));
                    pushNotification.putExtra("chat_id", json.getString("chat_id"));
                    pushNotification.putExtra("sender_photo", json.getString("photo_url"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                    r.play();
                }else {
                    // Passes the sender's id, photo and name under receiver_* keys, so
                    // ChatActivity gets the sender as its receiver.
                    Intent resultIntent = new Intent(getApplicationContext(), ChatActivity.class);
                    resultIntent.putExtra("alert", alert);
                    resultIntent.putExtra("receiver_id", json.getString("sender_id"));
                    resultIntent.putExtra("receiver_user_avatar", json.getString("photo_url"));
                    resultIntent.putExtra("receiver_name", json.getString("fullname"));
                    showNotificationMessage(getApplicationContext(), push_type,"Chat", json.getString("body"), resultIntent);
                    // HomeFragment.CallNewNotification is called statically, only on this
                    // notification path.
                    HomeFragment.CallNewNotification();
                }
            }else if (push_type.equals("match")){
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                for (int i = 0; i < runningProcesses.size(); i++) {
                    if (runningProcesses.get(i).processName.equals("com.free.datingapp")) {
                        if (runningProcesses.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isForeground = true;
                        }
                    }
                }
                // Match pushes are broadcast whenever the app is in the foreground, with no
                // current-user check.
                if (isForeground) {
                    Intent pushNotification = new Intent(GlobalKeys.MATCH);
                    pushNotification.putExtra("message", alert);
                    // The match_user_* fields map onto the same sender_* extra names the chat
                    // broadcast uses, plus sender_name.
                    pushNotification.putExtra("sender_id", json.getString("match_user_id"));
                    pushNotification.putExtra("sender_photo", json.getString("match_user_avatar"));
                    pushNotification.putExtra("sender_name", json.getString("match_user_fullname"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }else {
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    showNotificationMessage(getApplicationContext(), push_type,"Match", alert, resultIntent);
                }
            }else {
                // Every other type, including an unknown value, is shown with the title Like and
                // opens MainActivity.
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                showNotificationMessage(getApplicationContext(), push_type,"Like", alert, resultIntent);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String push_type, String title, String message, Intent intent) {
        // Request code 10000 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent whose extras are replaced by the newest intent, and FLAG_ONE_SHOT lets it
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 10000, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. Creating a channel with an existing id does not add
        // a second one, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Points to the raw resource named notification in this package. From API 26 on, the
        // channel's settings, not setSound, govern the sound.
        Uri ring1 = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01")
                .setContentTitle(title)
                .setContentText(message)
                .setSound(ring1)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .build();

        // The fixed id 10000 makes a new notification replace the one shown before instead of
        // stacking beside it.
        notificationManager.notify(10000, notification);
    }
}
