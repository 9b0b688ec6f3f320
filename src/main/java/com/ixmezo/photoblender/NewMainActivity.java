/*
 * Home screen that leads to the editor, the gallery and the premium screen, and manages ads and
 * the image permission. onCreate tells the ad manager about premium state, initializes ads for
 * non-premium users and registers the permission launcher, whose results go to onPermissionResult.
 * The gallery button opens GalleryActivity when the permission is held; otherwise it shows a
 * rationale or requests the permission. permissionRequested tells the rationale whether it was
 * shown before. Back shows an exit dialog with a native ad. Premium results return with request
 * code 1111. onResume refreshes the premium label and the native ad.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import brarora.CrashReporter;
import utils.PermissionHelper;

public class NewMainActivity extends AppCompatActivity {
    /**
     * Null when the Application is not a MainApplication; every use checks it.
     */
    private MainApplication app = null;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Tells showRationale whether the permission was already asked; set to true after the
     * first dialog.
     */
    private boolean permissionRequested;
    /**
     * The result map is not read. The permission is checked again directly, which opens the
     * gallery if it was granted, or shows the rationale otherwise.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType type = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.hasPermission(this, type)) {
            openGallery();
        } else {
            PermissionHelper.showRationale(this, getResources().getString(R.string.permission_message), permissionRequested, type, permissionLauncher);
            // Set after the first rationale so later calls know the permission was already asked.
            permissionRequested = true;
        }
    }

    private void openGallery() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the exit dialog decides.
        showExitDialog();
    }

    public void showExitDialog() {
        final Dialog dialog = new Dialog(NewMainActivity.this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);
        try {
            if (app != null) {
                // A failure while showing the native ad is reported, and the dialog is still
                // shown.
                app.adManager.showNativeAd((ViewGroup) dialog.findViewById(R.id.native_ad_container), true);
            }
        }catch (Exception e){
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }

        dialog.findViewById(R.id.btn_exit_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends the whole process.
                System.exit(0);
                finish();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_exit_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // 1111 is the code used by the premium button.
        if (resultCode == RESULT_OK && requestCode == 1111) {
            if (app != null && app.isPremiumUnlocked()) {
                // Only a premium unlock is pushed to the ad manager; other results change nothing.
                app.adManager.setPremium(app.isPremiumUnlocked());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        // Premium users get the ad manager switched to premium. Everyone else gets ads initialized
        // below.
        if (app != null && app.isPremiumUnlocked()) {
            app.adManager.setPremium(app.isPremiumUnlocked());
        }
        if(app!=null && !app.isPremiumUnlocked()) {
            app.adManager.initialize(this);
            // When an ad options form exists, the info link text changes to match what the link
            // will open.
            if(app.adManager.isOptionsFormAvailable()){
                ((TextView) findViewById(R.id.txt_info_link)).setText(R.string.info_link_alt_text);
            }
        }
        // Registered in onCreate, since a launcher has to be registered before the activity
        // starts.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );

        ((TextView) findViewById(R.id.txt_version)).setText(String.format("V%s", "2.6"));
        findViewById(R.id.btn_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(NewMainActivity.this, MainActivity.class);
                startActivity(mainIntent);
            }
        });

        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionType type = PermissionHelper.PermissionType.IMAGE;
                if(PermissionHelper.hasPermission(NewMainActivity.this, type)){
                    openGallery();
                }else if(PermissionHelper.shouldShowRationale(NewMainActivity.this, type)){
                    PermissionHelper.showRationale(NewMainActivity.this, getResources().getString(R.string.permission_message), permissionRequested, type, permissionLauncher);
                    permissionRequested=true;
                }else{
                    // First request, with no rationale needed.
                    PermissionHelper.requestPermission(permissionLauncher, type);
                }
            }
        });

        findViewById(R.id.btn_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent premiumIntent = new Intent(NewMainActivity.this, PremiumActivity.class);
                // Opens the premium screen without the reward video dialog.
                premiumIntent.putExtra("showRewardVideoDialog", false);
                startActivityForResult(premiumIntent, 1111);
            }
        });

        findViewById(R.id.txt_info_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info link either opens the ad options form or, if none is available, the URL
                // from resources in a browser.
                if(app != null && app.adManager.isOptionsFormAvailable()) {
                    app.adManager.showOptionsForm(NewMainActivity.this);
                }else {
                    String url = getString(R.string.info_link_url);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(url));
                    startActivity(viewIntent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so a purchase made on the premium screen shows at once.
        if (app != null && app.isPremiumUnlocked()) {
            ((TextView) findViewById(R.id.btn_premium)).setText(getResources().getString(R.string.premium_active));
        } else {
            ((TextView) findViewById(R.id.btn_premium)).setText(getResources().getString(R.string.premium_get));
        }

        if(app!=null){
            // Reloads the native ad on the home screen each time it resumes.
            app.adManager.showNativeAd((ViewGroup) findViewById(R.id.native_ad_container), false);
        }
    }
}
