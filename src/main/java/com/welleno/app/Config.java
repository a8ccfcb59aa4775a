/*
 * Collects fixed constants for push messaging and uploads: a topic name, an upload endpoint,
 * broadcast action strings, an image folder name, notification ids and a shared-preferences file
 * name.
 */
package com.welleno.app;

public class Config {
    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";
    public static final String FILE_UPLOAD_URL = "https://meter-api.example/web-mobile/public/mobile/api/upload-meter";
    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String IMAGE_DIRECTORY_NAME = "PULP Meter";
    public static final int NOTIFICATION_ID = 100;
    /**
     * Kept distinct from NOTIFICATION_ID because Android replaces a shown notification when
     * another is posted with the same id.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String SHARED_PREF = "ah_firebase";

}
