/*
 * Gson reply that carries only an error field.
 */
package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;

public class ReplyError {

    @SerializedName("error")
    public String error;
}
