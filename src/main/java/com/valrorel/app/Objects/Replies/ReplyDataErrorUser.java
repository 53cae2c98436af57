/*
 * Gson reply that carries a User as data alongside the error field.
 */
package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;
import com.valrorel.app.Objects.User;

public class ReplyDataErrorUser {

    @SerializedName("data")
    public User data;

    @SerializedName("error")
    public String error;
}
