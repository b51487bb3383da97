/*
 * Serializable model of one training, filled by setters and passed whole between screens, e.g. as
 * the "training" extra of TrainingMapActivity. Besides the raw fields it derives the free places
 * from capacity and signed count, and turns start and end into clock times through DateHelper.
 */
package com.priroria.framework.models;

import com.priroria.framework.helpers.DateHelper;

import java.io.Serializable;

/**
 * A training of the list and the detail screen. A list header is a Training with only its date
 * set; a training row has an empty date.
 */
public class Training implements Serializable {
    private int id;
    private String name;
    private String description;
    private String start;
    private String end;
    private String date;
    private boolean isSigned;
    private int capacity;
    private int signed;
    private double price;
    private int icon;
    private int replacements;
    private int freeReplacements;
    /**
     * Kept as a boolean although its setter takes the API's integer flag.
     */
    private boolean isReplacement;
    private boolean isScheduled;
    private boolean isWaitingForConfirmation;
    private String note;
    /**
     * TrainingLocation is Serializable as well, which serializing a Training needs; a field of a
     * type that is not serializable here would make it fail.
     */
    private TrainingLocation location;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * Start as HH:mm.
     */
    public String getStartTime() {
        // Parses start with DATE_TIME_FULL and writes it out with TIME_HHMM, so start must be in
        // the first format.
        return DateHelper.formatDate(start, DateHelper.DATE_TIME_FULL, DateHelper.TIME_HHMM);
    }

    /**
     * End as HH:mm.
     */
    public String getEndTime() {
        return DateHelper.formatDate(end, DateHelper.DATE_TIME_FULL, DateHelper.TIME_HHMM);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsSigned() {
        return isSigned;
    }

    public void setIsSigned(boolean isSigned) {
        this.isSigned = isSigned;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public int getFreePlacesCount() {
        // Goes negative when more people are signed than capacity allows: capacity 12 with 13
        // signed gives -1.
        return capacity - signed;
    }

    public boolean isFull() {
        // Zero or below counts as full, so 12 of 12 and 13 of 12 are both full while 11 of 12 is
        // not.
        return getFreePlacesCount() <= 0;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setReplacements(int replacements) {
        this.replacements = replacements;
    }

    public int getFreeReplacements() {
        return freeReplacements;
    }

    public void setFreeReplacements(int freeReplacements) {
        this.freeReplacements = freeReplacements;
    }

    public boolean getIsReplacement() {
        return isReplacement;
    }

    /**
     * The API sends 1 for a replacement, 0 otherwise.
     */
    public void setIsReplacement(int isReplacement) {
        // Any value other than 1, such as 2 or -1, gives false.
        this.isReplacement = isReplacement == 1;
    }

    public boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public boolean getIsWaitingForConfirmation() {
        return isWaitingForConfirmation;
    }

    public void setIsWaitingForConfirmation(boolean isWaitingForConfirmation) {
        this.isWaitingForConfirmation = isWaitingForConfirmation;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public TrainingLocation getLocation() {
        return location;
    }

    public void setLocation(TrainingLocation location) {
        this.location = location;
    }
}
