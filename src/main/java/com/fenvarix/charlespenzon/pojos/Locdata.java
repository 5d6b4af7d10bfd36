/*
 * Gson model for a states response: a list of State, a status and a message. status is a Boolean
 * and so stays null when the key is absent.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Locdata {

    @SerializedName("states")
    @Expose
    public List<State> states = null;
    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("message")
    @Expose
    public String message;

}
