/*
 * Declares the Retrofit POST endpoints for chat: starting a chat, sending direct and pool
 * messages, checking a pool message and rating. Each takes a caller-built header map and a String
 * body, and nothing is sent until the returned Call runs.
 */
package com.valrorel.app.Services;

import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorMessage;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ChatService {

    /**
     * This is the only endpoint here that replies with ReplyDataErrorMessage; the others use
     * ReplyDataError.
     */
    @POST("chat/start-chat-mobile")
    Call<ReplyDataErrorMessage> startChat(@HeaderMap Map<String, String> header, @Body String body);

    @POST("chat/send-message")
    Call<ReplyDataError> sendChatMessage(@HeaderMap Map<String, String> header, @Body String body);

    @POST("chat/send-pool-message")
    Call<ReplyDataError> sendPoolMessage(@HeaderMap Map<String, String> header, @Body String body);

    @POST("chat/send-pool-message-check")
    Call<ReplyDataError> sendPoolMessageCheck(@HeaderMap Map<String, String> header, @Body String body);

    @POST("chat/insert-rate")
    Call<ReplyDataError> insertRate(@HeaderMap Map<String, String> header, @Body String body);
}
