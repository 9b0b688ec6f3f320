/*
 * Fetches a page of posts from the server off the main thread and returns the parsed JSON on the
 * UI thread. doInBackground posts a form with the request type, timestamp, offset and limit to
 * GET_POSTS_URL. Any failure is stored in throwable, and null is returned. onPostExecute then
 * sends either the JSON or the stored throwable to the listener. setListener returns the task so
 * it can be chained before execute, and it must be called first, because onPostExecute calls the
 * listener without a null check.
 */
package com.ixmezo.photoblender;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpPostsRequestTask extends AsyncTask<Void,Void,JSONObject> {
    private String requestType;
    private long timeStamp;
    private int offset,limit;
    private HttpResponseListener listener;
    private Throwable throwable;
    private String uId;
    public HttpPostsRequestTask(String requestType,long timeStamp,int offset,int limit,String uId){
        this.requestType = requestType;
        this.timeStamp = timeStamp;
        this.offset = offset;
        this.limit = limit;
        this.uId = uId;
    }
    public HttpPostsRequestTask setListener(HttpResponseListener httpResponseListener){
        listener = httpResponseListener;
        return this;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try{
            // Builds a fresh client for each run, with 60-second connect, write and read timeouts.
            OkHttpClient okhttp = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60,TimeUnit.SECONDS)
                    .readTimeout(60,TimeUnit.SECONDS).build();
            FormBody.Builder paramBuilder = new FormBody.Builder();
            paramBuilder.add("requestType",requestType).add("timeStamp",String.valueOf(timeStamp))
                    .add("offset",String.valueOf(offset))
                    .add("limit",String.valueOf(limit));
            // Putting the constant first keeps a null requestType from throwing here. userId is
            // sent only for per-user feeds.
            if("USER".equals(requestType)){
                paramBuilder.add("userId",uId);
            }
            Request request = new Request.Builder().url(Constants.GET_POSTS_URL).post(paramBuilder.build()).build();
            Response response = okhttp.newCall(request).execute();
            if(response.isSuccessful()){
                // A successful body that isn't a JSON object throws JSONException, so it also ends
                // up in onError.
                return new JSONObject(response.body().string());
            }else{
                // For a non-success status, the server's body text becomes the error message
                // passed to onError.
                throw  new Exception(response.body().string());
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
        // A null result always means doInBackground caught an exception, so throwable is set.
        if(jsonObject!=null){
            listener.onResponse(jsonObject);
        }else {
            listener.onError(throwable);
        }
    }
    public interface HttpResponseListener {
        void onResponse( JSONObject response);
        void onError(Throwable throwable);
    }
}
