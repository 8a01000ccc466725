/*
 * Plain data holder for one saved parcel query, with a getter and setter for each field but id.
 */
package com.elrolin.cloudprinter.model;

import java.util.Date;

/**
 * One saved parcel query, a FinalDb entity.
 */
public class Exp {
    private int id;
    private String comName;
    /**
     * Together with comName it matches the pair ChoseComActivity returns: comName is the company
     * code, expName its name.
     */
    private String expName;
    private String number;
    /**
     * Stored as given; no values are checked here.
     */
    private long status;
    /**
     * Set by the caller; null until setDate runs.
     */
    private Date date;

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
