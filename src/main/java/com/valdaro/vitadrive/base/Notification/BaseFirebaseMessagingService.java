package com.valdaro.vitadrive.base.Notification;

/**
 * The app's push messages. Only the broadcast that the running service screen listens to is here:
 * a passenger (EXTRA_OWNER_ID) won't use the service today, with the text to show (EXTRA_MESSAGE).
 */
public class BaseFirebaseMessagingService {

    public static final String BROADCAST_SERVICE_NO_USE = "com.valdaro.vitadrive.SERVICE_NO_USE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_OWNER_ID = "ownerId";
}
