/*
 * Declares the Retrofit POST endpoints that fetch notifications and dismiss all of them; both take
 * a caller-built header map and a String request body.
 */
package com.valrorel.app.Services;

import com.valrorel.app.Objects.Replies.ReplyError;
import com.valrorel.app.Objects.Replies.ReplyGetNotifications;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface NotificationsService {

    @POST("users-notifications/get-notifications")
    Call<ReplyGetNotifications> getNotifications(@HeaderMap Map<String, String> header, @Body String body);

    @POST("users-notifications/dismiss-all")
    Call<ReplyError> dismissAllNotifications(@HeaderMap Map<String, String> header, @Body String body);
}
