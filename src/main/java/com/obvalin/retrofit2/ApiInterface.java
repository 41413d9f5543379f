/*
 * Retrofit service interface: each method builds a Call that posts form-url-encoded fields to a
 * path relative to the base URL. Nothing is sent until the Call is enqueued or executed. Every
 * answer is parsed as a CommonResponse, and its data is converted later with toResponseModel.
 */
package com.obvalin.retrofit2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend calls. Each one posts the form fields of {@link CommonParams#getMap()}.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("fleetSignUp")
    Call<CommonResponse> fleetSignUp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("verifyOtp")
    Call<CommonResponse> verifyOtp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("editProfile")
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> map);

    /**
     * A relative path, resolved against the base URL, which Retrofit requires to end with a slash.
     */
    @FormUrlEncoded
    @POST("getTasks")
    Call<CommonResponse> getTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getFleetHistory")
    Call<CommonResponse> getFleetHistory(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getNewTasks")
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getRelatedTasks")
    Call<CommonResponse> getRelatedTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("viewTaskViaId")
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("changeJobStatus")
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("createTask")
    Call<CommonResponse> createTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getTemplates")
    Call<CommonResponse> getTemplates(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("autoCompletePhone")
    Call<CommonResponse> autoCompletePhone(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("autoCompleteName")
    Call<CommonResponse> autoCompleteName(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getEarnings")
    Call<CommonResponse> getEarnings(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("sendPath")
    Call<CommonResponse> sendPath(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("generateOpentokSession")
    Call<CommonResponse> generateOpentokSession(@FieldMap Map<String, String> map);

    /**
     * ForceDisconnectionService posts its end-of-call status here when the app is swiped away.
     */
    @FormUrlEncoded
    @POST("changeOpenTokStatus")
    Call<CommonResponse> changeOpenTokStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("recordVideoCall")
    Call<CommonResponse> recordVideoCall(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("stopRecording")
    Call<CommonResponse> stopRecording(@FieldMap Map<String, String> map);
}
