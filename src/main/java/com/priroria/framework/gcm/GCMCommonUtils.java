package com.priroria.framework.gcm;

/**
 * Push click actions that the manifest maps to an activity (TabLayout's intent filter).
 */
public class GCMCommonUtils {
    public static final String[] notificationClickActions = {"card.change"};
}
