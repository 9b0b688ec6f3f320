/*
 * Runs one HTTP call off the main thread and delivers either the parsed JSON object or the failure
 * to a JsonResponseCallback on the main thread. doInBackground builds and runs the request and
 * keeps any exception in a field. onPostExecute then chooses onResponse or onError by whether the
 * result is null. setCallback must be called before the task finishes, because onPostExecute
 * always uses the callback.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends one web-service request and hands the JSON reply to the callback on the main thread. The
 * request object carries "baseUrl" and "queryParamsData"; each key of queryParamsData is sent as a
 * string parameter: in a form POST for calls that change data (isPost), else in the query string
 * of a GET.
 */
public class JsonRequestTask extends AsyncTask<Void,Void,JSONObject> {
    private JSONObject requestData;
    private boolean isPost;
    private JsonResponseCallback callback;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private Throwable throwable;

    public JsonRequestTask(Context context, JSONObject requestData, boolean isPost){
        this.requestData = requestData;
        this.isPost = isPost;
    }

    public JsonRequestTask setCallback(JsonResponseCallback jsonResponseCallback){
        callback = jsonResponseCallback;
        return this;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try{
            // Each task builds its own client, with 60-second connect, write and read timeouts.
            OkHttpClient okhttp = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60,TimeUnit.SECONDS)
                    .readTimeout(60,TimeUnit.SECONDS).build();
            // A missing queryParamsData or baseUrl throws JSONException, which reaches onError
            // just like a network failure.
            JSONObject params = requestData.getJSONObject("queryParamsData");
            Request.Builder requestBuilder = new Request.Builder();
            if(isPost){
                FormBody.Builder paramBuilder = new FormBody.Builder();
                for(Iterator<String> keys = params.keys(); keys.hasNext();){
                    String key = keys.next();
                    // String.valueOf turns numbers, booleans and nested JSON into text, so every
                    // value is sent as a string.
                    paramBuilder.add(key,String.valueOf(params.get(key)));
                }
                requestBuilder.url(requestData.getString("baseUrl")).post(paramBuilder.build());
            }else{
                HttpUrl.Builder urlBuilder = HttpUrl.get(requestData.getString("baseUrl")).newBuilder();
                for(Iterator<String> keys = params.keys(); keys.hasNext();){
                    String key = keys.next();
                    urlBuilder.addQueryParameter(key,String.valueOf(params.get(key)));
                }
                requestBuilder.url(urlBuilder.build());
            }
            Response response = okhttp.newCall(requestBuilder.build()).execute();
            if(response.isSuccessful()){
                // A successful reply whose body is not a JSON object makes this constructor throw,
                // and that error also goes to onError.
                return new JSONObject(response.body().string());
            }else{
                response.close();
                // Thrown only to reach the catch below, so that onError receives the status code
                // and the URL.
                throw new Exception("HTTP " + response.code() + " from " + response.request().url());
            }
        }catch (Exception ex){
            ex.printStackTrace();
            throwable = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(jsonObject!=null){
            callback.onResponse(jsonObject);
        }else {
            callback.onError(throwable);
        }
    }

    public interface JsonResponseCallback {
        void onResponse(JSONObject response);
        void onError(Throwable throwable);
    }
}
