/*
 * Declares the Retrofit endpoints; each method returns an unstarted Call that the caller runs with
 * execute or enqueue. Paths are relative to the client's base URL, except
 * downloadFileWithDynamicUrlSync, whose argument is the URL itself. There are three groups: site
 * content and messages that need only the site, the OAuth password grant and device-token
 * registration sent as form fields, and per-user calls.
 */
package com.zennelio.data.net;

import com.google.gson.JsonObject;
import com.zennelio.data.net.model.RegisterTokenResponse;
import com.zennelio.data.net.model.UserGetSetting;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.model.OAuthResponse;
import com.zennelio.model.ResetPasswordCheckModel;
import com.zennelio.model.SignupContentModel;
import com.zennelio.model.TACResponse;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The shop's REST API. Every call names the site; calls for a user carry its bearer token in the
 * Authorization header and the user id in the path. The map bodies are raw maps because the callers
 * hand in maps of Strings and of Objects alike.
 */
public interface ApiInterface {

    /**
     * Retrofit substitutes the site string into the {site} segment and URL-encodes it. For
     * example, site "de" yields rest/v2/de/chatflags.
     */
    @GET("rest/v2/{site}/chatflags")
    Call<ChatFlagModel> webChatFlag(@Path("site") String site);

    @GET("rest/v2/{site}/signupcontent")
    Call<SignupContentModel> signupContent(@Path("site") String site);

    @GET("rest/v2/{site}/messages/wrongcredentials")
    Call<WrongCredModel> wrongcredential(@Path("site") String site);

    @GET("rest/v2/{site}/messages/blockedlogin")
    Call<UserBlockedInfo> blockedlogin(@Path("site") String site);

    @GET("rest/v2/{site}/messages/blockedinfo")
    Call<UserBlockedInfo> blockedInfo(@Path("site") String site);

    @GET("rest/v2/{site}/settings")
    Call<UserGetSetting> getUserSettings(@Path("site") String site);

    @FormUrlEncoded
    @POST("authorizationserver/oauth/token")
    Call<OAuthResponse> loginWithCredentials(@Field("client_id") String clientId,
                                             @Field("client_secret") String clientSecret,
                                             @Field("grant_type") String grantType,
                                             @Field("username") String username,
                                             @Field("password") String password);

    /**
     * Call<Void> means only the HTTP status matters. The device map is converted to the JSON body
     * by the client's Gson converter.
     */
    @POST("rest/v2/{site}/users/{userId}/loginstatus")
    Call<Void> checkLoginStatus(@Header("Authorization") String auth, @Path("site") String site,
                                @Path("userId") String userId, @Body Map deviceDetails);

    @GET("rest/v2/{site}/users/{userId}/termsandconditions")
    Call<TACResponse> checkAcceptTAC(@Header("Authorization") String auth, @Path("site") String site,
                                     @Path("userId") String userId);

    /**
     * Same path as checkAcceptTAC, but with PUT instead of GET and no body. Both calls return the
     * TACResponse flag.
     */
    @PUT("rest/v2/{site}/users/{userId}/termsandconditions")
    Call<TACResponse> checkSaveTAC(@Header("Authorization") String auth, @Path("site") String site,
                                   @Path("userId") String userId);

    @GET("rest/v2/{site}/users/{userId}/resetpassword")
    Call<ResetPasswordCheckModel> checkIsResetPasswordDone(@Header("Authorization") String auth,
                                                           @Path("site") String site,
                                                           @Path("userId") String userId);

    @GET("rest/v2/{site}/users/{userId}/introslider")
    Call<IntroSliderModel> introSliderData(@Header("Authorization") String auth, @Path("site") String site,
                                           @Path("userId") String userId);

    /**
     * Same path as introSliderData, but as a POST that sends the slider uids as a JsonObject body.
     */
    @POST("rest/v2/{site}/users/{userId}/introslider")
    Call<IntroSliderModel> acceptIntroSlider(@Header("Authorization") String auth, @Path("site") String site,
                                             @Path("userId") String userId, @Body JsonObject sliderUids);

    @HTTP(method = "DELETE", path = "rest/v2/{site}/users/{userId}/devicetokens/{fcmToken}", hasBody = true)
    Call<Void> fcmTokenDelete(@Header("Authorization") String auth, @Path("site") String site,
                              @Path("userId") String userId, @Path("fcmToken") String fcmToken,
                              @Body Map body);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @FormUrlEncoded
    @POST("rest/v2/{site}/devicetokens")
    Call<RegisterTokenResponse> registerDeviceToken(@Field("username") String username,
                                                    @Field("password") String password,
                                                    @Path("site") String shopId,
                                                    @Field("client_secret") String clientSecret,
                                                    @Field("token") String token);
}
