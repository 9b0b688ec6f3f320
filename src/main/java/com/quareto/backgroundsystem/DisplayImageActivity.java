/*
 * Shows one large image in a zoomable SubsamplingScaleImageView and returns its URL when the user
 * confirms. onCreate reads the URL and height/width ratio from the intent and shows a placeholder
 * sized to fit the screen at that ratio. It then starts BitmapLoadTask, which downloads and
 * decodes the image on a worker thread. The task then either swaps the image in or hides the image
 * and button and shows an error. The done button returns the URL under "ImagePath", the key both
 * calling screens forward.
 */
package com.quareto.backgroundsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.InputStream;
import java.net.URL;

import common.DefaultValues;
import common.DisplayUtils;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;

public class DisplayImageActivity extends Activity {

    SubsamplingScaleImageView imageView;
    Button doneButton;
    TextView titleView;
    String imageUrl;
    /**
     * Written by the worker thread in decodeImage and read on the main thread in showResult. The
     * task returns null, so this field, not the task result, carries the decoded image. errorName
     * is set alongside it when decoding throws.
     */
    Bitmap bitmap = null;
    ProgressBar progressBar;
    private String errorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDisplayImage);

        imageView = (SubsamplingScaleImageView) findViewById(ViewIds.image);
        doneButton = (Button) findViewById(ViewIds.doneButton);
        titleView = (TextView) findViewById(ViewIds.text);
        progressBar = (ProgressBar) findViewById(ViewIds.progress);

        if(getIntent()!=null){

            imageUrl = getIntent().getStringExtra("largeImageUrl");
            // Defaults to 1.0 when the extra is missing, giving a square placeholder.
            float imageRatio = getIntent().getFloatExtra("largeImageRatio",1.0f);

            try{

                // Index 0 and 1 of the fitted size are used as the target width and height for
                // decoding the placeholder resource. Exceptions and Errors are caught so the real
                // download below still starts if the placeholder fails.
                int[] imageSizeArray = DisplayUtils.getFittedSize(imageRatio,DisplayUtils.getScreenWidth(),DisplayUtils.getScreenHeight());
                Bitmap placeholder = DisplayUtils.decodeSampledResource(getApplicationContext(),DefaultValues.placeholderImage,imageSizeArray[0],imageSizeArray[1]);
                imageView.setImage(ImageSource.bitmap(placeholder));

            }

            catch(Exception | Error e){
                e.printStackTrace();
            }

            new BitmapLoadTask().execute(imageUrl);

        }

        doneButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                // Returns the URL even if the large image has not finished loading.
                Intent intent = new Intent();
                intent.putExtra("ImagePath",imageUrl);
                setResult(RESULT_OK,intent);
                finish();

            }

        });

    }

    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread through doInBackground. It opens the URL stream, decodes it
         * into the bitmap field and closes the stream. Any Exception or Error leaves bitmap null
         * and records the throwable's simple class name for showResult.
         */
        protected Bitmap decodeImage(String... params) {
            InputStream in;
            String imageUrl = params[0];

            try {

                in = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            }

            catch (Exception | Error e) {
                e.printStackTrace();
                errorName = e.getClass().getSimpleName();
            }

            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, hides the spinner and checks the bitmap
         * field rather than its argument.
         */
        protected void showResult(Bitmap result) {

            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if(bitmap != null){
                imageView.setImage(ImageSource.bitmap(bitmap));
            }

            else{

                // On failure the image and done button are hidden, so no URL can be returned, and
                // the title shows the recorded error name.
                imageView.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                titleView.setText(getResources().getString(StringIds.errorPrefix)+" "+errorName+". "+getResources().getString(StringIds.errorSuffix));
            }

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return decodeImage(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

    }

}
