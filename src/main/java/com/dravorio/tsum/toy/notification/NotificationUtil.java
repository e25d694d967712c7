package com.dravorio.tsum.toy.notification;

public class NotificationUtil {
    /**
     * The player's coins as last saved for notifications; reported with a notification click.
     */
    public static final String PREF_KEY_COINS = "notif_coins";
}
