/*
 * Calls VitaREST against the VitaRestServer started before each test and checks both the parsed
 * answers and the request bodies the server holds. startServer writes a temporary JSON data file
 * whose texts come back in the push token answer. await turns Retrofit's callback into a blocking
 * result: it idles the main looper until the callback fires, then requires a successful HTTP
 * response. The status codes the tests check (200, 404) therefore come from the RESTResponse body.
 */
package com.valdaro.vitadrive.rest;

import com.google.gson.JsonObject;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.rest.model.AuthDataModel;
import com.valdaro.vitadrive.rest.model.DailyWorkOrderResultRequestModel;
import com.valdaro.vitadrive.rest.model.DelayRequestModel;
import com.valdaro.vitadrive.rest.model.PushTokenResponseModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.StopStatusesRequestModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VitaRESTTest {
    private VitaRestServer server;

    @Before
    public void startServer() throws Exception {
        // A new temporary file per test, and DATA_PROPERTY points the server at it before start.
        Path data = Files.createTempFile("vita-rest", ".json");
        Files.write(data, "{\"kvkk\": {\"company_kvkk_title\": \"KVKK\", \"company_kvkk\": \"Metin\"}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(VitaRestServer.DATA_PROPERTY, data.toString());
        server = VitaRestServer.start();
        // Clearing drops earlier bodies, so the single held post counted below is this test's.
        server.clear();
    }

    @Test
    public void postedWorkOrderResultIsAnsweredTrueAndHeld() throws Exception {
        DailyWorkOrderResultRequestModel result = new DailyWorkOrderResultRequestModel();
        result.setId(1001);
        result.setStatus(ResultStatus.INITIAL);
        StopStatusesRequestModel stop = new StopStatusesRequestModel();
        stop.setStopStatus("GET_IN");
        result.setStopStatuses(Collections.singletonList(stop));
        // setDailyWorkOrderResult posts to drive/workorder/resultv3, as the held body below shows,
        // and is answered true.
        RESTResponse<Boolean> answer = await(callback -> VitaREST.getInstance().setDailyWorkOrderResult(result, callback));
        assertEquals(200, answer.getStatusCode());
        assertTrue(answer.getData());
        List<JsonObject> held = server.posted("drive/workorder/resultv3");
        assertEquals(1, held.size());
        assertEquals("INITIAL", held.get(0).get("status").getAsString());
        assertEquals("GET_IN", held.get(0).getAsJsonArray("stopStatuses").get(0).getAsJsonObject().get("stopStatus").getAsString());
    }

    @Test
    public void pushTokenIsAnsweredWithTheKvkkTexts() throws Exception {
        AuthDataModel auth = new AuthDataModel();
        auth.setId(7);
        auth.setToken("token-7");
        // The answer's texts are the ones written in startServer, and the token sent is held under
        // drive/auth/pushtoken.
        RESTResponse<PushTokenResponseModel> answer = await(callback -> VitaREST.getInstance().setRegistirationService(auth, callback));
        assertEquals("KVKK", answer.getData().getCompany_kvkk_title());
        assertEquals("Metin", answer.getData().getCompany_kvkk());
        assertEquals("token-7", server.posted("drive/auth/pushtoken").get(0).get("token").getAsString());
    }

    @Test
    public void delayOfAnUnknownWorkOrderIsAnErrorUntilTheWorkOrderIsStarted() throws Exception {
        DelayRequestModel delay = new DelayRequestModel();
        delay.setId(999);
        delay.setLateSpan(10);
        delay.setRejectType(1);
        // Work order 999 is unknown, so the body carries 404 and false, and nothing is held under
        // reject.
        RESTResponse<Boolean> answer = await(callback -> VitaREST.getInstance().getRejectservice(delay, callback));
        assertEquals(404, answer.getStatusCode());
        assertFalse(answer.getData());
        assertTrue(server.posted("drive/workorder/reject").isEmpty());

        DailyWorkOrderResultRequestModel start = new DailyWorkOrderResultRequestModel();
        start.setId(999);
        // The explicit type argument is needed because, with getData() chained and no assignment,
        // T would be inferred as Object. Starting order 999 with setDailyWorkOrderResultService
        // makes the same delay request succeed, and its lateSpan of 10 is held.
        assertTrue(VitaRESTTest.<Boolean>await(callback -> VitaREST.getInstance().setDailyWorkOrderResultService(start, callback)).getData());
        assertTrue(VitaRESTTest.<Boolean>await(callback -> VitaREST.getInstance().getRejectservice(delay, callback)).getData());
        assertEquals(10, server.posted("drive/workorder/reject").get(0).get("lateSpan").getAsInt());
    }

    /** Runs a VitaREST call as the app does and waits for its callback (idling the main looper in case it posts there). */
    private static <T> RESTResponse<T> await(Consumer<Callback<RESTResponse<T>>> call) throws Exception {
        // The future is completed by whichever callback fires.
        CompletableFuture<Response<RESTResponse<T>>> done = new CompletableFuture<>();
        call.accept(new Callback<RESTResponse<T>>() {
            @Override
            public void onResponse(Call<RESTResponse<T>> c, Response<RESTResponse<T>> response) {
                done.complete(response);
            }

            @Override
            public void onFailure(Call<RESTResponse<T>> c, Throwable t) {
                done.completeExceptionally(t);
            }
        });
        // Waits up to 10 s of real time, idling the main looper every 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.isDone() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // get times out after 1 s if no callback came; if onFailure fired, it throws with that
        // throwable as the cause.
        Response<RESTResponse<T>> response = done.get(1, TimeUnit.SECONDS);
        // A non-2xx HTTP answer fails here, before the body is returned.
        assertTrue(response.isSuccessful());
        return response.body();
    }
}
