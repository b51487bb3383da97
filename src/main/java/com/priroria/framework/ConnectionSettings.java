package com.priroria.framework;

/**
 * Addresses, header names and keys of the gym-booking API. The URLs point at the API stand-in on
 * this machine (stubs/, see the README) and are not final, so a test can point them at the port
 * its stand-in took.
 */
public class ConnectionSettings {
    public static String API_URL_V1 = "http://localhost:8080/v1";
    public static String API_URL_V2 = "http://localhost:8080/v2/";

    public static String X_KEY_HEADER = "X-Key";
    public static String X_KEY_HEADER_VALUE = "budlepsi-android";
    public static String X_SIGNATURE_HEADER = "X-Signature";
    public static String PRIVATE_KEY = "budlepsi-private-key";
    public static String X_GYM = "X-Gym";
    public static String X_CLIENT = "X-Client";
    public static String X_CLIENT_ID = "1";
    public static String X_DEVICE_UUID_HEADER = "X-Device-UUID";
    public static String X_DEVICE_UUID = "";
    public static String X_DEVICE_TOKEN_HEADER = "X-Device-Token";

    public static String FACEBOOK_ID = "100000000000001";
    public static String CONTACT_MAIL = "support@example.com";
    public static boolean SHOW_TRAINING_USERS = true;
}
