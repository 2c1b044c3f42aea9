/*
 * Declares the Retrofit HTTP calls the app makes, and every method takes its full endpoint as a
 * @Url argument. The POST methods send their arguments as form-encoded fields. Some calls fix the
 * User-Agent header to "App android", while others take the agent as a per-call header parameter.
 * Responses are parsed into typed models, left as Object for the converter, or returned as a raw
 * ResponseBody for the caller to read.
 */
package com.telvolio.webapp.api;

import okhttp3.ResponseBody;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.HongbaoMode;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.modes.ThreepartyAdModel;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface WebApi {
    @GET
    @Headers("User-Agent:App android")
    Call<UpdateMode> getUpdateInfo(@Url String url);

    @POST
    @FormUrlEncoded
    Call<IpBean> getIpInfo(@Url String url, @Field("vno") String vno);

    @POST
    @FormUrlEncoded
    Call<Object> submitRedPacket(@Url String url, @Field("mark") String mark, @Field("inid") String inId, @Field("type") String type, @Field("redpacket_id") String red_id);

    @POST
    @FormUrlEncoded
    Call<HongbaoMode> getRedPacket(@Url String url, @Field("mark") String mark, @Field("inid") String inId, @Field("type") String type, @Field("deviceid") String deviceid, @Field("redpacket_id") String red_id);

    /**
     * The User-Agent is supplied per call here rather than fixed, and the advtype and data fields
     * are passed through as already-built strings.
     */
    @POST
    @FormUrlEncoded
    Call<ThreepartyAdModel> getThreePartyAd(@Url String url, @Header("User-Agent") String agent, @Field("mark") String mark, @Field("inid") String inId, @Field("type") String type, @Field("advtype") String advtypeStr, @Field("data") String dataStr);

    /**
     * The form fields report the app id, version, main URL, script and style numbers, and device
     * brand, model and OS version, and the reply is parsed as the same UpdateMode used by
     * getUpdateInfo.
     */
    @POST
    @FormUrlEncoded
    @Headers("User-Agent:App android")
    Call<UpdateMode> uploadAppVersion(@Url String url, @Field("appid") String appid, @Field("version") String version, @Field("mainurl") String mainurl, @Field("jsno") String jsno, @Field("cssno") String cssno, @Field("brand") String brand, @Field("model") String model, @Field("osver") String osver);

    @GET
    @Headers("User-Agent:App android")
    Call<AdveMode> getAdveInfo(@Url String url);

    /**
     * Object lets the converter build a generic structure, since no model type is bound to this
     * response.
     */
    @GET
    Call<Object> getAdveInfoWithAgent(@Url String url, @Header("User-Agent") String agent);

    /**
     * The raw ResponseBody is not converted, so the caller must read and close it.
     */
    @GET
    Call<ResponseBody> getNoticeList(@Url String url);

    @GET
    Call<Object> getNoticeListWithAgent(@Url String url, @Header("User-Agent") String agent);

    @GET
    Call<ResponseBody> getNoticeDetail(@Url String url);
}
