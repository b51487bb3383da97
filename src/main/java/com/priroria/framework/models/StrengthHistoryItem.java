package com.priroria.framework.models;

/**
 * One recorded set of an exercise: its date (dd.MM.yyyy), reps and weight.
 */
public class StrengthHistoryItem {
    private String date;
    private int reps;
    private double weight;

    public StrengthHistoryItem(String date, int reps, double weight) {
        this.date = date;
        this.reps = reps;
        this.weight = weight;
    }

    public String getDate() {
        return date;
    }

    public int getReps() {
        return reps;
    }

    public double getWeight() {
        return weight;
    }
}
