/*
 * Wraps a Retrofit client for the driver backend. The constructor builds an OkHttp client with
 * long timeouts, a Gson converter and a main-thread callback executor, then creates the
 * VitaService proxy that every public method uses. Each method passes its arguments to one
 * VitaService call and enqueues it, so it returns at once and the caller's Callback later gets
 * onResponse or onFailure on the main thread. Callers normally go through the shared INSTANCE or
 * getInstance(); the public constructor builds a separate client each time it runs.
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

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VitaREST {
    /**
     * Created eagerly when the class is first loaded, so whichever thread first touches VitaREST
     * builds the HTTP client.
     */
    public static final VitaREST INSTANCE = new VitaREST();
    /**
     * Used for connect, write and read alike; each limit applies to its own phase, so one call can
     * take longer than 120 seconds in total.
     */
    private static final int TIMEOUT_IN_SECONDS = 120;
    private final VitaService vitaService;

    public VitaREST() {
        OkHttpClient okHttpClient = getOkHttpClient();
        // The base URL comes from the vita.rest.url system property, with a built-in default;
        // Retrofit requires it to end with a slash, and the relative paths in VitaService resolve
        // beneath it. Posting callbacks through a main-looper Handler means Callback code may
        // touch views directly but must not block.
        Retrofit vitaSqlRetrofitApi = new Retrofit.Builder().baseUrl(System.getProperty("vita.rest.url", "https://api.service.example/api/")).
                client(okHttpClient).
                callbackExecutor(new Handler(Looper.getMainLooper())::post).
                addConverterFactory(GsonConverterFactory.create()).
                build();
        // Retrofit builds the implementation from VitaService's annotations; unless eager
        // validation is turned on, a bad annotation is reported on that method's first call, not
        // here.
        vitaService = vitaSqlRetrofitApi.create(VitaService.class);
    }

    public static VitaREST getInstance() {
        return INSTANCE;
    }

    /**
     * Retrofit URL-encodes path values, so a '/' inside date becomes %2F rather than an extra
     * segment; a null userId or date makes Retrofit throw IllegalArgumentException here, before
     * anything is enqueued.
     */
    public void getDailyCalendarLogs(Long userId, String date, Callback<RESTResponse<List<DailyCalendarLog>>> callback) {
        vitaService.getDailyCalendarLogs(userId, date).enqueue(callback);
    }
    public void getMonthlyCalendarLogs(Long userId, String date, Callback<RESTResponse<MonthlyCalendarLog>> callback) {
        vitaService.getMonthlyCalendarLogs(userId, date).enqueue(callback);
    }
    /**
     * Calls drive/calendar/log/{id} with no date segment, the same prefix as the daily log route.
     */
    public void getProfilLogs(Long userId, Callback<RESTResponse<ProfilResponseModel>> callback) {
        vitaService.getProfilResponseLogs(userId).enqueue(callback);
    }


    /**
     * Despite its get prefix this POSTs the delay request body to the reject route and reports a
     * Boolean.
     */
    public void getRejectservice(DelayRequestModel requestModel, Callback<RESTResponse<Boolean>> callback) {
        vitaService.getServiceReject(requestModel).enqueue(callback);
    }
    /**
     * Maps to the start route, not to a result route.
     */
    public void setDailyWorkOrderResultService(DailyWorkOrderResultRequestModel requestModel, Callback<RESTResponse<Boolean>> callback) {
        vitaService.setDailyWorkStart(requestModel).enqueue(callback);
    }
    public void setDailyWorkOrderResultTransferService(DailyWorkOrderResultRequestModel requestModel, Callback<RESTResponse<Boolean>> callback) {
        vitaService.setDailyWorkOrderResultTransfer(requestModel).enqueue(callback);
    }

    public void setDailyWorkOrderResultv2Service(DailyWorkOrderResultRequestModel requestModel, Callback<RESTResponse<Boolean>> callback) {
        vitaService.setDailyWorkOrderResultv2(requestModel).enqueue(callback);
    }
    /**
     * Maps to the resultv3 route; the transfer and v2 variants above send the same request type to
     * other routes.
     */
    public void setDailyWorkOrderResult(DailyWorkOrderResultRequestModel requestModel, Callback<RESTResponse<Boolean>> callback) {
        vitaService.setDailyWorkOrderResult(requestModel).enqueue(callback);
    }
    public void setRegistirationService(AuthDataModel requestModel, Callback<RESTResponse<PushTokenResponseModel>> callback) {
        vitaService.setRegistirationToken(requestModel).enqueue(callback);
    }
    /**
     * The transfer variant below posts the same model to the statustransfer route; both report a
     * Long.
     */
    public void setWorkOfferStatus(WorkOfferStatusRequestModel requestModel, Callback<RESTResponse<Long>> callback) {
        vitaService.setWorkOfferStatus(requestModel).enqueue(callback);
    }
    public void setWorkOfferTransferStatus(WorkOfferStatusRequestModel requestModel, Callback<RESTResponse<Long>> callback) {
        vitaService.setWorkOfferTransferStatus(requestModel).enqueue(callback);
    }public void getUserBudgetLogs(Long userId, String date, Callback<RESTResponse<UserBudgetResponseModel>> callback) {
        // Reads the profit log route for the given user and date.
        vitaService.getProfilBudgetLogs(userId,date).enqueue(callback);
    }

    public void getNotificationList(Long userId, Callback<RESTResponse<List<NotificationResponseModel>>> callback) {
        vitaService.getNotificationList(userId).enqueue(callback);
    }
    public void qrService(QRRequestItem requestModel, Callback<RESTResponse<QrDataResponseModel>> callback) {
        vitaService.setQrService(requestModel).enqueue(callback);
    }
    public void uploadFileService(MultipartBody.Part file,  Callback<RESTResponse<String>> callback) {
        vitaService.uploadFile(file).enqueue(callback);
    }
    public void setSessionEvent(SessionEvent sessionEvent, Callback<RESTResponse<Boolean>> callback) {
        vitaService.setSessionEventLogs(sessionEvent).enqueue(callback);
    }

    public void getShiftService(Long serviceId, Callback<RESTResponse<List<ShiftResponseModel>>> callback) {
        vitaService.getShift(serviceId).enqueue(callback);
    }
    public void postFuelService(FuelRequestModel fuelRequestModel, Callback<RESTResponse<Long>> callback) {
        vitaService.postFuel(fuelRequestModel).enqueue(callback);
    }

    /**
     * driverId and date fill the {id} and {time} segments of the daily workflow route.
     */
    public void getWorkFlowService(Long driverId, String date, Callback<RESTResponse<List<DailyWorkFlowResponseModel>>> callback) {
        vitaService.getDailyWorkFlow(driverId, date).enqueue(callback);
    }

    // Client with extended timeouts; TLS uses the platform's default certificate and hostname checks
    private OkHttpClient getOkHttpClient(){
        // Only the three timeouts are set, so OkHttp defaults apply to everything else, including
        // no overall call deadline.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);

        return builder.build();
    }
}
