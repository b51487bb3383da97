package com.priroria.framework.models;

/**
 * A user signed to a training, with the note written on joining.
 */
public class Trainee {
    private int id;
    private String name;
    private String joinNote;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJoinNote(String joinNote) {
        this.joinNote = joinNote;
    }
}
