/*
 * Gson model for one state of Locdata.states: its name and the salon locations in it, shown as
 * group and child rows by ExpandableListAdapter.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class State {

    @SerializedName("state_name")
    @Expose
    public String stateName;

    @SerializedName("locations")
    @Expose
    public List<Location> locations = null;
}
