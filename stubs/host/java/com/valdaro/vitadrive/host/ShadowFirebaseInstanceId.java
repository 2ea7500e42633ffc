// Stand-in for Firebase Instance ID's token service (a Robolectric shadow): the served firebase-iid needs an initialized FirebaseApp and Google's servers to issue a push token; this issues one token per installation and keeps it in the app's preferences.
package com.valdaro.vitadrive.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Constructor;
import java.util.UUID;
import java.util.concurrent.Executor;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /** The instance, made without the FirebaseApp that the real constructor wires in (its body does not run). */
    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            try {
                for (Constructor<?> constructor : FirebaseInstanceId.class.getDeclaredConstructors()) {
                    if (constructor.getParameterTypes().length == 7) {
                        constructor.setAccessible(true);
                        instance = (FirebaseInstanceId) constructor.newInstance(new Object[7]);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.zzai") Object metadata,
                                   Executor executor1, Executor executor2, Subscriber subscriber,
                                   UserAgentPublisher userAgentPublisher, HeartBeatInfo heartBeatInfo) {
    }

    @Implementation
    protected String getToken() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
    }
}
