/*
 * Shows the images saved in the "Photo Overlays" folder in a three-column grid, newest first.
 * Tapping an image opens a dialog offering share, post or delete. Share records selectedPosition
 * and hands this activity, as ShareRequestListener, to the interstitial ad. Post needs a signed-in
 * user and launches PostActivity with request code 1285; otherwise it shows the sign-in dialog.
 * Delete records pendingDeletePosition and passes the URI to ContentPathResolver, which reports
 * the result through deleteCallback. The banner ad follows pause, resume and destroy, and is
 * removed once premium is unlocked.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ads.BannerAd;
import callbacks.DeleteCallback;
import brarora.CrashReporter;
import listeners.ShareRequestListener;
import utils.ContentPathResolver;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener, ShareRequestListener {
    /**
     * Stays null when the Application is not a MainApplication. Every ad call checks it first.
     */
    private MainApplication app = null;
    private RecyclerView photoList ;
    private List<Uri> photoUris;
    private GalleryAdapter photoAdapter;
    private BannerAd bannerAd = null;
    private TextView emptyView;
    SharedPreferences preferences;
    /**
     * -1 means no image has been picked for sharing; onShareRequested then does nothing.
     */
    private int selectedPosition = -1;
    /**
     * Holds the index of the image being deleted until deleteCallback reports the outcome. Only
     * one pending delete is tracked at a time.
     */
    private int pendingDeletePosition = -1;
    /**
     * Created in onCreate and handed to ContentPathResolver for every delete started from the
     * options dialog.
     */
    private DeleteCallback deleteCallback;

    private void showPhotoOptionsDialog(final int position) {
        final Dialog dialog = new Dialog(GalleryActivity.this);
        // requestFeature has to come before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_options);
        TextView shareText = dialog.findViewById(R.id.txt_share);
        shareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saved because the share is carried out later, in onShareRequested, after the ad
                // step.
                selectedPosition = position;
                if (app != null) {
                    app.adManager.showInterstitial(GalleryActivity.this, GalleryActivity.this);
                } else {
                    // Without MainApplication there is no ad manager, so sharing starts at once.
                    onShareRequested();
                }
            }
        });
        TextView postText = dialog.findViewById(R.id.txt_post);
        postText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Posting requires sign-in; signed-out users get the policy and sign-in dialog
                // instead.
                if (FirebaseUserHelper.getCurrentUserId() != null) {
                    Intent postIntent = new Intent(GalleryActivity.this, PostActivity.class);
                    postIntent.setData(photoUris.get(position));
                    postIntent.putExtra("postText", "");
                    // The request code 1285 is matched in onActivityResult to show the post
                    // success dialog.
                    startActivityForResult(postIntent, 1285);

                } else {
                    showPolicyDialog();
                }
            }
        });

        TextView deleteText = dialog.findViewById(R.id.txt_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion finishes asynchronously, so the index is kept for deleteCallback to
                // remove from the list.
                pendingDeletePosition = position;
                ContentPathResolver.deleteImage(GalleryActivity.this, photoUris.get(position), deleteCallback, new CrashReporter());
            }
        });
        TextView cancelText = dialog.findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onShareRequested() {
        // Guards against a share request that arrives before any image was picked.
        if (selectedPosition != -1) {
            Intent shareIntent = new Intent(GalleryActivity.this, ShareActivity.class);
            shareIntent.setData(photoUris.get(selectedPosition));
            shareIntent.putExtra("from", "Gallery");
            startActivity(shareIntent);
        }
    }

    /**
     * A dialog with privacy policy and terms links. Its OK button starts sign-in.
     */
    public void showPolicyDialog() {
        final Dialog dialog = new Dialog(GalleryActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.sign_in_dialog);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse("https://policies.example/photo-overlays-privacy-policy/"));
                startActivity(privacyIntent);
            }
        });
        dialog.findViewById(R.id.termsOfUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(Intent.ACTION_VIEW);
                termsIntent.setData(Uri.parse("https://policies.example/photo-overlays-terms-of-use/"));
                startActivity(termsIntent);
            }
        });

        dialog.findViewById(R.id.dialogOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is started before the dialog is dismissed.
                openSignin();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialogCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to ContentPathResolver.onDeleteResult first, whatever its request
        // code, before the post check below.
        ContentPathResolver.onDeleteResult(requestCode, resultCode, data, new CrashReporter());
        if (resultCode == RESULT_OK && requestCode == 1285) {
            final Dialog dialog = new Dialog(GalleryActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            dialog.setContentView(R.layout.post_success_dialog);
            dialog.setCancelable(true);
            dialog.findViewById(R.id.dialogOkButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Reports success to the caller and closes the gallery after a post.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.findViewById(R.id.dialogCancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog and leaves the gallery open.
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    private void openSignin() {
        startActivity(new Intent(this, SigninActivity.class));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        if (app != null) {
            bannerAd = app.adManager.showBanner((ViewGroup) findViewById(R.id.adContainer));
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        photoList = (RecyclerView) findViewById(R.id.recycler_gallery);
        emptyView = (TextView) findViewById(R.id.txt_empty);
        findViewById(R.id.backButton).setOnClickListener(this);


        // Three images per row.
        RecyclerView.LayoutManager photosLayoutManager = new GridLayoutManager(GalleryActivity.this, 3);
        photoList.setHasFixedSize(true);
        photoList.setLayoutManager(photosLayoutManager);

        // Both lower and upper case extensions are listed. DATE_DESC puts the newest image first.
        photoUris = ContentPathResolver.getImages(this, "Photo Overlays",
                new String[]{"JPG", "JPEG", "PNG", "jpg", "jpeg", "png"}, ContentPathResolver.SortOrder.DATE_DESC, new CrashReporter());
        // The empty message shows only when no image was found. onDeleted repeats this check after
        // each removal.
        if (photoUris.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        photoAdapter = new GalleryAdapter(this, photoUris);

        photoList.setAdapter(photoAdapter);

        // The adapter reports the tapped position, which the options dialog uses to index
        // photoUris.
        photoAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Uri uri) {
                showPhotoOptionsDialog(position);
            }
        });

        deleteCallback = new DeleteCallback() {
            @Override
            public void onDeleted() {
                // Removes by index and then tells the adapter about that index. Deleting position
                // 2 of 5 images leaves 4, and the former position 3 becomes 2.
                photoUris.remove(pendingDeletePosition);
                photoAdapter.notifyItemRemoved(pendingDeletePosition);
                Toast.makeText(GalleryActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                if (photoUris.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onDeleteFailed(String errorMessage) {
                // On failure the list and grid are left unchanged.
                Toast.makeText(GalleryActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
            }
        };

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity ends. bannerAd is null if premium removed it.
        if (bannerAd != null) bannerAd.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner ad while the activity is not in the foreground.
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so a purchase made elsewhere removes the banner. Nulling
        // bannerAd makes onPause and onDestroy skip it.
        if (app != null && app.isPremiumUnlocked()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else if (bannerAd != null) {
            bannerAd.resume();
        }
    }
}
