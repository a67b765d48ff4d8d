/*
 * Declares the SDK's Retrofit endpoints; each method picks one server action through the method
 * query parameter, resolved against the client's base URL. All but one are form-encoded POSTs:
 * named fields come from the caller, and the TreeMap adds the shared public parameters in sorted
 * key order (EventController passes SdkManager.getPublicParams()). Each returns an unexecuted Call
 * of raw ResponseBody, so callers decide between enqueue and execute and parse the JSON
 * themselves.
 */
package com.sdk.leoapplication.model.remote.api;

import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Apis {

    @FormUrlEncoded
    @POST("?method=user.init")
    Call<ResponseBody> reportActive(@Field("install") String install,
                                    @FieldMap TreeMap<String, String> dataMap);

    /**
     * Username and password go into the form body exactly as passed; nothing here transforms them.
     */
    @FormUrlEncoded
    @POST("?method=user.login")
    Call<ResponseBody> userLogin(@Field("username") String username,
                                 @Field("password") String password,
                                 @FieldMap TreeMap<String, String> dataMap);

    /**
     * The only GET: there is no form body and no public-parameter map, just five query parameters,
     * each left out by Retrofit when null.
     */
    @GET("?ct=play&ac=h5sdk")
    Call<ResponseBody> showFloatBallUrl(@Query("partner_id") String partner_id,
                                        @Query("game_id") String game_id,
                                        @Query("game_pkg") String game_pkg,
                                        @Query("ad_code") String ad_code,
                                        @Query("isApk") String isApk);

    /**
     * Token-based actions pass sdk_token as an ordinary form field, not a header.
     */
    @FormUrlEncoded
    @POST("?method=user.getUserInfo")
    Call<ResponseBody> floatBallGetUserInfo(@Field("sdk_token") String sdk_token,
                                            @FieldMap TreeMap<String, String> dataMap);

    @FormUrlEncoded
    @POST("?method=ball.redPack.getUserYearcard")
    Call<ResponseBody> getUserYearcard(@Field("sdk_token") String sdk_token,
                                       @FieldMap TreeMap<String, String> dataMap);

    /**
     * Carries the same role fields as reportRole below but targets user.tipsOnline; type is passed
     * through as given.
     */
    @FormUrlEncoded
    @POST("?method=user.tipsOnline")
    Call<ResponseBody> tipsOnline(@Field("user_id") String user_id,
                                  @Field("user_name") String user_name,
                                  @Field("type") String type,
                                  @Field("role_id") String role_id,
                                  @Field("role_name") String role_name,
                                  @Field("role_lev") String role_lev,
                                  @Field("server_id") String server_id,
                                  @Field("server_name") String server_name,
                                  @FieldMap TreeMap<String, String> dataMap);

    /**
     * Sends type, server_id, role_id and sdk_token to ball.redPack.hasRedPack.
     */
    @FormUrlEncoded
    @POST("?method=ball.redPack.hasRedPack")
    Call<ResponseBody> showRedPack(@Field("type") String type,
                                   @Field("server_id") String server_id,
                                   @Field("role_id") String role_id,
                                   @Field("sdk_token") String sdk_token,
                                   @FieldMap TreeMap<String, String> dataMap);

    @FormUrlEncoded
    @POST("?method=user.tokenLogin")
    Call<ResponseBody> tokenLogin(@Field("user_id") String user_id,
                                  @Field("sdk_token") String sdk_token,
                                  @FieldMap TreeMap<String, String> dataMap);

    /**
     * Same server, role and token fields as showRedPack, minus type.
     */
    @FormUrlEncoded
    @POST("?method=ball.redPack.createRoleRedPack")
    Call<ResponseBody> createRoleRedPack(@Field("server_id") String server_id,
                                         @Field("role_id") String role_id,
                                         @Field("sdk_token") String sdk_token,
                                         @FieldMap TreeMap<String, String> dataMap);

    /**
     * Sends phone, uid and type to user.sendSmsCode.
     */
    @FormUrlEncoded
    @POST("?method=user.sendSmsCode")
    Call<ResponseBody> sendCode(@Field("phone") String phone,
                                @Field("uid") String uid,
                                @Field("type") String type,
                                @FieldMap TreeMap<String, String> dataMap);

    @FormUrlEncoded
    @POST("?method=user.loginV4")
    Call<ResponseBody> registerByPhone(@Field("phone") String phone,
                                       @Field("code") String code,
                                       @Field("password") String psw,
                                       @FieldMap TreeMap<String, String> dataMap);

    /**
     * Takes no named fields; the form body holds only the map entries.
     */
    @FormUrlEncoded
    @POST("?method=user.getRandUser")
    Call<ResponseBody> randomRegister(@FieldMap TreeMap<String, String> dataMap);

    @FormUrlEncoded
    @POST("?method=user.userReg")
    Call<ResponseBody> accountRegister(@Field("username") String username,
                                       @Field("password") String password,
                                       @FieldMap TreeMap<String, String> dataMap);

    /**
     * Same three fields as registerByPhone, but targets user.editPwd.
     */
    @FormUrlEncoded
    @POST("?method=user.editPwd")
    Call<ResponseBody> modifyPsw(@Field("phone") String phone,
                                 @Field("code") String code,
                                 @Field("password") String psw,
                                 @FieldMap TreeMap<String, String> dataMap);

    /**
     * The idno field is fed from idCardNumber and truename from truename; the wire names are what
     * the server sees.
     */
    @FormUrlEncoded
    @POST("?method=user.editIdCheck")
    Call<ResponseBody> authenticationByGov(@Field("sdk_token") String sdk_token,
                                           @Field("truename") String truename,
                                           @Field("idno") String idCardNumber,
                                           @FieldMap TreeMap<String, String> dataMap);

    /**
     * Sends uid, game_id, user_action_type and sess_id to user.reportedLoginout.
     */
    @FormUrlEncoded
    @POST("?method=user.reportedLoginout")
    Call<ResponseBody> uploadUserLoginout(@Field("uid") String uid,
                                          @Field("game_id") String game_id,
                                          @Field("user_action_type") String user_action_type,
                                          @Field("sess_id") String sess_id,
                                          @FieldMap TreeMap<String, String> dataMap);

    /**
     * Takes thirteen named fields, all Strings, including money. Since every argument has the same
     * type, swapped arguments still compile, so call sites must follow this exact order.
     */
    @FormUrlEncoded
    @POST("?method=pay.order")
    Call<ResponseBody> requestOrderId(@Field("user_id") String user_id,
                                      @Field("partner_out") String partner_out,
                                      @Field("is_pay") String is_pay,
                                      @Field("product_id") String product_id,
                                      @Field("product_name") String product_name,
                                      @Field("product_desc") String product_desc,
                                      @Field("money") String money,
                                      @Field("role_id") String role_id,
                                      @Field("role_name") String role_name,
                                      @Field("cp_bill") String cp_bill,
                                      @Field("extension") String extension,
                                      @Field("server_id") String server_id,
                                      @Field("server_name") String server_name,
                                      @FieldMap TreeMap<String, String> dataMap);

    /**
     * Sends sdk_token together with an order_id to ball.redPack.buyCard.
     */
    @FormUrlEncoded
    @POST("?method=ball.redPack.buyCard")
    Call<ResponseBody> buyCard(@Field("sdk_token") String sdk_token,
                               @Field("order_id") String order_id,
                               @FieldMap TreeMap<String, String> dataMap);

    /**
     * Only order_id is named here; everything else comes from the map.
     */
    @FormUrlEncoded
    @POST("?method=pay.check")
    Call<ResponseBody> checkOrderId(@Field("order_id") String order_id,
                                     @FieldMap TreeMap<String, String> dataMap);

    /**
     * EventController.postSdkEvent fills type with its event name and role_lev with the role's
     * level.
     */
    @FormUrlEncoded
    @POST("?method=user.log")
    Call<ResponseBody> reportRole(@Field("user_id") String user_id,
                                  @Field("user_name") String user_name,
                                  @Field("role_id") String role_id,
                                  @Field("role_name") String role_name,
                                  @Field("role_lev")String role_lev,
                                  @Field("server_id") String server_id,
                                  @Field("server_name") String server_name,
                                  @Field("type") String type,
                                  @FieldMap TreeMap<String, String> dataMap);

    /**
     * Eight named fields, including partner_id, game_id and game_pkg. If the map also holds any of
     * these keys, both copies end up in the form body.
     */
    @FormUrlEncoded
    @POST("?method=user.oneLogin")
    Call<ResponseBody> oneKeyLogin(@Field("process_id") String process_id,
                                   @Field("token") String token,
                                   @Field("timestamp") String timestamp,
                                   @Field("is_h5") String is_h5,
                                   @Field("authcode") String authcode,
                                   @Field("partner_id") String partner_id,
                                   @Field("game_id") String game_id,
                                   @Field("game_pkg") String game_pkg,
                                   @FieldMap TreeMap<String, String> dataMap);

}
