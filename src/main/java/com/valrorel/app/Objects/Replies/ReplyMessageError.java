/*
 * Gson reply with a message string and an error string, both read through their getters.
 */
package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;

public class ReplyMessageError {

    @SerializedName("message")
    public String message;

    @SerializedName("error")
    public String error;

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
