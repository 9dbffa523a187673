/*
 * Declares the server endpoints as Retrofit calls, grouped into account, chat, settings and search
 * requests. Each method returns an unexecuted Call that the caller must enqueue or execute, and
 * paths resolve against whatever base URL the Retrofit instance is built with. Signup and photo
 * upload go as multipart bodies; everything else goes as form-encoded fields, with every value
 * passed as a string. Signup, both logins, verification and password reset send no headers, while
 * every other call sends Access-Token and Device-Id, so callers need both values first. Replies
 * arrive either as typed models such as LoginModel and SearchModel or as a raw ResponseBody that
 * the caller reads itself.
 */
package com.free.datingapp.until;

import com.free.datingapp.model.ChatHistoryModel;
import com.free.datingapp.model.GetUserModel;
import com.free.datingapp.model.LoginModel;
import com.free.datingapp.model.ResponseModel;
import com.free.datingapp.model.ResponseNewNotificationModel;
import com.free.datingapp.model.SearchModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    @Multipart
    @POST("account/signup")
    Call<ResponseBody> signup(
            @Part("email") RequestBody email,
            @Part("fullname") RequestBody fullname,
            @Part("password") RequestBody password,
            @Part("birth") RequestBody birth,
            @Part("fb_id") RequestBody fb_id,
            @Part("gender") RequestBody gender,
            @Part("latitude") RequestBody latitude,
            @Part("longitude") RequestBody longitude,
            @Part("avatar_link") RequestBody avatar_link,
            @Part MultipartBody.Part avatar);

    /**
     * Sends only the email, as a single multipart field with no file attached, and parses the
     * reply as LoginModel.
     */
    @Multipart
    @POST("account/requestEmailVerification")
    Call<LoginModel> requestEmailVerification(
            @Part("email")RequestBody email);

    /**
     * Form fields are plain strings, so the caller formats the coordinates as text. The parameter
     * longtitude is still sent under the key longitude, because the key comes from the annotation
     * and not from the variable name.
     */
    @FormUrlEncoded
    @POST("account/login")
    Call<LoginModel> login(@Field("email") String email,
                           @Field("password") String password,
                           @Field("device_id") String device_id,
                           @Field("device_type") String device_type,
                           @Field("latitude") String latitude,
                           @Field("longitude") String longtitude);
    /**
     * Has the same shape and reply type as login but sends fb_id in place of password.
     */
    @FormUrlEncoded
    @POST("account/loginFacebook")
    Call<LoginModel> loginFacebook(@Field("email") String email,
                           @Field("fb_id") String fb_id,
                           @Field("device_id") String device_id,
                           @Field("device_type") String device_type,
                           @Field("latitude") String latitude,
                           @Field("longitude") String longtitude);

    /**
     * Sends only the email, with no auth headers.
     */
    @FormUrlEncoded
    @POST("account/forgotPassword")
    Call<ResponseModel> forgotPassword(@Field("email") String email);

    //////////////////////////////////////////////// Auth API END /
    ////////////////////////////////////////////////////// Chat API START /

    @FormUrlEncoded
    @POST("chat/sendMessage")
    Call<ResponseBody> sendMessage(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("media_type") String media_type,
            @Field("receiver_id") String receiver_id,
            @Field("message") String message);

    /**
     * Offset is sent as a string, as in the other paged calls, and the conversation is picked by
     * receiver_id rather than by a chat id.
     */
    @FormUrlEncoded
    @POST("chat/getChatHistory")
    Call<ChatHistoryModel> getChatHistory(@Header("Access-Token") String token,
                                          @Header("Device-Id") String deviceId,
                                          @Field("offset") String offset,
                                          @Field("receiver_id") String receiver_id
    );
    /**
     * Takes a single chat_id and returns the reply raw, for the caller to parse.
     */
    @FormUrlEncoded
    @POST("chat/checkMessage")
    Call<ResponseBody> checkMessage(@Header("Access-Token") String token,
                                    @Header("Device-Id") String deviceId,
                                    @Field("chat_id") String chat_id);

    ////////////////////////////////////////////////////// Chat API END /

    ////////////////////////////////////////////////////// Setting API START
    @Multipart
    @POST("account/updateProfilePhoto")
    Call<ResponseModel> updateProfilePhoto(@Header("Access-Token") String token,
                                           @Header("Device-Id") String deviceId,
                                           @Part("photo_index") RequestBody photo_index,
                                           @Part MultipartBody.Part photo
    );

    /**
     * All three fields go on every call, and the reply parses as LoginModel, the same type that
     * the login calls return.
     */
    @FormUrlEncoded
    @POST("account/updateProfile")
    Call<LoginModel> updateProfile(@Header("Access-Token") String token,
                                   @Header("Device-Id") String deviceId,
                                   @Field("about") String about,
                                   @Field("latitude") String latitude,
                                   @Field("longitude") String longitude);

    /**
     * Sends a target_id field alongside the caller's own token and device headers.
     */
    @FormUrlEncoded
    @POST("account/deleteAccount")
    Call<ResponseBody> deleteAccount(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("target_id") String target_id);

    /**
     * The key photo_index goes here as a form string, while updateProfilePhoto sends the same key
     * as a multipart RequestBody.
     */
    @FormUrlEncoded
    @POST("account/deleteProfilePhoto")
    Call<ResponseModel> deleteProfilePhoto(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("photo_index") String mPhotoIndex
    );

    ////////////////////////////////////////////////////// Setting API END
    ///////////////////////////////////////////////// Search API START /
    @FormUrlEncoded
    @POST("search/searchUsers")
    Call<SearchModel> getSearchUser(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("offset") String offset,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude
            );

    /**
     * Uses the same headers and the single target_id field as postLike and differs only in path.
     */
    @FormUrlEncoded
    @POST("account/dislike")
    Call<ResponseModel> postDisLike(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("target_id") String target_id
    );

    /**
     * Mirrors postDisLike with the account/like path.
     */
    @FormUrlEncoded
    @POST("account/like")
    Call<ResponseModel> postLike(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("target_id") String target_id
    );

    /**
     * Fetches one user by user_id and parses the reply as GetUserModel, not into the UserInfoModel
     * list that SearchModel holds.
     */
    @FormUrlEncoded
    @POST("search/getUserInfo")
    Call<GetUserModel> getUserInfo(@Header("Access-Token") String token,
                                   @Header("Device-Id") String deviceId,
                                   @Field("user_id") String user_id
    );

    /**
     * The only field is target_id, together with the usual token and device headers.
     */
    @FormUrlEncoded
    @POST("account/block")
    Call<ResponseModel> accountBlock(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("target_id") String target_id)
    ;

    /**
     * The type and message fields are free strings, and nothing here limits their values.
     */
    @FormUrlEncoded
    @POST("account/report")
    Call<ResponseModel> accountReport(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("target_id") String target_id,
            @Field("type") String type,
            @Field("message") String message);

    /**
     * Also sends a target_id field and parses the reply as ResponseNewNotificationModel.
     */
    @FormUrlEncoded
    @POST("notification/getCurrentNewNotifications")
    Call<ResponseNewNotificationModel> getCurrentNewNotifications(
            @Header("Access-Token") String token,
            @Header("Device-Id") String deviceId,
            @Field("target_id") String target_id
    );

    /**
     * Age bounds and radius go as strings, while GlobalKeys holds MIN_AGE, MAX_AGE and DISTANCE as
     * ints, so a caller must convert them, for example with String.valueOf(18). Nothing here
     * checks that min_age is no greater than max_age.
     */
    @FormUrlEncoded
    @POST("search/updateSearchSetting")
    Call<ResponseBody> updateSetting(
                                @Header("Access-Token") String token,
                                @Header("Device-Id") String deviceId,
                                @Field("gender") String gender,
                                @Field("radius") String radius,
                                @Field("min_age") String min_age,
                                @Field("max_age") String max_age,
                                @Field("interested") String interested
    );

    /**
     * Shares SearchModel with getSearchUser, so both replies fill the same users, lastMessages and
     * missingAmounts fields. This call sends keyword and offset instead of coordinates.
     */
    @FormUrlEncoded
    @POST("search/getMatches")
    Call<SearchModel> getMatches(
                                      @Header("Access-Token") String token,
                                      @Header("Device-Id") String deviceId,
                                      @Field("keyword") String keyword,
                                      @Field("offset") String offset);


}
