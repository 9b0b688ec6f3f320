/*
 * Shows the image passed as the intent's data in a zoomable preview with the caption filled in,
 * and uploads image and caption as a multipart form to the post upload URL when the post button or
 * the keyboard's send action fires. Each upload runs in a new UploadTask. The task shows a
 * progress dialog first. In the background it reads the image size, file name and bytes, and may
 * fetch a Google ID token, which can mean waiting for a silent sign-in that completes on the main
 * thread. It then posts the form and parses the JSON reply. On success the screen closes with
 * RESULT_OK; otherwise a toast appears and the screen stays open.
 */
package com.ixmezo.photoblender;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import app.model.Author;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.StringIds;
import brarora.ViewIds;

import utils.ContentPathResolver;
import utils.ImageSizeReader;

public class PostActivity extends DialogHostActivity implements View.OnClickListener {

    private EditText messageInput;
    /**
     * Stays null when the intent has no data Uri; setText(null) then leaves the caption empty.
     */
    private String postText;
    private Uri imageUri;
    /**
     * Starts as "" but becomes null when the intent has a data Uri without a "postKey" extra;
     * uploadPost sends "" for null as remixFrom.
     */
    private String postKey = "";

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == ViewIds.postButton) {
            // The caption is read at click time, and every click starts a separate task with its
            // own sign-in state.
            new UploadTask(imageUri, messageInput.getText().toString()).execute();
        } else if (id == ViewIds.backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityPost);
        messageInput = ((EditText)findViewById(ViewIds.captionInput));

        // The extras are read only when a data Uri is present; otherwise imageUri stays null and
        // the preview block below is skipped.
        if (getIntent() != null && getIntent().getData() != null) {
            imageUri = getIntent().getData();
            postKey = getIntent().getStringExtra("postKey");
            postText = getIntent().getStringExtra("postText");
        }
        if (imageUri != null) {
            messageInput.setText(postText);
            // Any Exception or Error raised while setting the preview is reported, a toast is
            // shown and the screen closes.
            try {
                SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) findViewById(ViewIds.previewImage);
                imageView.setImage(ImageSource.uri(imageUri));
            }
            catch (Exception | Error e)
            {
                e.printStackTrace();
                new CrashReporter().reportError(e,"Exception");
                Toast.makeText(getApplicationContext(), getResources().getString(StringIds.imageLoadFailed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action starts an upload and returns true to consume it; any other
                // action returns false so the editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    new UploadTask(imageUri, messageInput.getText().toString()).execute();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Runs one upload. The fields are per-task, so a retry starts with signInDone false and
     * idToken null again.
     */
    class UploadTask extends AsyncTask<Void,Void,JSONObject> {

        String errorMessage = "";
        private Uri imageUri = null;
        private String caption = null;
        private  String  idToken = null;
        boolean completed  = false;

        /**
         * While this is true, uploadPost calls ensureSignedIn and blocks until signInDone before
         * deciding whether to add the idToken field.
         */
        private boolean needsSignIn = true;
        // Written on the main thread and polled by the upload thread, so every write is seen.
        private volatile boolean signInDone = false;

        public UploadTask(Uri uri,String caption)
        {
            imageUri = uri;
            this.caption = caption;
            completed = false;
        }
        /**
         * Reads 1024-byte chunks until read returns -1, so the whole image ends up in memory as
         * one array. The stream is closed afterwards, also when a read fails.
         */
        private byte[] readStream(InputStream inputStream) throws IOException {
            try (InputStream in = inputStream) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int read;
                byte[] buffer = new byte[1024];
                while((read = in.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer,0,read);
                }
                return byteArrayOutputStream.toByteArray();
            }
        }

        /**
         * Has three outcomes: no signed-in account sets signInDone with no token; an unexpired
         * account supplies its cached token and sets signInDone at once; an expired account starts
         * a silent sign-in that sets signInDone later. In the first two cases the polling loop in
         * uploadPost exits on its first check.
         */
        private void ensureSignedIn(){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(PostActivity.this);
            if (account != null) {
                if (account.isExpired()) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                            .requestEmail()
                            .build();
                    GoogleSignInClient client = GoogleSignIn.getClient(PostActivity.this, gso);
                    Task<GoogleSignInAccount> task = client.silentSignIn();
                    // An expired account gets a silent sign-in whose listener runs later on the
                    // main thread. A failed sign-in still sets signInDone but leaves idToken null.
                    // The listener is not tied to the activity, so it still runs after the screen
                    // stops and the upload thread stops waiting.
                    task.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount result = (GoogleSignInAccount) task.getResult();
                                idToken = result.getIdToken();
                            }
                            signInDone = true;
                        }
                    });
                }
                else {
                    idToken = account.getIdToken();
                    signInDone = true;
                }
            }
            else {
                signInDone = true;
            }
        }

        /**
         * Runs on the background thread. It returns the parsed JSON only when the HTTP call
         * succeeds and the reply's "response" equals "success". Other replies record errorMessage
         * and return null. Any exception, including I/O errors, JSON errors or a missing key, is
         * reported and also gives null.
         */
        protected JSONObject uploadPost(Void... params) {

            try {

                Author user = FirebaseUserHelper.getCurrentUserInfo();

                MediaType mediaType = MediaType.parse("image/png");

                // Connect, write and read each get their own 60-second limit, so a slow upload can
                // take longer than 60 seconds in total.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60L, TimeUnit.SECONDS)
                        .writeTimeout(60L, TimeUnit.SECONDS)
                        .readTimeout(60L, TimeUnit.SECONDS)
                        .build();

                // dim may be null; the Width and Height fields then both fall back to 500. For
                // example, {1080, 1920} sends "1080" and "1920".
                int[] dim = ImageSizeReader.getImageSize(PostActivity.this,imageUri, new CrashReporter());
                String path = ContentPathResolver.getFileName(PostActivity.this, imageUri, ContentPathResolver.PathType.IMAGE,new CrashReporter());
                // The whole image is held in memory before the form is built; readStream closes
                // the stream.
                byte[] data = readStream(PostActivity.this.getContentResolver().openInputStream(imageUri));

                // The part is labelled image/png whatever the image's real format. The timestamp
                // is the current epoch time in milliseconds as a decimal string.
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image",path, RequestBody.create(mediaType,data))
                        .addFormDataPart("name", user.getDisplayName())
                        .addFormDataPart("text", caption)
                        .addFormDataPart("remixFrom", postKey != null ? postKey : "")
                        .addFormDataPart("timestamp",String.valueOf(System.currentTimeMillis()))
                        .addFormDataPart("Width",dim !=null?String.valueOf(dim[0]):String.valueOf(500))
                        .addFormDataPart("Height",dim !=null?String.valueOf(dim[1]):String.valueOf(500))
                        .addFormDataPart("ver", "2.6 23");

                if (needsSignIn) {
                    ensureSignedIn();
                    // The silent sign-in reports back on the main thread; poll until it has finished.
                    while (true) {
                        if (signInDone) {
                            break;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                new CrashReporter().reportError(e, "Exception");
                            }
                        }
                    }

                    // idToken is null when there is no account or the silent sign-in failed, and
                    // then the field is left out of the form.
                    if (idToken != null) {
                        requestBodyBuilder.addFormDataPart("idToken", idToken);
                    }
                }

                MultipartBody requestBody = requestBodyBuilder.build();

                Request request = new Request.Builder()
                        .url(ServiceUrls.postUploadUrl)
                        .post(requestBody)
                        .build();

                Response response = client.newCall(request).execute();
                // A non-2xx status stores the reply body as errorMessage and falls through to
                // return null.
                if (!response.isSuccessful()) {
                    Log.d("response", "response failed");
                    errorMessage = "Uploading failed1 : " + response.body().string();
                } else {

                    // getString throws JSONException when "response" or "message" is missing; the
                    // catch below turns that into null.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String status=jsonObject.getString("response");
                    if ("success".equals(status))
                    {
                        return jsonObject;
                    }
                    else
                    {
                        errorMessage = "Uploading failed2 : " + jsonObject.getString("message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReporter().reportError(e,"Exception");
            }
            return null;
        }


        @Override
        protected JSONObject doInBackground(Void... voids) {
            return uploadPost(voids);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Null covers every failure path in uploadPost. The dialog is dismissed on both
            // branches.
            if (jsonObject != null) {

                dismissDialog();
                setResult(RESULT_OK);
                finish();

            }else{
                dismissDialog();
                Toast.makeText(PostActivity.this,getResources().getString(StringIds.uploadFailed),Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up before the upload
            // starts.
            showDialog(getResources().getString(StringIds.uploadingPost));
        }

    }


}
