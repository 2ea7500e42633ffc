// Stand-in for Firebase Cloud Messaging's delivery on the device (a host): hands a data message to the app's messaging service.
package com.valdaro.vitadrive.host;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

/**
 * Finds the service that the manifest registers for "com.google.firebase.MESSAGING_EVENT", starts it, gives it the
 * message (onMessageReceived, as Play services' delivery ends) and stops it, as the device does for each push.
 */
public final class PushDelivery {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private PushDelivery() {
    }

    public static void deliver(Map<String, String> data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveService(event, 0);
        if (found == null) throw new IllegalStateException("no service for " + MESSAGING_EVENT + " in the manifest");
        try {
            Class<? extends FirebaseMessagingService> type = Class.forName(found.serviceInfo.name).asSubclass(FirebaseMessagingService.class);
            ServiceController<? extends FirebaseMessagingService> service = Robolectric.buildService(type, event).create();
            RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com");
            message.setData(data);
            service.get().onMessageReceived(message.build());
            service.destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Device.idle();
    }
}
