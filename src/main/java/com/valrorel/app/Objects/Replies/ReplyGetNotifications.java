/*
 * Gson reply that lists Notification objects under data; getData returns that same list object.
 */
package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;
import com.valrorel.app.Objects.Notification;

import java.util.ArrayList;

public class ReplyGetNotifications {

    @SerializedName("data")
    public ArrayList<Notification> data;

    @SerializedName("error")
    public String error;

    public ArrayList<Notification> getData() {
        return data;
    }
}
