package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;
import com.valrorel.app.Objects.Writing;

import java.util.ArrayList;

/**
 * Reply of chat/start-chat-mobile: the chat id as data and the conversation as message.
 */
public class ReplyDataErrorMessage {

    @SerializedName("data")
    public String data;

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public ArrayList<Writing> message;
}
