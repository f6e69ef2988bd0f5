/*
 * Sends one POST request to the server's check endpoint through a Retrofit client built once in
 * static fields, and passes the Gson-parsed reply to a caller-supplied callback. CheckAPP enqueues
 * the call, so it returns at once and the result arrives later on Retrofit's callback path. On a
 * network failure the callback still receives a response, built locally with error code
 * NO_INTERNET, so callers handle success and failure through the same method.
 */
package com.velnetro.sousvide.API;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;

// API 기본코딩영역
public class API {
    /**
     * Shared by every call; CheckAPP overwrites it before logging.
     */
    public static String TAG;
    private static final int NO_INTERNET = 0; // no internet
    public static Retrofit retrofit = new Retrofit.Builder()
            // the system property "sousvide.api" points the check at another server
            .baseUrl(System.getProperty("sousvide.api", "http://203.0.113.10:5001"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Static fields initialise in textual order, so retrofit is already built when this line
     * creates the implementation of ApiInterface.
     */
    public static ApiInterface myApiInterface = retrofit.create(ApiInterface.class);

    private static BasicResponse getConnErrResponse(){
        BasicResponse result = new BasicResponse();
        result.setErrCode(NO_INTERNET);
        return result;
    }

    public interface ApiInterface{
        /**
         * The empty parameter list means the POST is sent without a request body.
         */
        @POST("/CheckAPP/EZPlug") Call<BasicResponse> CheckAPP();
    }

    public static void CheckAPP(final Interface.BasicCallback callback) {
        TAG = "Driver_login API";

        // Each CheckAPP invocation creates a fresh Call, because a Retrofit Call can only be
        // executed once.
        Call<BasicResponse> call = myApiInterface.CheckAPP();
        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                Log.v(TAG, response.body().getErrCode()+"/"+response.body().getErrMsg());
                callback.callback(response.body());
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Log.e(TAG,t.getMessage());
                // A connection failure becomes a BasicResponse with errCode 0, which callers can
                // tell apart from a server reply.
                callback.callback(getConnErrResponse());
            }
        });
    }
}
