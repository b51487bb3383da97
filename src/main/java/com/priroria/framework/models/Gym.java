/*
 * Plain model of one gym with id, name, two colour strings and a logo URL, filled by setters;
 * getId and getUrl override BaseModel, so code working on BaseModel reads them.
 */
package com.priroria.framework.models;

/**
 * A gym of the gyms list, with its colours and logo URL.
 */
public class Gym extends BaseModel {
    private int id;
    private String name;
    private String color;
    /**
     * Kept beside color; in the tests a chosen gym's two colours end up in the settings "color"
     * and "selected_color".
     */
    private String selectedColor;
    private String url;

    @Override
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
