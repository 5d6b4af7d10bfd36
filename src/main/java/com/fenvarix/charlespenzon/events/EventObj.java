/*
 * Plain bean for one event; EventsList fills it from each JSON entry and reads it back to build
 * the EventDesc intent.
 */
package com.fenvarix.charlespenzon.events;

/**
 * One event of the events list: name, description, date ("yyyy-MM-dd") and image URL.
 */
public class EventObj {

    /**
     * All four start null; image holds "" when the reply omits it, since EventsList reads it with
     * optString.
     */
    private String name, desc, date, image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
