/*
 * Key names for card fields in server responses; CardParser reads the entries of each card by
 * these constants, so renaming a key here changes what is parsed.
 */
package com.priroria.framework.models;

public class UserInfo {
    public static final String CARD_CREDITS = "credits";
    public static final String CARD_DEBT = "debt";
    public static final String CARD_MAX_JOINS = "max_joins";
    public static final String CARD_JOINS_LEFT = "joins_left";
    public static final String SHOW_ALL_CARDS = "show_all_cards";
    public static final String CARD_EXPIRATION = "card_expiration";
    public static final String CARD_ADMISSIONS = "admissions";
    public static final String CARD_TITLE = "card_title";
    public static final String CARD_TYPE = "card_type";

}
