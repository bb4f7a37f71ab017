/*
 * Holder for one service issue: its title, affected line identifiers, start and end dates, detail
 * text and link. Every value is stored as passed and returned by a getter, and there are no
 * setters.
 */
package com.alnoria.android.busmadrid.model;

import java.util.Date;
import java.util.List;

/**
 * Una incidencia del servicio publicada por la EMT.
 */
public class Issue {

    private String title;
    /**
     * The list and both Date fields are kept by reference, so changes the caller makes to those
     * objects show through the getters.
     */
    private List<String> affectedLines;
    private Date startDate;
    private Date endDate;
    private String detail;
    private String url;

    public Issue(String title, List<String> affectedLines, Date startDate, Date endDate, String detail, String url) {
        this.title = title;
        this.affectedLines = affectedLines;
        this.startDate = startDate;
        this.endDate = endDate;
        this.detail = detail;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAffectedLines() {
        return affectedLines;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }
}
