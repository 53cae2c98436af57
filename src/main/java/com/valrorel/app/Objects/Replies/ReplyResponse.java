/*
 * Holds a parsed reply body: Gson fills the list from the JSON key "response", each entry a
 * ReplyMessageError.
 */
package com.valrorel.app.Objects.Replies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReplyResponse {

    @SerializedName("response")
    public ArrayList<ReplyMessageError> response;

    /**
     * Leaves the list null until a setter or Gson fills it.
     */
    public ReplyResponse() {
    }

    public ReplyResponse(ArrayList<ReplyMessageError> response) {
        this.response = response;
    }

    public ArrayList<ReplyMessageError> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<ReplyMessageError> response) {
        this.response = response;
    }
}
