/*
 * Declares the Retrofit POST endpoints for account work: login and registration variants, logout,
 * username availability and updates, password changes and fetching the user record. Most take a
 * caller-built header map plus a String body, and the login, registration-variant, username-update
 * and user-fetch calls reply with ReplyDataErrorUser.
 */
package com.valrorel.app.Services;

import com.valrorel.app.Objects.Replies.ReplyDataError;
import com.valrorel.app.Objects.Replies.ReplyDataErrorUser;
import com.valrorel.app.Objects.Replies.ReplyError;
import com.valrorel.app.Objects.Replies.ReplyResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserService {

    @POST("users/login")
    Call<ReplyDataErrorUser> login(@HeaderMap Map<String, String> header, @Body String body);

    @POST("users/login-fb")
    Call<ReplyDataErrorUser> loginFb(@HeaderMap Map<String, String> header, @Body String body);

    @POST("users/logout")
    Call<ReplyError> logout(@HeaderMap Map<String, String> header, @Body String body);

    @POST("users/register-fb")
    Call<ReplyDataErrorUser> registerFb(@HeaderMap Map<String, String> header, @Body String body);

    /**
     * Unlike most methods here, this one and register take no header map, so the only caller-set
     * header is the fixed JSON Content-Type from the annotation.
     */
    @Headers("Content-Type: application/json")
    @POST("users/username-availability")
    Call<ReplyDataError> checkUsernameAvailability(@Body String body);

    /**
     * register replies with ReplyResponse, the only method in this interface using that type.
     */
    @Headers("Content-Type: application/json")
    @POST("users/register")
    Call<ReplyResponse> register(@Body String body);

    @POST("users/change-password")
    Call<ReplyError> changePassword(@HeaderMap Map<String, String> header, @Body String body);

    @POST("users/update-username")
    Call<ReplyDataErrorUser> updateUsername(@HeaderMap Map<String, String> header, @Body String body);

    @POST("users/get-user")
    Call<ReplyDataErrorUser> getUser(@HeaderMap Map<String, String> header, @Body String body);
}
