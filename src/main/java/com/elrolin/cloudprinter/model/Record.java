package com.elrolin.cloudprinter.model;

/**
 * One tracking event: its text and its time.
 */
public class Record {
    private String tv;
    private String time;

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
