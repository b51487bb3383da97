/*
 * Serializable address and coordinates of a training's venue, carried inside a Training between
 * screens.
 */
package com.priroria.framework.models;

import java.io.Serializable;

/**
 * Where a training takes place. Coordinates of 0 mean none were given.
 */
public class TrainingLocation implements Serializable {
    private String street;
    private String city;
    private String zip;
    /**
     * Defaults to 0 until set, which isValid reads as having no position.
     */
    private double latitude;
    private double longitude;

    public boolean isValid() {
        // False only when both are exactly 0: (0, 0) is invalid, while (0, 14.4) is valid because
        // one non-zero coordinate is enough.
        return latitude != 0 || longitude != 0;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
