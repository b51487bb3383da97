package com.priroria.framework;

/**
 * One tab of TabLayout: its title string, its icon and the activity it hosts.
 */
public class AppTab {
    private int name;
    private int background;
    private Class<?> activity;

    public AppTab(int name, int background, Class<?> activity) {
        this.name = name;
        this.background = background;
        this.activity = activity;
    }

    public int getName() {
        return name;
    }

    public int getBackground() {
        return background;
    }

    public Class<?> getIntent() {
        return activity;
    }
}
