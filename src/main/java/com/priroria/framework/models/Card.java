/*
 * Holds one card's balances, limits and expiry, and derives display values from them. Expiry is
 * kept as dd.MM.yyyy text and daysToExpiration parses it against the current clock on each call,
 * so isExpired can change while the object lives. A maxJoins equal to HIDE_JOINS marks a card
 * whose join limit should not be shown.
 */
package com.priroria.framework.models;

import com.priroria.framework.helpers.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Card {
    private double debt;
    private double credits;
    private int maxJoins;
    private String expiration = null;
    private int joinsLeft;
    private String cardName;
    private int admissions;
    /**
     * Sentinel stored in maxJoins when the source gave no join limit; hideJoinsLeft checks for it.
     */
    public static final int HIDE_JOINS = -1;

    public int getMaxJoins() {
        return maxJoins;
    }

    public void setMaxJoins(int maxJoins) {
        this.maxJoins = maxJoins;
    }

    public int getJoinsLeft() {
        // Negative counts are reported as 0, so a stored -2 reads as 0.
        return joinsLeft<0 ? 0 : joinsLeft;
    }

    public void setJoinsLeft(int joinsLeft) {
        this.joinsLeft = joinsLeft;
    }

    public double getDebt() {
        return debt;
    }

    public void setDebt(double debt) {
        this.debt = debt;
    }

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public void setExpiration(String cardExpiration) {
        this.expiration = cardExpiration;
    }

    public String getExpiration() {
        return this.expiration;
    }

    public boolean hasDebt() {
        return this.debt > 0;
    }

    public void setCardName(String name) {
        this.cardName = name;
    }

    public String getCardName() {
        return this.cardName;
    }

    public void setAdmissions(int admissions) {
        this.admissions = admissions;
    }

    public int getAdmissions() {
        return this.admissions;
    }

    public boolean hasAdmissions() {
        return this.admissions > 0;
    }

    /**
     * Whole days until expiry: the difference in hours divided by 24, truncated toward zero. With
     * expiry parsed as midnight of today and the time now 10:00, the difference is -10 hours,
     * which gives 0 days, so the card is not expired on that day; at 10:00 the next day, -34 hours
     * gives -1. If the text cannot be parsed, the exception is swallowed and -1 is returned, which
     * isExpired treats as expired.
     */
    public long daysToExpiration() {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd.MM.yyyy");
        String dateStr = this.expiration;
        long diffInHours = -1;
        try {
            Date dateObj = curFormater.parse(dateStr);
            diffInHours = TimeUnit.MILLISECONDS.toHours(dateObj.getTime() - new Date().getTime()) / 24;
        } catch (Exception e) {

        }
        return diffInHours;
    }

    public boolean isExpired() {
        return daysToExpiration() < 0;
    }

    public boolean hasCredits() {
        return credits > 0;
    }

    public String getCreditsFormated() {
        // Whole amounts print without decimals and others with one: 5.0 gives "5" and 7.5 gives
        // "7.5"; the default locale decides the decimal separator.
        return credits == Math.round(credits) ? String.format("%.0f", credits) : String.format("%.1f", credits);
    }

    public String getAdmissionFormated() {
        return admissions == Math.round(admissions) ? String.format("%d", admissions) : String.format("%d", admissions);
    }

    public String isValidTill() {
        return DateHelper.formatDate(this.expiration, "dd.MM.yyyy", "dd.MM.yyyy");
    }

    public boolean hideJoinsLeft(){
        return this.maxJoins == HIDE_JOINS;
    }

}
