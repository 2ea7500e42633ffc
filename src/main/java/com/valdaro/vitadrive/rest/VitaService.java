/*
 * Declares the backend routes as Retrofit methods; each returns an unexecuted Call whose JSON
 * reply Gson decodes into RESTResponse of the declared type. GET routes take their inputs as path
 * segments, POST routes take one request object serialized as the JSON body, and uploadFile sends
 * a single multipart part. Paths have no leading slash, so they are appended to the base URL's
 * path rather than replacing it.
 */
package com.valdaro.vitadrive.rest;

import com.valdaro.vitadrive.model.entity.DailyWorkFlowResponseModel;
import com.valdaro.vitadrive.model.entity.SessionEvent;
import com.valdaro.vitadrive.rest.model.AuthDataModel;
import com.valdaro.vitadrive.rest.model.DailyCalendarLog;
import com.valdaro.vitadrive.rest.model.DailyWorkOrderResultRequestModel;
import com.valdaro.vitadrive.rest.model.DelayRequestModel;
import com.valdaro.vitadrive.rest.model.FuelRequestModel;
import com.valdaro.vitadrive.rest.model.MonthlyCalendarLog;
import com.valdaro.vitadrive.rest.model.NotificationResponseModel;
import com.valdaro.vitadrive.rest.model.ProfilResponseModel;
import com.valdaro.vitadrive.rest.model.PushTokenResponseModel;
import com.valdaro.vitadrive.rest.model.QRRequestItem;
import com.valdaro.vitadrive.rest.model.QrDataResponseModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.ShiftResponseModel;
import com.valdaro.vitadrive.rest.model.UserBudgetResponseModel;
import com.valdaro.vitadrive.rest.model.WorkOfferStatusRequestModel;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface VitaService {

    @GET("drive/calendar/log/{id}/{date}")
    Call<RESTResponse<List<DailyCalendarLog>>> getDailyCalendarLogs(@Path("id") Long userId, @Path("date") String date);

    /**
     * Same parameters as the daily route, but one extra literal segment and a single
     * MonthlyCalendarLog instead of a list.
     */
    @GET("drive/calendar/log/month/{id}/{date}")
    Call<RESTResponse<MonthlyCalendarLog>> getMonthlyCalendarLogs(@Path("id") Long userId, @Path("date") String date);

    @POST("drive/workorder/reject")
    Call<RESTResponse<Boolean>> getServiceReject(@Body DelayRequestModel delayRequestModel);


    /**
     * The start, transferresult, resultv2 and resultv3 routes all take the same request model; the
     * wrapper names in VitaREST do not match these method names one to one.
     */
    @POST("drive/workorder/start")
    Call<RESTResponse<Boolean>> setDailyWorkStart(@Body DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel);
    @POST("drive/workorder/transferresult")
    Call<RESTResponse<Boolean>> setDailyWorkOrderResultTransfer(@Body DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel);
    @POST("drive/workorder/resultv2")
    Call<RESTResponse<Boolean>> setDailyWorkOrderResultv2(@Body DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel);
    @POST("drive/workorder/resultv3")
    Call<RESTResponse<Boolean>> setDailyWorkOrderResult(@Body DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel);

    @POST("drive/auth/pushtoken")
    Call<RESTResponse<PushTokenResponseModel>> setRegistirationToken(@Body AuthDataModel authDataModel);
    @POST("drive/workitem/status")
    Call<RESTResponse<Long>> setWorkOfferStatus(@Body WorkOfferStatusRequestModel workOfferStatusRequestModel);
    @POST("drive/workitem/statustransfer")
    Call<RESTResponse<Long>> setWorkOfferTransferStatus(@Body WorkOfferStatusRequestModel workOfferStatusRequestModel);


    @GET("drive/calendar/log/profit/{id}/{date}")
    Call<RESTResponse<UserBudgetResponseModel>> getProfilBudgetLogs(@Path("id") Long userId, @Path("date") String date);
    /**
     * Shares the drive/calendar/log prefix with the daily route but has only the id segment.
     */
    @GET("drive/calendar/log/{id}")
    Call<RESTResponse<ProfilResponseModel>> getProfilResponseLogs(@Path("id") Long userId);

    @GET("drive/notification/getlist/{id}")
    Call<RESTResponse<List<NotificationResponseModel>>> getNotificationList(@Path("id") Long userId);



    @POST("drive/qr/data")
    Call<RESTResponse<QrDataResponseModel>> setQrService(@Body QRRequestItem qrRequestModel);


    @Multipart
    @POST("FuelCard/UploadFuelPurchase")
    Call<RESTResponse<String>> uploadFile(@Part MultipartBody.Part file);


    @POST("drive/auth/session")
    Call<RESTResponse<Boolean>> setSessionEventLogs(@Body SessionEvent sessionEvent);


    /**
     * The Service and FuelCard routes use a different path style from the drive routes but resolve
     * against the same base URL.
     */
    @GET("Service/GetServiceShifts/{id}")
    Call<RESTResponse<List<ShiftResponseModel>>> getShift(@Path("id") Long serviceId);

    @POST("FuelCard/SaveFuelPurchase")
    Call<RESTResponse<Long>> postFuel(@Body FuelRequestModel fuelRequestModel);

    /**
     * The placeholder is {time} while the parameter is named date; only the annotation value has
     * to match the path.
     */
    @GET("Service/GetDriverDailyWorkflows/{id}/{time}")
    Call<RESTResponse<List<DailyWorkFlowResponseModel>>> getDailyWorkFlow(@Path("id") Long driverId, @Path("time") String date);
}
