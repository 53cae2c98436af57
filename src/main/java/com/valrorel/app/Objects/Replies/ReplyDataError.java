/*
 * Reply of sendChatMessage; ChatActivity treats error "200" as success.
 */
package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;

public class ReplyDataError {

    @SerializedName("data")
    public String data;

    @SerializedName("error")
    public String error;
}
