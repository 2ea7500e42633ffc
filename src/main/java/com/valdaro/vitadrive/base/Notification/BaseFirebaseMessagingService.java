/*
 * Receives pushes and sends new push tokens to the server. onMessageReceived takes the title and
 * message from the data map and lets a notification payload replace both. It then either
 * broadcasts a no-use notice locally or posts a status-bar notification through showNotification.
 * onNewToken sends the token only when a user id is stored, pairing the token with that id.
 */
package com.valdaro.vitadrive.base.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.StartupActivity;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.AuthDataModel;
import com.valdaro.vitadrive.rest.model.PushTokenResponseModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's push messages. A data message of type SERVICE_NO_USE (a passenger, "ownerId", won't use today's service;
 * "message" is the text to show) is broadcast as BROADCAST_SERVICE_NO_USE to the running service screen; any other
 * message goes to the status bar and opens the app as a push (StartupActivity "isPush"). A new token is sent to the server.
 */
public class BaseFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = BaseFirebaseMessagingService.class.getName();

    /**
     * The action and extra keys are public so the receiving screen can register for the same
     * action and read the same keys; changing one side alone breaks the handoff.
     */
    public static final String BROADCAST_SERVICE_NO_USE = "com.valdaro.vitadrive.SERVICE_NO_USE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_OWNER_ID = "ownerId";
    public static final String TYPE_SERVICE_NO_USE = "SERVICE_NO_USE";
    private static final String CHANNEL_ID = "vitadrive_push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get(EXTRA_MESSAGE);
        // A notification payload wins over data: its title and body replace the data values, even
        // when they are null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }
        Log.d(TAG, "push: " + data);

        // Both the type and an ownerId are required; Long.parseLong throws NumberFormatException
        // on a non-numeric ownerId.
        if (TYPE_SERVICE_NO_USE.equals(data.get("type")) && data.get(EXTRA_OWNER_ID) != null) {
            Intent intent = new Intent(BROADCAST_SERVICE_NO_USE);
            intent.setPackage(getPackageName());
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_OWNER_ID, Long.parseLong(data.get(EXTRA_OWNER_ID)));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }
        // Without a title the app name is used; the message may still be null.
        showNotification(title != null ? title : getString(R.string.app_name), message);
    }

    private void showNotification(String title, String message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); recreating an existing channel is allowed
        // and keeps the importance the user set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Intent open = new Intent(this, StartupActivity.class).putExtra("isPush", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is the time in milliseconds cut to an int, so notifications differ unless two
        // land in the same millisecond, in which case the later replaces the earlier.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(message)
                .setAutoCancel(true).setContentIntent(pendingIntent).build());
    }

    @Override
    public void onNewToken(String token) {
        // 0 is the default when no user id is stored, and the token is then not sent.
        long userId = getSharedPreferences("vitadrive", Context.MODE_PRIVATE).getLong("extra_user_id", 0);
        if (userId == 0)
            return;
        AuthDataModel authDataModel = new AuthDataModel();
        authDataModel.setId(userId);
        authDataModel.setToken(token);
        VitaREST.getInstance().setRegistirationService(authDataModel, new Callback<RESTResponse<PushTokenResponseModel>>() {
            // A reply of any kind is ignored; only a failed call is logged.
            @Override
            public void onResponse(Call<RESTResponse<PushTokenResponseModel>> call, Response<RESTResponse<PushTokenResponseModel>> response) {
            }

            @Override
            public void onFailure(Call<RESTResponse<PushTokenResponseModel>> call, Throwable t) {
                Log.e(TAG, "push token not sent", t);
            }
        });
    }
}
