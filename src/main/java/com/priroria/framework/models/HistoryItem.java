package com.priroria.framework.models;

/**
 * A header row carries only date; a message row carries text, credit and isAlert.
 */
public class HistoryItem {
    public Boolean isHeader;
    public String date;
    public String text;
    public Boolean isAlert;
    public int credit;
}
